/*
 * Mutable holder for one task application row, filled through its setters. Only id, icon, title
 * and status can be read back; the prizes, description and tip are stored without getters. Unlike
 * TaskNewInfo it is not Serializable, so it can't go into an Intent as a Serializable extra.
 */
package com.evralix.qianghongbao.task;

/**
 * One of the user's task applications (load_task_apply_list). status: 1 reviewing, 2 rejected,
 * 3 passed.
 */
public class TaskNewRecord {
    private int id;
    private int prizeVip;
    private String icon;
    private String title;
    private String desc;
    private int prizeNormal;
    /**
     * Stays 0 when never set, which is none of the listed states.
     */
    private int status;
    private String prizeTip;
    private int prize;

    public TaskNewRecord() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPrizeVip(int prizeVip) {
        this.prizeVip = prizeVip;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPrizeNormal(int prizeNormal) {
        this.prizeNormal = prizeNormal;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPrizeTip(String prizeTip) {
        this.prizeTip = prizeTip;
    }

    public void setPrize(int prize) {
        this.prize = prize;
    }
}
