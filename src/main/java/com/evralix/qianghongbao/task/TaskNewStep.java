/*
 * Serializable holder for one task step's title, description and links, carried inside
 * TaskNewInfo's steps list.
 */
package com.evralix.qianghongbao.task;

import java.io.Serializable;
import java.util.List;

/**
 * One step of a task: title, description and the links (images, pages, APKs) it offers.
 */
public class TaskNewStep implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String desc;
    /**
     * Has no default, so it is null until setUrls is called, unlike TaskNewInfo's lists, which
     * start empty.
     */
    private List<TaskNewStepUrl> urls;

    public TaskNewStep() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<TaskNewStepUrl> getUrls() {
        return urls;
    }

    public void setUrls(List<TaskNewStepUrl> urls) {
        this.urls = urls;
    }
}
