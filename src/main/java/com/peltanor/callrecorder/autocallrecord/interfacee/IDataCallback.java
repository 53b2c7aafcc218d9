/*
 * Declares a callback that hands over a list of incoming call records through onFragmentCreated.
 */
package com.peltanor.callrecorder.autocallrecord.interfacee;

import com.peltanor.callrecorder.autocallrecord.model.CallDetailsInComing;

import java.util.ArrayList;

public interface IDataCallback {
    void onFragmentCreated(ArrayList<CallDetailsInComing> callDetailsInComing);
}
