/*
 * Supplies CallListFragment with a FavouritesAdapter over every favourite row, read through a new
 * DatabaseManager each time the page's view is created.
 */
package com.peltanor.callrecorder.autocallrecord.fragments;

import androidx.recyclerview.widget.RecyclerView;

import com.peltanor.callrecorder.autocallrecord.adapter.FavouritesAdapter;
import com.peltanor.callrecorder.autocallrecord.database.DatabaseManager;

/**
 * The favourite recordings tab, newest first.
 */
public class Favourites extends CallListFragment {

    @Override
    RecyclerView.Adapter<?> createAdapter() {
        return new FavouritesAdapter(getActivity(), new DatabaseManager(getActivity()).getFavourites());
    }
}
