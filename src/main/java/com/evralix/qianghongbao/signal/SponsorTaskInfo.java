/*
 * Sponsored task record with a title, description, icons, package name, APK link, id, three prize
 * amounts and a status for each prize, mapped by Gson from snake_case keys. Implementing
 * Serializable lets it be put into an Intent or Bundle extra. The field names and their
 * annotations, not the getters, fix the JSON form. The full constructor fills every field, the
 * shorter one leaves the statuses at zero, and the no-argument one leaves all fields at their
 * defaults.
 */
package com.evralix.qianghongbao.signal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SponsorTaskInfo implements Serializable
{
	@SerializedName("title")
	private String mTitle;
	
	@SerializedName("desc")
	private String mDesc;

	@SerializedName("icon")
	private String mIcon;
	
	/**
	 * The JSON key is matched exactly as spelled here, so changing it stops this field from being
	 * filled from incoming data.
	 */
	@SerializedName("frist_prize_status")
	private int mFirStatus;
	
	@SerializedName("second_prize_status")
	private int mSecStatus;
	
	@SerializedName("third_prize_status")
	private int mThiStatus;
	
	/**
	 * Prizes are whole ints under first_prize, second_prize and third_prize, read through
	 * getmFirPrize, getmSenPrize and getmThirPrize.
	 */
	@SerializedName("first_prize")
	private int mFirPrize;
	
	@SerializedName("second_prize")
	private int mSenPrize;
	
	@SerializedName("third_prize")
	private int mThirPrize;

	@SerializedName("url_thumb_big")
	private String mIconBig;

	@SerializedName("package_name")
	private String mPackageName;
	
	@SerializedName("url_apk")
	private String mApkLink;
	
	@SerializedName("id")
	private int mId;
	
	/**
	 * The argument order puts the three prizes before the icon, package, link and id, with the
	 * first, second and third statuses at the very end.
	 */
	public SponsorTaskInfo(String title, String desc, String icon, int firPrize,
			int senPrize, int thirPrize, String iconBig, String packageName,
			String apkLink, int id, int firStatus, int senStatus, int thiStatus)
	{
		super();
		mTitle = title;
		mDesc = desc;
		mIcon = icon;
		mFirPrize = firPrize;
		mSenPrize = senPrize;
		mThirPrize = thirPrize;
		mIconBig = iconBig;
		mPackageName = packageName;
		mApkLink = apkLink;
		mId = id;
		mFirStatus = firStatus;
		mSecStatus = senStatus;
		mThiStatus = thiStatus;
	}

	public int getmFirStatus()
	{
		return mFirStatus;
	}

	public void setmFirStatus(int mFirStatus)
	{
		this.mFirStatus = mFirStatus;
	}

	public int getmSecStatus()
	{
		return mSecStatus;
	}

	public void setmSecStatus(int mSecStatus)
	{
		this.mSecStatus = mSecStatus;
	}

	public int getmThiStatus()
	{
		return mThiStatus;
	}

	public void setmThiStatus(int mThiStatus)
	{
		this.mThiStatus = mThiStatus;
	}


	/**
	 * Leaves every field null or zero, for callers that fill it through setters.
	 */
	public SponsorTaskInfo()
	{
	}

	/**
	 * For data without statuses; all three prize statuses stay 0.
	 */
	public SponsorTaskInfo(String title, String desc, String icon,
			int firPrize, int senPrize, int thirPrize, String iconBig,
			String packageName, String apkLink, int id)
	{
		super();
		mTitle = title;
		mDesc = desc;
		mIcon = icon;
		mFirPrize = firPrize;
		mSenPrize = senPrize;
		mThirPrize = thirPrize;
		mIconBig = iconBig;
		mPackageName = packageName;
		mApkLink = apkLink;
		mId = id;
	}

	public String getmTitle()
	{
		return mTitle;
	}

	public void setmTitle(String mTitle)
	{
		this.mTitle = mTitle;
	}

	public String getmDesc()
	{
		return mDesc;
	}

	public void setmDesc(String mDesc)
	{
		this.mDesc = mDesc;
	}

	public String getmIcon()
	{
		return mIcon;
	}

	public void setmIcon(String mIcon)
	{
		this.mIcon = mIcon;
	}

	public int getmFirPrize()
	{
		return mFirPrize;
	}

	public void setmFirPrize(int mFirPrize)
	{
		this.mFirPrize = mFirPrize;
	}

	public int getmSenPrize()
	{
		return mSenPrize;
	}

	public void setmSenPrize(int mSenPrize)
	{
		this.mSenPrize = mSenPrize;
	}

	public int getmThirPrize()
	{
		return mThirPrize;
	}

	public void setmThirPrize(int mThirPrize)
	{
		this.mThirPrize = mThirPrize;
	}

	public String getmIconBig()
	{
		return mIconBig;
	}

	public void setmIconBig(String mIconBig)
	{
		this.mIconBig = mIconBig;
	}

	public String getmPackageName()
	{
		return mPackageName;
	}

	public void setmPackageName(String mPackageName)
	{
		this.mPackageName = mPackageName;
	}

	public String getmApkLink()
	{
		return mApkLink;
	}

	public void setmApkLink(String mApkLink)
	{
		this.mApkLink = mApkLink;
	}

	public int getmId()
	{
		return mId;
	}

	public void setmId(int mId)
	{
		this.mId = mId;
	}


}
