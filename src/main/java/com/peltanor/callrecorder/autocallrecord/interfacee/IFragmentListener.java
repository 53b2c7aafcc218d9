/*
 * Declares how ISearch listeners are added to and removed from an implementing host.
 */
package com.peltanor.callrecorder.autocallrecord.interfacee;

public interface IFragmentListener {
    public void addISearch(ISearch iSearch);
    public void removeISearch(ISearch iSearch);
}
