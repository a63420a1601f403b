/*
 * Text view that reads a fontFace attribute from the GameFaceButton styleable in its XML and loads
 * that file from the assets fonts folder as its typeface. Every constructor goes through init. The
 * code-only constructor passes null, so views built in code keep the default font and report a
 * null name.
 */
package com.ea.gp.nbalivecompanion.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ea.gp.nbalivecompanion.R;

/**
 * Text view whose font is loaded from assets, named by the same font-face attribute as
 * GameFaceButton. The file name is kept so callers can tell which font is shown.
 */
public class GameFaceTextView extends AppCompatTextView
{

    public GameFaceTextView(Context context)
    {
        super(context);
        init(null);
    }

    public GameFaceTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(attrs);
    }

    public GameFaceTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Null when no font face was given, in which case the default typeface stays.
     */
    private String fontName;

    private void init(AttributeSet attrs)
    {
        if(attrs != null)
        {
            // The attribute is read from the GameFaceButton styleable, so this view and that
            // widget share the same attribute declaration.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.GameFaceButton);
            // The font face is a file name under the assets "fonts/" folder
            fontName = ta.getString(R.styleable.GameFaceButton_fontFace);
            // Recycled before the typeface is built; fontName has already been copied out of the
            // array by then.
            ta.recycle();

            if(fontName != null)
            {
                // For a fontFace of x.ttf the asset path is fonts/x.ttf. If no asset matches,
                // createFromAsset throws while the view is being inflated.
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(tf);
            }
        }
    }

    public String getFontName()
    {
        return fontName;
    }
}
