/*
 * Works like the activity base but reports from the platform fragment's onResume, so every resumed
 * fragment counts as its own page view.
 */
package com.ea.gp.nbalivecompanion.fragments.base;

import android.app.Fragment;

import com.ea.gp.nbalivecompanion.GameFaceApplication;

/**
 * Base of the app's platform fragments. Each time a fragment is shown it is reported as a page
 * view, named after the fragment's class.
 */
public class BaseFragment extends Fragment
{
    @Override
    public void onResume()
    {
        super.onResume();
        GameFaceApplication.getInstance().getTrackingHelper().trackPageView(this);
    }
}
