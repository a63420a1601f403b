/*
 * Base for fragments that show a ViewPager above a row of page dots, one dot per entry in
 * pagerData. A subclass sets pagerAdapter and pagerData, then calls init with its inflated view.
 * init binds the views, attaches the adapter with a page-change listener and builds the dots.
 * Selecting a page lights that page's dot and dims the rest. reset rebuilds the pager from the
 * same adapter and returns to the first page.
 */
package com.ea.gp.nbalivecompanion.fragments;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ea.gp.nbalivecompanion.R;

import java.util.ArrayList;

/**
 * Abstract class for ViewPager and it's container
 */
public abstract class PagerFragment extends Fragment
{
    @Bind(R.id.viewPager)
    protected ViewPager viewPager;

    @Bind(R.id.pagerDotHolder)
    protected LinearLayout pagerDotHolder;

    protected PagerAdapter pagerAdapter;
    /**
     * Only its size is read here, to decide how many dots to build, so it must be non-null before
     * init.
     */
    protected ArrayList<?> pagerData;
    /**
     * Dots in page order: the dot at index i stands for page i.
     */
    protected ArrayList<View> dotViews;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ButterKnife.unbind(this);
        pagerDotHolderAnimation.setAnimationListener(null);
    }

    /**
     * Order matters: the views must be bound before initAdapter and initPagerDots touch viewPager
     * and pagerDotHolder.
     */
    protected void init(View view)
    {
        ButterKnife.bind(this, view);

        initAdapter();

        initPagerDots();
    }

    public void reset()
    {
        // Returns without effect while the views are not bound or after onDestroy has unbound
        // them.
        if(viewPager == null)
        {
            return;
        }

        viewPager.removeAllViews();
        // Clearing and then setting the same adapter again makes the pager drop and recreate its
        // pages.
        viewPager.setAdapter(null);
        viewPager.setAdapter(pagerAdapter);

        // The jump to page 0 and the dot update are posted with a 1 ms delay, so they run on a
        // later pass of the UI thread after these calls return.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                viewPager.setCurrentItem(0);
                setDotActive(0);
            }
        }, 1);
    }

    protected void initAdapter()
    {
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Only page selection moves the lit dot; scrolling between pages leaves the dots
                // as they are.
                setDotActive(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    private Animation pagerDotHolderAnimation;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void initPagerDots()
    {
        //pager dots are toggled on and off per page selected
        pagerDotHolderAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.layout_tutorial_slide_in);
        pagerDotHolder.startAnimation(pagerDotHolderAnimation);

        dotViews = new ArrayList<>();
        Resources resources = getResources();
        Drawable pagerDotDrawable;
        // The two-argument getDrawable, which takes a theme, is used on Lollipop and newer; older
        // versions use the one-argument form.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            pagerDotDrawable = resources.getDrawable(R.drawable.pager_dot, null);
        }
        else
        {
            pagerDotDrawable = resources.getDrawable(R.drawable.pager_dot);
        }

        // The dimensions are cast to int, which drops any fraction of a pixel.
        int pagerDotSizePixels = (int)resources.getDimension(R.dimen.tutorial_pager_dot_size);
        int pagerDotMarginPixels = (int)resources.getDimension(R.dimen.tutorial_pager_dot_margin);
        // All dots share one LayoutParams and one Drawable: a square of the dot size with equal
        // left and right margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pagerDotSizePixels, pagerDotSizePixels);
        params.setMargins(pagerDotMarginPixels, 0, pagerDotMarginPixels, 0);

        // One dot per page of pagerData.
        int pagerSize = pagerData.size();
        for (int i = 0; i < pagerSize; i++)
        {
            View dot = new View(getActivity());
            dot.setBackground(pagerDotDrawable);
            pagerDotHolder.addView(dot, params);
            dotViews.add(dot);
        }

        // The first dot starts lit, matching a pager that opens on page 0.
        setDotActive(0);
        // With zero or one page the dots are still built but hidden; INVISIBLE keeps their space
        // in the layout.
        if(pagerData.size() <= 1)
        {
            pagerDotHolder.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets alpha to 1 on the dot at index and to 0.25 on every other dot; for example, three dots
     * with index 1 get 0.25, 1 and 0.25. An index outside the list leaves all dots dimmed.
     */
    protected void setDotActive(int index)
    {
        final int size = dotViews.size();
        for (int i = 0; i < size; i++)
        {
            View dotView = dotViews.get(i);
            dotView.setAlpha(i == index ? 1f : .25f);
        }
    }

}
