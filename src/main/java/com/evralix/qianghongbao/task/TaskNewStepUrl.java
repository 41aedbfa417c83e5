package com.evralix.qianghongbao.task;

import java.io.Serializable;

/**
 * A link of a task step. type: 0 = image, 2 = web page, 3 = APK download.
 */
public class TaskNewStepUrl implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private String url;

    public TaskNewStepUrl() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
