/*
 * A user profile that Gson maps from snake_case JSON keys and that can travel in an Intent or
 * Bundle as a Parcelable. writeToParcel and CREATOR write and read the same eight fields in the
 * same order, which the parcel format requires.
 */
package com.evralix.qianghongbao.voice;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VoiceUser implements Parcelable {

	/**
	 * No-arg constructor used by CREATOR and by Gson; it leaves every field at its default.
	 */
	public VoiceUser() {

	}

	/**
	 * @param wxId
	 * @param nickName
	 * @param urlHead
	 * @param gender
	 * @param age
	 * @param province
	 * @param city
	 * @param signature
	 */
	public VoiceUser(String wxId, String nickName, String urlHead, int gender, int age, String province, String city,
			String signature) {
		this.wxId = wxId;
		this.nickName = nickName;
		this.urlHead = urlHead;
		this.gender = gender;
		this.age = age;
		this.province = province;
		this.city = city;
		this.signature = signature;
	}

	/**
	 * SerializedName fixes the JSON key apart from the Java field name, so renaming a field does
	 * not change the JSON format.
	 */
	@SerializedName("wx_id")
	public String wxId;

	@SerializedName("nick_name")
	public String nickName;

	@SerializedName("url_head")
	public String urlHead;

	@SerializedName("gender")
	public int gender;

	@SerializedName("age")
	public int age;

	@SerializedName("province")
	public String province;

	@SerializedName("city")
	public String city;

	@SerializedName("signature")
	public String signature;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.wxId);
		dest.writeString(this.nickName);
		dest.writeString(this.urlHead);
		dest.writeInt(this.gender);
		dest.writeInt(this.age);
		dest.writeString(this.province);
		dest.writeString(this.city);
		dest.writeString(this.signature);
	}

	public static final Parcelable.Creator<VoiceUser> CREATOR = new Parcelable.Creator<VoiceUser>() {
		@Override
		public VoiceUser createFromParcel(Parcel source) {
			VoiceUser mBean = new VoiceUser();
			mBean.wxId = source.readString();
			mBean.nickName = source.readString();
			mBean.urlHead = source.readString();
			mBean.gender = source.readInt();
			mBean.age = source.readInt();
			mBean.province = source.readString();
			mBean.city = source.readString();
			mBean.signature = source.readString();
			return mBean;
		}

		@Override
		public VoiceUser[] newArray(int size) {
			return new VoiceUser[size];
		}
	};
}
