package com.peltanor.callrecorder.autocallrecord.model;

/**
 * A favourite recording; incomingOrOutgoing ("incoming" or "outgoing") names its folder.
 */
public class CallDetailFavourite extends CallDetail {

    private final String incomingOrOutgoing;

    public CallDetailFavourite(String name, String num, String time, String date, String incomingOrOutgoing) {
        super(name, num, time, date);
        this.incomingOrOutgoing = incomingOrOutgoing;
    }

    public String getIncomingOrOutgoing() {
        return incomingOrOutgoing;
    }
}
