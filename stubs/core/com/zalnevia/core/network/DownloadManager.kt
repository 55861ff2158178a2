// Stand-in for the maker's core library (com.zalnevia.core): DownloadManager, fetches a file and reports it by broadcast.
package com.zalnevia.core.network

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads [url] into a directory off the main thread, then sends the broadcast "DownloadFile" to the app:
 * with the extra "path" of the saved file, or without it when the download failed.
 */
object DownloadManager {

    const val ACTION = "DownloadFile"
    const val EXTRA_PATH = "path"

    private val client by lazy { OkHttpClient() }

    fun download(context: Context, url: String, dir: String) {
        val app = context.applicationContext
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            report(app, null)
            return
        }
        // The last path segment names the file; File.name drops any separator it decoded to.
        val name = File(request.url().pathSegments().lastOrNull { it.isNotEmpty() } ?: "download").name
        val target = File(dir, name)
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = report(app, null)

            override fun onResponse(call: Call, response: Response) {
                val saved = try {
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code()}")
                        target.parentFile?.mkdirs()
                        target.outputStream().use { out -> it.body()!!.byteStream().copyTo(out) }
                    }
                    target
                } catch (e: IOException) {
                    target.delete()
                    null
                }
                report(app, saved)
            }
        })
    }

    private fun report(context: Context, file: File?) {
        val intent = Intent(ACTION).setPackage(context.packageName)
        if (file != null) intent.putExtra(EXTRA_PATH, file.absolutePath)
        Handler(Looper.getMainLooper()).post { context.sendBroadcast(intent) }
    }
}
