/*
 * Shows the sign-in success dialog, whose single text line is built in onBindView with the
 * trailing reward part coloured; newInstance attaches any arguments before it is shown.
 */
package com.zalnevia.parents.ui.dialog

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.zalnevia.parents.R

/**
 * 签到成功
 */
class SignDialog : BaseCommonDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_sign_success

    override fun onBindView(root: View) {
        super.onBindView(root)
        root.findViewById<TextView>(R.id.tv_sign_info).apply {
            val string = SpannableString("签到成功 +5")
            // Needs the dialog to be attached to a context, because context is forced non-null
            // here.
            val colorSpan = ForegroundColorSpan(ContextCompat.getColor(this@SignDialog.context!!, R.color.c2))
            // Colours from index 5 to the end, which in the 7-character text is the "+5".
            string.setSpan(colorSpan, 5, string.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text = string
        }

    }

    companion object {
        fun newInstance(args: Bundle = Bundle()): SignDialog {
            val dialog = SignDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
