/*
 * Supplies the shell the app's dialogs share. onCreateDialog drops the title bar, onCreateView
 * inflates the subclass layout and passes it to onBindView, and onStart sizes the window. Texts,
 * listeners and position live in plain fields, so a caller sets them between newInstance and show,
 * and the subclass reads them while binding. onPositive and onNegative pass the dialog and a which
 * code to the stored listener, and do nothing when no listener was set.
 */
package com.zalnevia.parents.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

/**
 * Base of the app's dialogs: shows getLayoutId() without a frame, centred or, with
 * isBottomDialog(true), full width at the bottom. The texts and listeners set here are bound by each
 * dialog in onBindView.
 */
abstract class BaseCommonDialog : DialogFragment() {

    private var isBottom = false

    /**
     * Null leaves the content view empty, since subclasses assign it directly to TextView.text.
     */
    protected var contentText: String? = null

    protected var positiveText: String = ""

    protected var negativeText: String = ""

    protected var positiveListener: ((DialogInterface, Int) -> Unit)? = null

    protected var negativeListener: ((DialogInterface, Int) -> Unit)? = null

    abstract fun getLayoutId(): Int

    open fun onBindView(root: View) {
    }

    fun isBottomDialog(isBottom: Boolean) {
        this.isBottom = isBottom
    }

    /**
     * An empty text keeps the layout's own word.
     */
    fun setPositiveButton(text: String, listener: (DialogInterface, Int) -> Unit) {
        positiveText = text
        positiveListener = listener
    }

    fun setNegativeButton(text: String, listener: (DialogInterface, Int) -> Unit) {
        negativeText = text
        negativeListener = listener
    }

    fun setContent(text: String) {
        contentText = text
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Must come before content is added to the dialog, and DialogFragment adds that content
        // only after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(getLayoutId(), container, false)
        onBindView(root)
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (isBottom) {
                setGravity(Gravity.BOTTOM)
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            } else {
                // Example: on a screen 1080 pixels wide, a centred dialog is 864 pixels wide.
                setLayout((resources.displayMetrics.widthPixels * 0.8f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    /**
     * Calls the positive listener with the shown dialog and which.
     */
    protected fun onPositive(which: Int = DialogInterface.BUTTON_POSITIVE) {
        // The which parameter lets PhotoDialog report 0 or 1 through the same listener; other
        // dialogs use the default.
        positiveListener?.invoke(dialog!!, which)
    }

    protected fun onNegative() {
        negativeListener?.invoke(dialog!!, DialogInterface.BUTTON_NEGATIVE)
    }
}
