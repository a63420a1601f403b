/*
 * Title view for the scan screens. Each constructor applies the bundled font resource and all-caps
 * display after the super constructor, so typeface and textAllCaps settings from XML are
 * overridden.
 */
package com.ea.gp.nbalivecompanion.views;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ea.gp.nbalivecompanion.R;

/**
 * Title over the scan screens: the app's bundled font, shown in capitals.
 */
public class NBALive2019ScanTitleTextView extends AppCompatTextView
{

    public NBALive2019ScanTitleTextView(Context context)
    {
        super(context);
        init();
    }

    public NBALive2019ScanTitleTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public NBALive2019ScanTitleTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        setTypeface(ResourcesCompat.getFont(getContext(), R.font.din_next_bold_condensed_italic));
        // setAllCaps changes only how the text is displayed; getText still returns the original
        // casing.
        setAllCaps(true);
    }
}
