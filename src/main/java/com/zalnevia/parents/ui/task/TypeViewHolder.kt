/*
 * Shows a row with a photo entry and a voice entry. A click on either entry is reported to the
 * listener as an integer code.
 */
package com.zalnevia.parents.ui.task

import android.view.View
import android.widget.ImageView
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.DataViewHolder

class TypeViewHolder(
        itemView: View,
        private val listener: (Int) -> Unit
) : DataViewHolder<String>(itemView) {

    val ivPhoto: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_photo) }

    init {
        itemView.findViewById<View>(R.id.fl_photo).setOnClickListener(this)
        itemView.findViewById<View>(R.id.fl_voice).setOnClickListener(this)
    }

    /**
     * Nothing here depends on the bound string, so bind leaves the views unchanged.
     */
    override fun bind(data: String, position: Int) {

    }

    // 0 for the photo entry, 1 for the voice entry
    override fun onClick(v: View?) {
        // Any click that does not come from the photo frame reports 1.
        if (v!!.id == R.id.fl_photo) {
            listener(0)
        } else {
            listener(1)
        }
    }

}
