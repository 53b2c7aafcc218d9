/*
 * Supplies CallListFragment with an OutGoingAdapter over every outgoing row, read through a new
 * DatabaseManager each time the page's view is created.
 */
package com.peltanor.callrecorder.autocallrecord.fragments;

import androidx.recyclerview.widget.RecyclerView;

import com.peltanor.callrecorder.autocallrecord.adapter.OutGoingAdapter;
import com.peltanor.callrecorder.autocallrecord.database.DatabaseManager;

/**
 * The outgoing calls tab, newest first.
 */
public class Outgoing extends CallListFragment {

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        return new OutGoingAdapter(getActivity(), new DatabaseManager(getActivity()).getOutgoingCalls());
    }
}
