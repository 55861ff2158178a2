// Stand-in for the maker's core library (com.zalnevia.core): PermissionHelper, asks for runtime permissions.
package com.zalnevia.core.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * `PermissionHelper.with(activity).check(...).onSuccess {}.onDenied {}.onNeverAskAgain {}`, then [run]; the
 * activity forwards its onRequestPermissionsResult to [onRequestPermissionsResult].
 */
class PermissionHelper private constructor(private val activity: Activity) {

    private var permissions: Array<out String> = emptyArray()
    private var success: (() -> Unit)? = null
    private var denied: (() -> Unit)? = null
    private var neverAskAgain: (() -> Unit)? = null

    fun check(vararg permissions: String) = apply { this.permissions = permissions }

    fun onSuccess(f: () -> Unit) = apply { success = f }

    fun onDenied(f: () -> Unit) = apply { denied = f }

    fun onNeverAskAgain(f: () -> Unit) = apply { neverAskAgain = f }

    /** All granted: onSuccess now; otherwise asks the system for the missing ones. */
    fun run() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) success?.invoke()
        else ActivityCompat.requestPermissions(activity, missing.toTypedArray(), REQUEST_CODE)
    }

    /** onSuccess when all were granted; else onNeverAskAgain when the system will not ask for one again, else onDenied. */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val refused = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        when {
            permissions.isNotEmpty() && refused.isEmpty() -> success?.invoke()
            refused.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } -> neverAskAgain?.invoke()
            else -> denied?.invoke()
        }
    }

    /** Opens the system's page of this app, where the user can grant the permissions by hand. */
    fun startApplicationSettingsActivity() {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", activity.packageName, null)))
    }

    /** Drops the callbacks: later results reach no one. */
    fun unsubscribe() {
        success = null
        denied = null
        neverAskAgain = null
    }

    companion object {
        private const val REQUEST_CODE = 0x5e1f

        fun with(activity: Activity) = PermissionHelper(activity)
    }
}
