package com.evralix.qianghongbao.util;

import com.google.gson.annotations.SerializedName;

/**
 * A news category of the bonus wall (Config.config_categories).
 */
public class TaskCategory {
    @SerializedName("id")
    private int mId;

    public TaskCategory(int id) {
        this.mId = id;
    }

    public int getmId() {
        return mId;
    }
}
