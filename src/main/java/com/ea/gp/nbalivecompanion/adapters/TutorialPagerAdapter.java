/*
 * Supplies the three tutorial pages to a view pager. Positions 0, 1 and 2 build the tips, lighting
 * and stable-surface fragments, and only the last page receives the button-click listener given to
 * the constructor.
 */
package com.ea.gp.nbalivecompanion.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ea.gp.nbalivecompanion.fragments.facecapture.TutorialCardFragment;
import com.ea.gp.nbalivecompanion.fragments.tutorial.LightingTutorialFragment;
import com.ea.gp.nbalivecompanion.fragments.tutorial.StableSurfaceTutorialFragment;
import com.ea.gp.nbalivecompanion.fragments.tutorial.TipsTutorialFragment;

/**
 * Adapter for the FragmentPager that will display the tutorial.
 * <p/>
 * Creates new fragments and attaches them to the pager to be used in the tutorial.
 */
public class TutorialPagerAdapter extends FragmentPagerAdapter
{
    public static final int PAGER_SIZE = 3;
    /**
     * Kept for the adapter's lifetime and passed to each new stable-surface page.
     */
    private TutorialCardFragment.OnTutorialCardButtonClickListener listener;

    public TutorialPagerAdapter(FragmentManager fm, final TutorialCardFragment.OnTutorialCardButtonClickListener listener)
    {
        super(fm);
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Any position outside 0–2 gives null; getCount keeps the pager inside that range, so
        // raising PAGER_SIZE needs a matching case here.
        switch (position)
        {
            case 0:
                return TipsTutorialFragment.Companion.newInstance();
            case 1:
                return LightingTutorialFragment.Companion.newInstance();
            case 2:
                return StableSurfaceTutorialFragment.Companion.newInstance(listener);
            default:
                return null;
        }
    }

    @Override
    public int getCount()
    {
        return PAGER_SIZE;
    }
}
