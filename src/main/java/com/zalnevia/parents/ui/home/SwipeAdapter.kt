/*
 * Builds holders for item_new_msg rows and passes each one the click callback.
 */
package com.zalnevia.parents.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.BaseRecyclerAdapter

class SwipeAdapter:BaseRecyclerAdapter<SwipeData,SwipeViewHolder>(){
    /**
     * Holders keep the callback they were built with, so changing it later does not affect
     * existing rows.
     */
    var listener: ((View?, Int) -> Unit)?=null
   override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): SwipeViewHolder {
        // Passing parent with attachToRoot false applies the row's layout params, and the list
        // still attaches the view itself.
        val v = LayoutInflater.from(parent!!.context).inflate(R.layout.item_new_msg,parent,false)
        return SwipeViewHolder(v,listener)
    }
}
