/*
 * Pager of hub cards whose order comes from the hub_cards array resource. onCreate converts that
 * array into HubCardType values held in pagerData, initAdapter hands the same list to a
 * HubPagerAdapter, and setPage moves the pager to a card by its type.
 */
package com.ea.gp.nbalivecompanion.fragments.hub;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.adapters.HubPagerAdapter;
import com.ea.gp.nbalivecompanion.fragments.PagerFragment;

import java.util.ArrayList;

public class HubPagerFragment extends PagerFragment {
    public static HubPagerFragment newInstance() {
        return new HubPagerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pagerData = getHubCardTypes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hub_pager, container, false);

        init(v);

        return v;
    }

    /**
     * Uses the first position holding the type and falls back to page 0 when the type is absent;
     * with the array EDIT, PLAYER, COUNTDOWN, setPage(COUNTDOWN) selects index 2.
     */
    public void setPage(HubCardFragment.HubCardType page) {
        int pageIndex = 0;
        int len = pagerData.size();

        for (int i = 0; i < len; i++) {
            if (pagerData.get(i).equals(page)) {
                pageIndex = i;
                break;
            }
        }

        viewPager.setCurrentItem(pageIndex);
    }

    @Override
    protected void initAdapter() {
        // The cast holds because onCreate stored the ArrayList returned by getHubCardTypes in
        // pagerData.
        pagerAdapter = new HubPagerAdapter(getFragmentManager(),
                (ArrayList<HubCardFragment.HubCardType>) pagerData);

        super.initAdapter();
    }

    private ArrayList<HubCardFragment.HubCardType> getHubCardTypes() {
        Resources res = getResources();

        ArrayList<HubCardFragment.HubCardType> result = new ArrayList<>();

        TypedArray types = res.obtainTypedArray(R.array.hub_cards);

        int i = 0;
        int len = types.length();
        for (i = 0; i < len; i++) {
            String typeString = types.getString(i);
            // Each resource string must exactly match an enum constant name, or valueOf throws
            // IllegalArgumentException.
            HubCardFragment.HubCardType type = HubCardFragment.HubCardType.valueOf(typeString);
            result.add(type);
        }

        // Returns the TypedArray for reuse once every entry has been read.
        types.recycle();

        return result;
    }
}
