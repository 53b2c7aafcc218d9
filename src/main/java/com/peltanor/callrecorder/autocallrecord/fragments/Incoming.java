/*
 * Supplies CallListFragment with an InComingAdapter over every incoming row, read through a new
 * DatabaseManager each time the page's view is created.
 */
package com.peltanor.callrecorder.autocallrecord.fragments;

import androidx.recyclerview.widget.RecyclerView;

import com.peltanor.callrecorder.autocallrecord.adapter.InComingAdapter;
import com.peltanor.callrecorder.autocallrecord.database.DatabaseManager;

/**
 * The incoming calls tab, newest first.
 */
public class Incoming extends CallListFragment {

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        return new InComingAdapter(getActivity(), new DatabaseManager(getActivity()).getIncomingCalls());
    }
}
