/*
 * Builds function-entry holders from item_func and hands each one the click callback.
 */
package com.zalnevia.parents.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalnevia.parents.R
import com.zalnevia.widget.refresh.BaseRecyclerAdapter

class FuncAdapter:BaseRecyclerAdapter<Func,FuncViewHolder>(){
    /**
     * Each holder copies this value when it is created, so it must be set before the list creates
     * its views.
     */
    var listener: ((View?, Int) -> Unit)?=null
   override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): FuncViewHolder {
        // The null root means the item layout's own layout_ attributes are not applied.
        val v = LayoutInflater.from(parent!!.context).inflate(R.layout.item_func,null)
        return FuncViewHolder(v,listener)
    }
}
