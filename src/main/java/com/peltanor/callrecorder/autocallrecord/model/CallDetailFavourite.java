package com.peltanor.callrecorder.autocallrecord.model;

/**
 * A favourite recording; incomingOrOutgoing ("incoming" or "outgoing") names its folder.
 */
public class CallDetailFavourite {

    private final String name;
    private final String num;
    private final String time;
    private final String date;
    private final String incomingOrOutgoing;

    public CallDetailFavourite(String name, String num, String time, String date, String incomingOrOutgoing) {
        this.name = name;
        this.num = num;
        this.time = time;
        this.date = date;
        this.incomingOrOutgoing = incomingOrOutgoing;
    }

    public String getName() {
        return name;
    }

    public String getNum() {
        return num;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getIncomingOrOutgoing() {
        return incomingOrOutgoing;
    }
}
