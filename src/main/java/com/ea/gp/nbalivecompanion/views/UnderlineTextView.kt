/*
 * Title view made of a text label with an underline bar beneath it, inflated from title_text_view
 * into this LinearLayout. Each setText overload measures the label again and sets the underline to
 * the label's width, so the bar follows whatever text is set. For instances inflated from XML,
 * init reads android:text and android:textColor from the GameFaceButton styleable and applies a
 * fixed bold condensed italic font.
 */
package com.ea.gp.nbalivecompanion.views

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ea.gp.nbalivecompanion.R

class UnderlineTextView : LinearLayout {

    private var textView: TextView? = null
    private var underline: View? = null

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
        val layout = LinearLayout.inflate(context, R.layout.title_text_view, null)
        textView = layout.findViewById(R.id.text)
        underline = layout.findViewById(R.id.underline)
        attrs?.let {
            val attributesArray = context.obtainStyledAttributes(it, R.styleable.GameFaceButton)
            val text = attributesArray.getText(R.styleable.GameFaceButton_android_text)
            // Falls back to the black_text color resource when the XML sets no textColor.
            val textColor = attributesArray.getColor(R.styleable.GameFaceButton_android_textColor, context.resources.getColor(R.color.black_text))
            setText(text)
            setTextColor(textColor)
            setTypeface(ResourcesCompat.getFont(context, R.font.din_next_bold_condensed_italic))
            attributesArray.recycle()
        }
        this.addView(layout)
    }

    fun setTypeface(typeFace: Typeface?){
        textView?.typeface = typeFace
    }

    fun setText(text: CharSequence?){
        textView?.text = text
        setUnderlineWidth()
    }

    fun setText(textId: Int){
        textView?.setText(textId)
        setUnderlineWidth()
    }

    fun setTextColor(color: Int){
        textView?.setTextColor(color)
    }

    private fun setUnderlineWidth() {
        // Measures with no size limit, so measuredWidth is the text's natural width wherever this
        // view is placed.
        textView?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val textWidth = textView?.measuredWidth
        val params = underline?.layoutParams
        params?.let {
            params.width = textWidth!!
        }
        // Assigning the params again requests a layout, which applies the new width.
        underline?.layoutParams = params
    }
}
