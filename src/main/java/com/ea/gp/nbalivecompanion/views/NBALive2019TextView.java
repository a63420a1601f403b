/*
 * Plain text view in the bundled din_next_bold_condensed_italic font. The font is set in init
 * after each super constructor, so it overrides a typeface from XML, and the case of the text is
 * left as given.
 */
package com.ea.gp.nbalivecompanion.views;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ea.gp.nbalivecompanion.R;

/**
 * Text view set in the app's bundled font, the one UnderlineTextView uses.
 */
public class NBALive2019TextView extends AppCompatTextView
{

    public NBALive2019TextView(Context context)
    {
        super(context);
        init();
    }

    public NBALive2019TextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public NBALive2019TextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Unlike the title variants, this adds no all-caps transformation.
        setTypeface(ResourcesCompat.getFont(getContext(), R.font.din_next_bold_condensed_italic));
    }
}
