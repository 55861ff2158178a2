/*
 * Fills the alert layout from the texts set on BaseCommonDialog while the view is being created.
 * The icon stays hidden unless setAlertIcon gave a resource, and each button forwards its click to
 * the base class. All setters must be called before the dialog is shown, because binding happens
 * only once.
 */
package com.zalnevia.parents.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.parents.R

/**
 * 提示框: an icon, the content and the two buttons with the texts given.
 */
class AlertDialog : BaseCommonDialog() {

    /**
     * 0 means no icon, since 0 is never a valid resource id.
     */
    private var iconResId = 0

    override fun getLayoutId(): Int = R.layout.dialog_alert

    fun setAlertIcon(resId: Int) {
        iconResId = resId
    }

    override fun onBindView(root: View) {
        super.onBindView(root)
        root.findViewById<ImageView>(R.id.alert_dialog_iv_icon).apply {
            // GONE rather than INVISIBLE, so a hidden icon takes up no space.
            if (iconResId != 0) setImageResource(iconResId) else visibility = View.GONE
        }
        root.findViewById<TextView>(R.id.alert_dialog_tv_content).text = contentText
        root.findViewById<TextView>(R.id.alert_dialog_tv_positive).apply {
            if (positiveText.isNotEmpty()) text = positiveText
            setOnClickListener { onPositive() }
        }
        root.findViewById<TextView>(R.id.alert_dialog_tv_negative).apply {
            if (negativeText.isNotEmpty()) text = negativeText
            // Calls the negative listener, if any; the dialog stays open unless that listener
            // closes it.
            setOnClickListener { onNegative() }
        }
    }

    companion object {
        fun newInstance(args: Bundle = Bundle()): AlertDialog {
            val dialog = AlertDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
