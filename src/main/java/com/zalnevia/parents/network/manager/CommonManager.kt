/*
 * Uploads local files to the server as multipart requests, one call per file, and returns the
 * calls for the caller to handle. Image files are first shrunk to at most 1080 pixels wide and
 * re-encoded as JPEG, while other mimes are sent unchanged. The type and mime strings are sent as
 * extra form parts next to the file.
 */
package com.zalnevia.parents.network.manager

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.ImageUtils
import com.zalnevia.parents.app.data.DirContext
import com.zalnevia.parents.model.UploadFile
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.IOException

object CommonManager {

    fun uploadFile(filename: String, type: String = "portrait", mime: String = "image"): KromiseCall<UploadFile> {
        val file = if (mime == "image") getCompressImage(filename) else File(filename)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val body = MultipartBody.Part.createFormData("4", file.name, requestFile)
        val call = RetrofitClient.getApi(ParentsApi::class.java).upload(
            RequestBody.create(MediaType.parse("multipart/form-data"), type),
            RequestBody.create(MediaType.parse("multipart/form-data"), mime),
            true,
            body
        )
        return KromiseCall(call)
    }

    fun uploadFile(path: List<String>, type: String = "portrait", mime: String = "image"): List<KromiseCall<UploadFile>> =
        path.map { uploadFile(it, type, mime) }

    private fun getCompressImage(filename: String): File {
        val newFilename = DirContext.instance.getDir("photos").absolutePath + "/" + System.currentTimeMillis() + ".jpg"
        val options = BitmapFactory.Options()
        // Reads only the image size without decoding the pixels, so large photos are not loaded
        // just to measure them.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filename, options)
        if (options.outWidth > 1080) {
            try {
                // Keeps the aspect ratio: a 4000x3000 photo gives a scale of 0.27 and becomes a
                // 1080x810 JPEG at quality 80.
                val scale = 1080f / options.outWidth
                return ImageUtils.compressImage(File(filename), 1080, (scale * options.outHeight).toInt(), Bitmap.CompressFormat.JPEG, 80, newFilename)
            } catch ( ignored: IOException) {
            }
        }
        // Narrow images and failed compressions fall back to the original file.
        return File(filename)
    }
}
