/*
 * Holds the four strings stored for every call row, with getters and setters. DatabaseManager
 * fills it through the four-argument constructor in name, number, time, date order, and the
 * direction classes build on top of it.
 */
package com.peltanor.callrecorder.autocallrecord.model;

/**
 * One recorded call. Date and time together identify its recording file.
 */
public class CallDetail {

    private String name;
    private String num;
    private String time;
    private String date;

    /**
     * Leaves all four fields null.
     */
    public CallDetail() {
    }

    public CallDetail(String name, String num, String time, String date) {
        this.name = name;
        this.num = num;
        this.time = time;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
