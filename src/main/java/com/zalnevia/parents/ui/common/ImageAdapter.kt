/*
 * Inflates item_image rows and gives each new ImageViewHolder the listener set at that moment.
 */
package com.zalnevia.parents.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.BaseRecyclerAdapter

class ImageAdapter : BaseRecyclerAdapter<String, ImageViewHolder>() {

    /**
     * Read only when a holder is created, so holders built before a change keep the old listener.
     */
    var listener: ((View, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ImageViewHolder {
        val itemView = LayoutInflater.from(parent!!.context)
            .inflate(R.layout.item_image, parent, false)
        return ImageViewHolder(itemView, listener)
    }
}
