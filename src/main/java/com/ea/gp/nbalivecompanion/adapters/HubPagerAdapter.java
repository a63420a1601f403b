/*
 * Supplies a ViewPager with one HubCardFragment per entry in a list of card types. The page count
 * is the list size, and each page's fragment is built from the type at the same index.
 */
package com.ea.gp.nbalivecompanion.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.ea.gp.nbalivecompanion.fragments.hub.HubCardFragment;

import java.util.ArrayList;

public class HubPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG = HubPagerAdapter.class.getName();
    /**
     * The list is held by reference, so getCount follows any later changes the caller makes to it.
     */
    private final ArrayList<HubCardFragment.HubCardType> hubCardTypes;

    public HubPagerAdapter(FragmentManager fragmentManager, ArrayList<HubCardFragment.HubCardType> hubCards) {
        super(fragmentManager);
        hubCardTypes = hubCards;
    }

    @Override
    public int getCount() {
        return hubCardTypes.size();
    }

    @Override
    public Fragment getItem(int position) {
        HubCardFragment hubCardFragment = null;
        try {
            // Position runs from 0 to getCount() - 1; if building the card throws, the message is
            // logged and null is returned.
            hubCardFragment = HubCardFragment.newInstance(hubCardTypes.get(position));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return hubCardFragment;
    }
}
