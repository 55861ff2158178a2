// Stand-in for the maker's core library (com.zalnevia.core): SPHelper, the app's one SharedPreferences file.
package com.zalnevia.core.sp

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

/** Key-value settings in one SharedPreferences file, opened by [init] from the Application class. */
object SPHelper {

    private lateinit var sp: SharedPreferences

    fun init(context: Context) {
        sp = context.applicationContext.getSharedPreferences("core_sp", Context.MODE_PRIVATE)
    }

    fun getString(key: String): String = getString(key, "")

    fun getString(key: String, default: String): String = sp.getString(key, default) ?: default

    fun putString(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    /** Stores [obj] as Gson JSON, to be read back with getString; null removes the key. */
    fun putModel(key: String, obj: Any?) {
        if (obj == null) sp.edit().remove(key).apply() else putString(key, Gson().toJson(obj))
    }
}
