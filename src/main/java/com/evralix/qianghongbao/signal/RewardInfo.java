/*
 * Reward entry holding an avatar link, a nickname and an integer money amount, which Gson maps
 * from the headimg_url, nick and money keys.
 */
package com.evralix.qianghongbao.signal;

import com.google.gson.annotations.SerializedName;

public class RewardInfo
{
	@SerializedName("headimg_url")
	private String iconLink;
	
	@SerializedName("nick")
	private String mNick;
	
	@SerializedName("money")
	private int mMoney;

	/**
	 * Gson can build instances without calling this constructor and fill the fields straight from
	 * the JSON keys.
	 */
	public RewardInfo(String iconLink, String mNick, int mMoney)
	{
		this.iconLink = iconLink;
		this.mNick = mNick;
		this.mMoney = mMoney;
	}

	public String getIconLink()
	{
		return iconLink;
	}

	public void setIconLink(String iconLink)
	{
		this.iconLink = iconLink;
	}

	public String getmNick()
	{
		return mNick;
	}

	public void setmNick(String mNick)
	{
		this.mNick = mNick;
	}

	public int getmMoney()
	{
		return mMoney;
	}

	public void setmMoney(int mMoney)
	{
		this.mMoney = mMoney;
	}
	
	

}
