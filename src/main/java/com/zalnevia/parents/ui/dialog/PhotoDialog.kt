package com.zalnevia.parents.ui.dialog

import android.os.Bundle
import android.view.View
import com.zalnevia.parents.R

/**
 * Picks the source of a photo: the positive listener gets which 0 for the camera, 1 for the album.
 */
class PhotoDialog : BaseCommonDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_photo

    override fun onBindView(root: View) {
        super.onBindView(root)
        root.findViewById<View>(R.id.photo_dialog_tv_camera).setOnClickListener { onPositive(0) }
        root.findViewById<View>(R.id.photo_dialog_tv_album).setOnClickListener { onPositive(1) }
        root.findViewById<View>(R.id.photo_dialog_tv_cancel).setOnClickListener { dismiss() }
    }

    companion object {
        fun newInstance(args: Bundle = Bundle()): PhotoDialog {
            val dialog = PhotoDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
