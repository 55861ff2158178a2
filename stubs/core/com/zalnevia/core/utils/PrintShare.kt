// Stand-in for the maker's core library (com.zalnevia.core): PrintShare, hands a document to a printing app.
package com.zalnevia.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

class PrintShare(private val context: Context) {

    /** Sends [file] to an app that takes it (ACTION_SEND); "" when handed on, else the reason to show. */
    fun print(file: File): String {
        if (!file.isFile) return "文档不存在, 请重新下载"
        val send = Intent(Intent.ACTION_SEND)
            .setType(mimeType(file))
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (context.packageManager.queryIntentActivities(send, 0).isEmpty()) return "未找到可以打印的应用"
        context.startActivity(Intent.createChooser(send, "打印").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        return ""
    }
}
