package com.peltanor.callrecorder.autocallrecord.model;

/**
 * A picked contact, stored by Gson in the selected and ignored lists.
 */
public class contactsModel {

    private final String name;
    private final String number;

    public contactsModel(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
