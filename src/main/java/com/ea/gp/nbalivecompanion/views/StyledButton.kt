/*
 * Compound button view that places an inflated styled_button layout, holding an icon and a label,
 * inside this RelativeLayout. All three constructors lead to init, which looks up both child
 * views. For instances inflated from XML, init then copies android:text and android:src from the
 * GameFaceButton styleable onto those views. Label text always goes through setText, which pads
 * it.
 */
package com.ea.gp.nbalivecompanion.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ea.gp.nbalivecompanion.R
import android.graphics.drawable.Drawable

class StyledButton : RelativeLayout {

    private var buttonIcon: ImageView? = null
    private var buttonText: TextView? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // The layout is inflated with no root, so only the addView at the end of init attaches it.
        // The child lookups before that still work because they search the detached layout.
        val layout = RelativeLayout.inflate(context, R.layout.styled_button, null)
        buttonIcon = layout.findViewById(R.id.button_icon)
        buttonText = layout.findViewById(R.id.button_text)
        attrs?.let {
            val attributesArray = context.obtainStyledAttributes(it, R.styleable.GameFaceButton)
            val text = attributesArray.getText(R.styleable.GameFaceButton_android_text)
            val drawable = attributesArray.getDrawable(R.styleable.GameFaceButton_android_src)
            drawable?.let {
                setDrawable(drawable)
            }
            // An empty or missing text attribute leaves the label as the layout defines it. A
            // drawable, when given, makes the icon VISIBLE.
            if(!TextUtils.isEmpty(text)){
                setText(text)
            }
            attributesArray.recycle()
        }
        this.addView(layout)
    }

    fun setText(text: CharSequence?){
        buttonText?.text = "\u00A0"+text+"\u00A0"
    }

    private fun setImageResource(imageResource: Int) {
        buttonIcon?.setImageResource(imageResource)
        buttonIcon?.visibility = View.VISIBLE
    }

    private fun setDrawable(drawable: Drawable) {
        buttonIcon?.setImageDrawable(drawable)
        buttonIcon?.visibility = View.VISIBLE
    }
}
