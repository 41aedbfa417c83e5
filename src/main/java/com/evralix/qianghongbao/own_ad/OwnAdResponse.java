package com.evralix.qianghongbao.own_ad;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of "ad_api" in the app's own ads config: icon image, type (0 = APK download, 1 = web
 * page), target url and id.
 */
public class OwnAdResponse {
    @SerializedName("icon")
    private String mIcon;

    @SerializedName("type")
    private int mType;

    @SerializedName("url")
    private String mUrl;

    @SerializedName("id")
    private String mId;

    public String getmIcon() {
        return mIcon;
    }

    public int getmType() {
        return mType;
    }

    public String getmUrl() {
        return mUrl;
    }

    public String getmId() {
        return mId;
    }
}
