/*
 * Edit text whose constructors all apply the bundled din_next_bold_condensed_italic font resource.
 * Because init runs after the super constructor, it replaces any typeface set through XML.
 */
package com.ea.gp.nbalivecompanion.views;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.ea.gp.nbalivecompanion.R;

/**
 * Text field set in the app's bundled font.
 */
public class NBALive2019EditText extends AppCompatEditText
{

    public NBALive2019EditText(Context context)
    {
        super(context);
        init();
    }

    public NBALive2019EditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public NBALive2019EditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Uses the same font resource as the other NBALive2019 views, so changing it here affects
        // only edit fields.
        setTypeface(ResourcesCompat.getFont(getContext(), R.font.din_next_bold_condensed_italic));
    }
}
