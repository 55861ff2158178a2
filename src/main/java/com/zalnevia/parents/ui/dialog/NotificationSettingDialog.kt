/*
 * Binds the two buttons of its layout: the set button runs the positive listener, and the close
 * button dismisses without calling the negative listener. Content text is not bound here, so
 * setContent has no effect on this dialog.
 */
package com.zalnevia.parents.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalnevia.parents.R

/**
 * Asks to turn notifications on: the positive button leads to the settings, 暂不开启 closes.
 */
class NotificationSettingDialog : BaseCommonDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_notification_setting

    override fun onBindView(root: View) {
        super.onBindView(root)
        root.findViewById<TextView>(R.id.notification_setting_dialog_tv_set).apply {
            if (positiveText.isNotEmpty()) text = positiveText
            setOnClickListener { onPositive() }
        }
        root.findViewById<TextView>(R.id.notification_setting_dialog_tv_close).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        fun newInstance(args: Bundle = Bundle()): NotificationSettingDialog {
            val dialog = NotificationSettingDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
