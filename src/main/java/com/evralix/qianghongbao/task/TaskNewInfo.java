/*
 * Plain mutable holder for one task's id, texts, icon, prize amounts and its diagram and step
 * lists. Being Serializable, it is copied whole into an Intent extra, which works because
 * TaskNewStep and TaskNewStepUrl are Serializable too.
 */
package com.evralix.qianghongbao.task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A task of load_task_list: what to do, the prizes (cents) and the steps. Passed between screens as
 * the Serializable extra "TaskInfo" / "info".
 */
public class TaskNewInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private String title;
    private String desc;
    private String icon;
    private int prizeVip;
    private int prizeNor;
    private String prizeTip;
    private int prize;
    /**
     * Both lists start empty, so a task built without them reads as having no entries rather than
     * null; the setters can still put null back.
     */
    private List<String> diagram = new ArrayList<String>();
    private List<TaskNewStep> steps = new ArrayList<TaskNewStep>();

    public TaskNewInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getPrizeVip() {
        return prizeVip;
    }

    public void setPrizeVip(int prizeVip) {
        this.prizeVip = prizeVip;
    }

    public int getPrizeNor() {
        return prizeNor;
    }

    public void setPrizeNor(int prizeNor) {
        this.prizeNor = prizeNor;
    }

    public String getPrizeTip() {
        return prizeTip;
    }

    public void setPrizeTip(String prizeTip) {
        this.prizeTip = prizeTip;
    }

    public int getPrize() {
        return prize;
    }

    public void setPrize(int prize) {
        this.prize = prize;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this task; getSteps works the
     * same way.
     */
    public List<String> getDiagram() {
        return diagram;
    }

    public void setDiagram(List<String> diagram) {
        this.diagram = diagram;
    }

    public List<TaskNewStep> getSteps() {
        return steps;
    }

    public void setSteps(List<TaskNewStep> steps) {
        this.steps = steps;
    }
}
