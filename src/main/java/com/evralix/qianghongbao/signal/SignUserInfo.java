package com.evralix.qianghongbao.signal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of "signed_user_list" in the sign_in answer: who signed in, when, and the amount (cents)
 * they got.
 */
public class SignUserInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	@SerializedName("headimg_url")
	private String iconLink;

	@SerializedName("nick")
	private String nick;

	@SerializedName("date")
	private String date;

	@SerializedName("money")
	private int money;

	public String getIconLink()
	{
		return iconLink;
	}

	public String getNick()
	{
		return nick;
	}

	public String getDate()
	{
		return date;
	}

	public int getMoney()
	{
		return money;
	}
}
