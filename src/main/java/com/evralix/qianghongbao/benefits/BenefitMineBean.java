/*
 * Holds one list row as parsed from the server JSON keys id, title, summary, img_head, img_qr,
 * read_count, position, status and created_time, with plain getters and setters that do no
 * checking.
 */
package com.evralix.qianghongbao.benefits;

public class BenefitMineBean {
	private int mId;
	private String mTitle;
	private String mDesc;
	private String mHead;
	private String mQRCode;
	private int mCount;
	private int mPosition;
	/**
	 * The activity labels and links only the values 0 and 1.
	 */
	private int mStatus;
	/**
	 * Interpreted by the activity as epoch milliseconds when formatting the date.
	 */
	private long mCreatedTime;
	
	public int getmId() {
		return mId;
	}
	public void setmId(int mId) {
		this.mId = mId;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmDesc() {
		return mDesc;
	}
	public void setmDesc(String mDesc) {
		this.mDesc = mDesc;
	}
	public String getmHead() {
		return mHead;
	}
	public void setmHead(String mHead) {
		this.mHead = mHead;
	}
	public String getmQRCode() {
		return mQRCode;
	}
	public void setmQRCode(String mQRCode) {
		this.mQRCode = mQRCode;
	}
	public int getmCount() {
		return mCount;
	}
	public void setmCount(int mCount) {
		this.mCount = mCount;
	}
	public long getmCreatedTime() {
		return mCreatedTime;
	}
	public void setmCreatedTime(long mCreatedTime) {
		this.mCreatedTime = mCreatedTime;
	}
	public int getmPosition() {
		return mPosition;
	}
	public void setmPosition(int mPosition) {
		this.mPosition = mPosition;
	}
	public int getmStatus() {
		return mStatus;
	}
	public void setmStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	

}
