/*
 * Holds one countdown's remaining time in milliseconds together with the three TextViews that show
 * its hours, minutes and seconds. MyTaskActivity puts one on each tick message and lowers its time
 * by a second per tick. It also stores it as a view tag, so queued ticks can be found by object
 * identity and cancelled.
 */
package com.evralix.qianghongbao.task;

import android.widget.TextView;

public class MyTaskInfo {
    /**
     * Remaining milliseconds. It can go negative, which ends the countdown.
     */
    private long time;
    private TextView tvCountDownHours;
    private TextView tvCountDownMins;
    private TextView tvCountDownSecs;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public TextView getTvCountDownHours() {
        return tvCountDownHours;
    }

    public void setTvCountDownHours(TextView tvCountDownHours) {
        this.tvCountDownHours = tvCountDownHours;
    }

    public TextView getTvCountDownMins() {
        return tvCountDownMins;
    }

    public void setTvCountDownMins(TextView tvCountDownMins) {
        this.tvCountDownMins = tvCountDownMins;
    }

    public TextView getTvCountDownSecs() {
        return tvCountDownSecs;
    }

    public void setTvCountDownSecs(TextView tvCountDownSecs) {
        this.tvCountDownSecs = tvCountDownSecs;
    }

    public MyTaskInfo(){

    }
}
