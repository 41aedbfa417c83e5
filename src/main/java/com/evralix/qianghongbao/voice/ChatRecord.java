/*
 * Holds one call record's id, type, time and duration, fixed at construction; the user is attached
 * afterwards through setUser.
 */
package com.evralix.qianghongbao.voice;

import com.evralix.qianghongbao.util.UserBean;

public class ChatRecord {
	
	/**
	 * Null until setUser is called; getmUser returns whatever was set.
	 */
	private UserBean mUser;
	private int mId;
	private int mType;
	private long mCallTime;
	private int mDuration;
	
	
	public ChatRecord(int id, int type, long callTime, int duration) {
		
		this.mId = id;
		this.mType = type;
		this.mCallTime = callTime;
		this.mDuration = duration;
	}
	
	
	/**
	 * @param user
	 */
	public void setUser(UserBean user) {
		this.mUser = user;
	}
	
	/**
	 * @return the mId
	 */
	public int getmId() {
		return mId;
	}

	public int getmType() {
		return mType;
	}

	public long getmCallTime() {
		return mCallTime;
	}

	/**
	 * @return the mDuration
	 */
	public int getmDuration() {
		return mDuration;
	}
	
	/**
	 * @return the mUser
	 */
	public UserBean getmUser() {
		return mUser;
	}


}
