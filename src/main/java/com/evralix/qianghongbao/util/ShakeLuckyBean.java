/*
 * Holds values that are set once through the constructor and read only through getters. With no
 * setters, showing a newer winner means building a new object.
 */
package com.evralix.qianghongbao.util;

/**
 * The latest lucky shake winner shown on the shake screen (the "prize" object of load_shake_data).
 */
public class ShakeLuckyBean {
    private String mLuckyName;
    private String mPrizeName;
    /**
     * Filled from the constructor's luckyHead argument; the getter keeps the field's own spelling,
     * getmLukcyHead.
     */
    private String mLukcyHead;
    private String mImagePrize;
    private String mPrizeLink;
    private int mShakeNum;
    private int mPrizeMoney;
    private long mTimestamp;

    /**
     * Every argument is stored as given, with no null, range or format checks.
     */
    public ShakeLuckyBean(String luckyName, String prizeName, String luckyHead, String imagePrize,
                          String prizeLink, int shakeNum, int prizeMoney, long timestamp) {
        this.mLuckyName = luckyName;
        this.mPrizeName = prizeName;
        this.mLukcyHead = luckyHead;
        this.mImagePrize = imagePrize;
        this.mPrizeLink = prizeLink;
        this.mShakeNum = shakeNum;
        this.mPrizeMoney = prizeMoney;
        this.mTimestamp = timestamp;
    }

    public String getmLuckyName() {
        return mLuckyName;
    }

    public String getmPrizeName() {
        return mPrizeName;
    }

    public String getmLukcyHead() {
        return mLukcyHead;
    }

    public String getmImagePrize() {
        return mImagePrize;
    }

    public String getmPrizeLink() {
        return mPrizeLink;
    }

    public int getmShakeNum() {
        return mShakeNum;
    }

    public int getmPrizeMoney() {
        return mPrizeMoney;
    }

    public long getmTimestamp() {
        return mTimestamp;
    }
}
