/*
 * Immutable transfer record of an integer amount, an integer status and a long time, set once in
 * the constructor and exposed only through getters.
 */
package com.evralix.qianghongbao.signal;

public class TransferRecordBean
{
	private int mAmount;

	private int mStatus;

	private long mTime;

	public TransferRecordBean(int amount, int status, long time)
	{
		mAmount = amount;
		mStatus = status;
		mTime = time;
	}

	public int getmAmount()
	{
		return mAmount;
	}

	public int getmStatus()
	{
		return mStatus;
	}



	public long getmTime()
	{
		return mTime;
	}


}
