/*
 * Shows the upgrade text from setContent with two controls. The update button forwards to the
 * positive listener, and the close button dismisses without calling the negative listener. With
 * isMandatory(true), the close button is removed from the layout, so updating is the only button
 * left.
 */
package com.zalnevia.parents.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalnevia.parents.R

/**
 * 新版本: the version's content; the positive button updates, 以后再说 closes unless the update is
 * mandatory.
 */
class NewVersionDialog : BaseCommonDialog() {

    /**
     * Read only in onBindView, so it must be set before the view is created.
     */
    private var mandatory = false

    override fun getLayoutId(): Int = R.layout.dialog_new_version

    /**
     * true leaves updating as the only way out.
     */
    fun isMandatory(mandatory: Boolean) {
        this.mandatory = mandatory
    }

    override fun onBindView(root: View) {
        super.onBindView(root)
        root.findViewById<TextView>(R.id.new_version_dialog_tv_content).text = contentText
        root.findViewById<TextView>(R.id.new_version_dialog_tv_update).apply {
            if (positiveText.isNotEmpty()) text = positiveText
            setOnClickListener { onPositive() }
        }
        root.findViewById<TextView>(R.id.new_version_dialog_tv_close).apply {
            // GONE removes the button from layout instead of leaving an empty gap.
            visibility = if (mandatory) View.GONE else View.VISIBLE
            // Dismisses directly; the negative listener is never called from this dialog.
            setOnClickListener { dismiss() }
        }
    }

    companion object {
        fun newInstance(args: Bundle = Bundle()): NewVersionDialog {
            val dialog = NewVersionDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
