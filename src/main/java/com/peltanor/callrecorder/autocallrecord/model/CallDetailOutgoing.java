/*
 * Marks a call row as outgoing; it adds no state to CallDetail.
 */
package com.peltanor.callrecorder.autocallrecord.model;

/**
 * A recorded outgoing call.
 */
public class CallDetailOutgoing extends CallDetail {

    public CallDetailOutgoing() {
    }

    public CallDetailOutgoing(String name, String num, String time, String date) {
        super(name, num, time, date);
    }
}
