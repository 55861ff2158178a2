// Stand-in for the maker's core library (com.zalnevia.core): GlideApp, the entry to Glide's request chain.
package com.zalnevia.core.loader

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/** `GlideApp.with(context).load(url).placeholder(res).error(res).into(imageView)`, done by Glide itself. */
object GlideApp {

    fun with(context: Context): RequestManager = Glide.with(context)
}
