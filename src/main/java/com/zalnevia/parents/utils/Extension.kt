/*
 * Extension helpers for activities, fragments and image views. The start helpers open the screen
 * given as the type argument, but first check membership: when a user is logged in and checkVip is
 * true, an expire time earlier than now sends the user to VipServiceActivity instead. The Fragment
 * versions take the host activity with !!, so they must be called only while the fragment is
 * attached. The toast helpers forward to XToast, and load fills an ImageView through GlideApp.
 */
package com.zalnevia.parents.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.widget.ImageView

import com.zalnevia.core.loader.GlideApp
import com.zalnevia.parents.R
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.widget.toast.XToast

/**
 * reified lets T::class.java name the target screen. Passing checkVip = false skips the expiry
 * check, for screens that must open anyway.
 */
inline fun <reified T> Activity.start(args: Bundle? = null, checkVip: Boolean = true) {
    if (UserManager.isLogin() && checkVip) {
        val expire = UserManager.currentStudent().student!!.expire
        // Both values are epoch milliseconds. Only a strictly earlier expire redirects, so an
        // expire equal to the current time still opens T.
        if (expire < System.currentTimeMillis()) {
            startActivity(Intent(this, VipServiceActivity::class.java))
            return
        }
    }
    val intent = Intent(this, T::class.java)
    if (args != null)
        intent.putExtras(args)
    startActivity(intent)

}

/**
 * Each pair becomes a String extra. On a duplicate key the later pair wins, because putString
 * overwrites.
 */
inline fun <reified T> Activity.start(vararg args: Pair<String, String>, checkVip: Boolean = true) {
    if (UserManager.isLogin() && checkVip) {
        val expire = UserManager.currentStudent().student!!.expire
        if (expire < System.currentTimeMillis()) {
            startActivity(Intent(this, VipServiceActivity::class.java))
            return
        }
    }
    val intent = Intent(this, T::class.java)
    // With no pairs, no extras bundle is attached.
    if (args.isNotEmpty()) {
        val bundle = Bundle()
        for (pair in args) {
            bundle.putString(pair.first, pair.second)
        }
        intent.putExtras(bundle)
    }

    startActivity(intent)

}

inline fun <reified T> Fragment.start(args: Bundle? = null, checkVip: Boolean = true) {
    if (UserManager.isLogin() && checkVip) {
        val expire = UserManager.currentStudent().student!!.expire
        if (expire < System.currentTimeMillis()) {
            // activity!! throws if the fragment is detached, unlike the toast helpers below.
            startActivity(Intent(activity!!, VipServiceActivity::class.java))
            return
        }
    }
    val intent = Intent(activity!!, T::class.java)
    if (args != null) {
        intent.putExtras(args)
    }
    startActivity(intent)
}

inline fun <reified T> Fragment.start(vararg args: Pair<String, String>, checkVip: Boolean = true) {
    if (UserManager.isLogin() && checkVip) {
        val expire = UserManager.currentStudent().student!!.expire
        if (expire < System.currentTimeMillis()) {
            startActivity(Intent(activity!!, VipServiceActivity::class.java))
            return
        }
    }
    val intent = Intent(activity!!, T::class.java)
    if (args.isNotEmpty()) {
        val bundle = Bundle()
        for (pair in args) {
            bundle.putString(pair.first, pair.second)
        }
        intent.putExtras(bundle)
    }

    startActivity(intent)
}

fun Context.danger(msg: String, resId: Int = R.mipmap.common_hint_exclamation_mark) {
    XToast.danger(this, msg, resId)
}

fun Fragment.danger(msg: String, resId: Int = R.mipmap.common_hint_exclamation_mark) {
    // When detached, the message is dropped instead of throwing.
    if (null != activity)
        XToast.danger(activity!!, msg, resId)

}

fun Context.success(msg: String, resId: Int = R.mipmap.common_hint_icon_tick) {
    XToast.success(this, msg, resId)
}

fun Fragment.success(msg: String, resId: Int = R.mipmap.common_hint_icon_tick) {
    if (null != activity)
        XToast.success(activity!!, msg, resId)
}

/**
 * holder shows while the request runs and error shows if it fails. Both default to the same
 * add-photo image.
 */
fun ImageView.load(url: String, holder: Int = R.mipmap.common_me_icon_addphotos, error: Int = R.mipmap.common_me_icon_addphotos) {

    GlideApp.with(context)
            .load(url)
            .placeholder(holder)
            .error(error)
            .into(this)
}
