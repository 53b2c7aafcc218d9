/*
 * Supplies the three pages of a ViewPager: the Incoming, Outgoing and Favourites fragments at
 * positions 0, 1 and 2. Each request creates a new fragment instance.
 */
package com.peltanor.callrecorder.autocallrecord.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.peltanor.callrecorder.autocallrecord.fragments.Favourites;
import com.peltanor.callrecorder.autocallrecord.fragments.Incoming;
import com.peltanor.callrecorder.autocallrecord.fragments.Outgoing;

public class TabsAdapter extends FragmentPagerAdapter {

    int totalTabs;

    public TabsAdapter(@NonNull FragmentManager fm, int totalTabs) {
        super(fm);
        this.totalTabs = totalTabs;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // getCount of 3 keeps the requested positions within 0 to 2. Any other position returns
        // null.
        switch (position) {
            case 0:
                return new Incoming();
            case 1:
                return new Outgoing();
            case 2:
                return new Favourites();
        }
        return null;
    }

    public void setTextQueryChanged() {
    }

    @Override
    public int getCount() {
        return 3;
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
     * so all pages are rebuilt.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

}
