/*
 * Loads one image string into a cell, with a placeholder shown while loading and on error. Taps on
 * the image or on its delete icon go to an optional listener, together with the tapped view and
 * the position from the last bind.
 */
package com.zalnevia.parents.ui.common

import android.view.View
import android.widget.ImageView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.DataViewHolder

class ImageViewHolder(itemView: View, private val listener: ((View, Int) -> Unit)?) :
    DataViewHolder<String>(itemView), View.OnClickListener {
    private val ivImage: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.iv_image)
    }
    private val ivDelete: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.iv_delete)
    }
    /**
     * Stored by bind so that onClick can report which item was tapped.
     */
    private var index = 0
    init {
        ivImage.setOnClickListener(this)
        ivDelete.setOnClickListener(this)
    }
    override fun bind(data: String, position: Int) {
        GlideApp.with(ivImage.context)
            .load(data)
            .placeholder(R.mipmap.common_me_icon_addphotos)
            .error(R.mipmap.common_me_icon_addphotos)
            .into(ivImage)
        // Empty data hides the delete icon, so that cell offers only the image tap.
        if (data == "") {
            ivDelete.visibility = View.INVISIBLE
        } else {
            ivDelete.visibility = View.VISIBLE
        }
        this.index = position
    }
    override fun onClick(v: View?) {
        // The tapped view is passed on so the listener can tell an image tap from a delete tap.
        listener?.invoke(v!!, index)
    }
}
