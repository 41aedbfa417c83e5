/*
 * Set only by its two constructors, so its values are fixed after creation. The Parcel constructor
 * must read long, string, string, int, string, long in the same order that writeToParcel writes
 * them. Changing one side alone shifts values into the wrong fields.
 */
package com.evralix.qianghongbao.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A one-to-one conversation with another user as kept by ConvDBHelper: its row id, the partner
 * (WeChat open id, name, gender, head image) and the time it was last touched. Parcelable, passed
 * as "CUR_CONVERSATION".
 */
public class UserConversationBean implements Parcelable {
    private long mId;
    private String mWechatId;
    private String mUserName;
    private int mGender;
    private String mUrlHead;
    private long mTimestamp;

    public UserConversationBean(long id, String wechatId, String userName, int gender, String urlHead,
                                long timestamp) {
        this.mId = id;
        this.mWechatId = wechatId;
        this.mUserName = userName;
        this.mGender = gender;
        this.mUrlHead = urlHead;
        this.mTimestamp = timestamp;
    }

    public long getmId() {
        return mId;
    }

    public String getmWechatId() {
        return mWechatId;
    }

    public String getmUserName() {
        return mUserName;
    }

    public int getmGender() {
        return mGender;
    }

    public String getmUrlHead() {
        return mUrlHead;
    }

    public long getmTimestamp() {
        return mTimestamp;
    }

    /**
     * Restores the values written by writeToParcel, reading them in the same order.
     */
    protected UserConversationBean(Parcel in) {
        mId = in.readLong();
        mWechatId = in.readString();
        mUserName = in.readString();
        mGender = in.readInt();
        mUrlHead = in.readString();
        mTimestamp = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mId and mTimestamp go out as longs. Writing either as an int would truncate it and throw
        // off every read after it.
        dest.writeLong(mId);
        dest.writeString(mWechatId);
        dest.writeString(mUserName);
        dest.writeInt(mGender);
        dest.writeString(mUrlHead);
        dest.writeLong(mTimestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Looked up by name when the bean is unparcelled, so it must stay public, static, final and
     * named CREATOR.
     */
    public static final Creator<UserConversationBean> CREATOR = new Creator<UserConversationBean>() {
        @Override
        public UserConversationBean createFromParcel(Parcel in) {
            return new UserConversationBean(in);
        }

        @Override
        public UserConversationBean[] newArray(int size) {
            // Only allocates the array; its elements stay null until filled.
            return new UserConversationBean[size];
        }
    };
}
