/*
 * Filled in stages: the constructor sets identity and profile, then setAlbums, setAlbumsLock and
 * setChatStatistics fill the rest. Those later fields stay null or 0 until their setter runs. The
 * Parcel constructor reads values in exactly the order writeToParcel writes them, with strings and
 * ints interleaved. Any field that is added, removed or moved must change in both methods
 * together, or values shift into the wrong fields without an error.
 */
package com.evralix.qianghongbao.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user card of the voice-chat lobby and profile screens: identity, profile, the four albums
 * (small and big image, lock state) and the call statistics. Parcelable, passed as the "user" extra.
 */
public class UserBean implements Parcelable {
    private String mWechatId;
    private String mUserName;
    private String mUrlHead;
    private String mUrlHeadBig;
    private int mGender;
    private int mAge;
    private String mProvince;
    private String mCity;
    private String mSignature;
    private String mUrlSound;

    /**
     * Each album number from 1 to 4 has an "s" and an "h" string, and setAlbums sets all eight at
     * once.
     */
    private String mAlbum1s;
    private String mAlbum1h;
    private String mAlbum2s;
    private String mAlbum2h;
    private String mAlbum3s;
    private String mAlbum3h;
    private String mAlbum4s;
    private String mAlbum4h;

    /**
     * One lock value per album. They are set together by setAlbumsLock and are 0 until it is
     * called.
     */
    private int mAlbum1Lock;
    private int mAlbum2Lock;
    private int mAlbum3Lock;
    private int mAlbum4Lock;

    /**
     * Call statistics, written only by setChatStatistics. They are all 0 for a bean built by the
     * public constructor alone.
     */
    private int mDurationOnline;
    private int mDurationCall;
    private int mCountCalled;
    private int mCountCalledOk;
    private int mOnlineStatus;

    /**
     * The album, lock and statistics fields keep their defaults here. A bean needs the three
     * setters before it is complete.
     */
    public UserBean(String wechatId, String userName, String urlHead, String urlHeadBig, int gender, int age,
                    String province, String city, String signature, String urlSound) {
        this.mWechatId = wechatId;
        this.mUserName = userName;
        this.mUrlHead = urlHead;
        this.mUrlHeadBig = urlHeadBig;
        this.mGender = gender;
        this.mAge = age;
        this.mProvince = province;
        this.mCity = city;
        this.mSignature = signature;
        this.mUrlSound = urlSound;
    }

    /**
     * Arguments go in pairs per album, s before h. All eight are Strings, so a swapped argument
     * compiles and silently mixes up albums.
     */
    public void setAlbums(String album1s, String album1h, String album2s, String album2h,
                          String album3s, String album3h, String album4s, String album4h) {
        this.mAlbum1s = album1s;
        this.mAlbum1h = album1h;
        this.mAlbum2s = album2s;
        this.mAlbum2h = album2h;
        this.mAlbum3s = album3s;
        this.mAlbum3h = album3h;
        this.mAlbum4s = album4s;
        this.mAlbum4h = album4h;
    }

    /**
     * Arguments are taken in album order, 1 to 4.
     */
    public void setAlbumsLock(int lock1, int lock2, int lock3, int lock4) {
        this.mAlbum1Lock = lock1;
        this.mAlbum2Lock = lock2;
        this.mAlbum3Lock = lock3;
        this.mAlbum4Lock = lock4;
    }

    /**
     * All five are ints, so the compiler cannot catch two arguments passed in the wrong order.
     */
    public void setChatStatistics(int durationOnline, int durationCall, int countCalled, int countCalledOk,
                                  int onlineStatus) {
        this.mDurationOnline = durationOnline;
        this.mDurationCall = durationCall;
        this.mCountCalled = countCalled;
        this.mCountCalledOk = countCalledOk;
        this.mOnlineStatus = onlineStatus;
    }

    public String getmWechatId() {
        return mWechatId;
    }

    public String getmUserName() {
        return mUserName;
    }

    public String getmUrlHead() {
        return mUrlHead;
    }

    public String getmUrlHeadBig() {
        return mUrlHeadBig;
    }

    public int getmGender() {
        return mGender;
    }

    public int getmAge() {
        return mAge;
    }

    public String getmProvince() {
        return mProvince;
    }

    public String getmCity() {
        return mCity;
    }

    public String getmSignature() {
        return mSignature;
    }

    public String getmUrlSound() {
        return mUrlSound;
    }

    public String getmAlbum1s() {
        return mAlbum1s;
    }

    public String getmAlbum1h() {
        return mAlbum1h;
    }

    public String getmAlbum2s() {
        return mAlbum2s;
    }

    public String getmAlbum2h() {
        return mAlbum2h;
    }

    public String getmAlbum3s() {
        return mAlbum3s;
    }

    public String getmAlbum3h() {
        return mAlbum3h;
    }

    public String getmAlbum4s() {
        return mAlbum4s;
    }

    public String getmAlbum4h() {
        return mAlbum4h;
    }

    public int getmAlbum1Lock() {
        return mAlbum1Lock;
    }

    public int getmAlbum2Lock() {
        return mAlbum2Lock;
    }

    public int getmAlbum3Lock() {
        return mAlbum3Lock;
    }

    public int getmAlbum4Lock() {
        return mAlbum4Lock;
    }

    public int getmDurationOnline() {
        return mDurationOnline;
    }

    public int getmDurationCall() {
        return mDurationCall;
    }

    public int getmCountCalled() {
        return mCountCalled;
    }

    public int getmCountCalledOk() {
        return mCountCalledOk;
    }

    public int getmOnlineStatus() {
        return mOnlineStatus;
    }

    /**
     * Reads 27 values in writeToParcel's order: ten profile values (mGender and mAge as ints
     * between strings), eight album strings, four locks and five statistics.
     */
    protected UserBean(Parcel in) {
        mWechatId = in.readString();
        mUserName = in.readString();
        mUrlHead = in.readString();
        mUrlHeadBig = in.readString();
        mGender = in.readInt();
        mAge = in.readInt();
        mProvince = in.readString();
        mCity = in.readString();
        mSignature = in.readString();
        mUrlSound = in.readString();
        mAlbum1s = in.readString();
        mAlbum1h = in.readString();
        mAlbum2s = in.readString();
        mAlbum2h = in.readString();
        mAlbum3s = in.readString();
        mAlbum3h = in.readString();
        mAlbum4s = in.readString();
        mAlbum4h = in.readString();
        mAlbum1Lock = in.readInt();
        mAlbum2Lock = in.readInt();
        mAlbum3Lock = in.readInt();
        mAlbum4Lock = in.readInt();
        mDurationOnline = in.readInt();
        mDurationCall = in.readInt();
        mCountCalled = in.readInt();
        mCountCalledOk = in.readInt();
        mOnlineStatus = in.readInt();
    }

    /**
     * flags is not used. Null strings are written too, and readString returns them as null, so a
     * bean missing its albums still round-trips.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mWechatId);
        dest.writeString(mUserName);
        dest.writeString(mUrlHead);
        dest.writeString(mUrlHeadBig);
        dest.writeInt(mGender);
        dest.writeInt(mAge);
        dest.writeString(mProvince);
        dest.writeString(mCity);
        dest.writeString(mSignature);
        dest.writeString(mUrlSound);
        dest.writeString(mAlbum1s);
        dest.writeString(mAlbum1h);
        dest.writeString(mAlbum2s);
        dest.writeString(mAlbum2h);
        dest.writeString(mAlbum3s);
        dest.writeString(mAlbum3h);
        dest.writeString(mAlbum4s);
        dest.writeString(mAlbum4h);
        dest.writeInt(mAlbum1Lock);
        dest.writeInt(mAlbum2Lock);
        dest.writeInt(mAlbum3Lock);
        dest.writeInt(mAlbum4Lock);
        dest.writeInt(mDurationOnline);
        dest.writeInt(mDurationCall);
        dest.writeInt(mCountCalled);
        dest.writeInt(mCountCalledOk);
        dest.writeInt(mOnlineStatus);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild the bean from an Intent extra or
     * Bundle, so it must stay public, static and final under that name.
     */
    public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
        @Override
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        @Override
        public UserBean[] newArray(int size) {
            // Only allocates the array; its elements stay null until filled.
            return new UserBean[size];
        }
    };
}
