package com.ea.gp.nbalivecompanion.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.ea.gp.nbalivecompanion.R;
import com.ea.gp.nbalivecompanion.activities.base.BaseActivity;
import com.ea.gp.nbalivecompanion.fragments.share.ShareTemplateFragment;

/**
 * Activity for displaying the share template fragment.
 */
public class ShareActivity extends BaseActivity
{
    private static final String SHARE_FRAGMENT_TAG = "SHARE_FRAGMENT_TAG";

    private ShareTemplateFragment shareTemplateFragment;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // A fresh fragment is created on first creation only. After a recreation the fragment
        // manager restores the one already added.
        if (savedInstanceState == null)
        {
            shareTemplateFragment = ShareTemplateFragment.newInstance();
            addShareTemplateFragment();
        }
    }

    /**
     * Adds the fragment into R.id.layoutRoot under SHARE_FRAGMENT_TAG. commit() is asynchronous,
     * so the fragment is not attached yet when onCreate returns.
     */
    private void addShareTemplateFragment()
    {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.layoutRoot, shareTemplateFragment, SHARE_FRAGMENT_TAG);
        transaction.commit();
    }
}
