/*
 * Declares a listener that receives a search query as plain text.
 */
package com.peltanor.callrecorder.autocallrecord.interfacee;

public interface ISearch {
    public void onTextQuery(String text);
}
