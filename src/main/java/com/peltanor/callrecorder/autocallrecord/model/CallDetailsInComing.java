/*
 * Marks a call row as incoming; it adds no state to CallDetail.
 */
package com.peltanor.callrecorder.autocallrecord.model;

/**
 * A recorded incoming call.
 */
public class CallDetailsInComing extends CallDetail {

    public CallDetailsInComing() {
    }

    public CallDetailsInComing(String name, String num, String time, String date) {
        super(name, num, time, date);
    }
}
