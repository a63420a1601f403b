/*
 * Thin wrapper over a platform Dialog that shows the dialog_alert layout with no title bar.
 * Callers fill the message and title views, then call show.
 */
package com.ea.gp.nbalivecompanion.views

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.ea.gp.nbalivecompanion.R

/**
 * Only the Context constructor sets context and dialog. An instance made with the empty
 * constructor throws on any method call, because both lateinit fields stay unset.
 */
class StyledDialog constructor() {

    private lateinit var context: Context
    private lateinit var dialog: Dialog

    constructor(context: Context) : this() {
        this.context = context
        init()
    }

    private fun init() {
        dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_alert)
    }

    fun setMessage(message:String){
        val textView = dialog.findViewById<TextView>(R.id.message)
        textView.text = message
    }

    fun setTitle(title:String){
        // The title view in dialog_alert must be an UnderlineTextView, or this lookup fails.
        val textView = dialog.findViewById<UnderlineTextView>(R.id.title)
        textView.setText(title)
    }

    fun show(){
        dialog.show()
    }
}
