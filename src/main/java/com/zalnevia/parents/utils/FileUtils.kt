/*
 * Makes a time-stamped JPEG path in the "photos" directory from DirContext, for a camera to write
 * into. It returns a Uri for that path with the File. On API 24 and above the Uri comes from
 * FileProvider, and below that it is a plain file Uri.
 */
package com.zalnevia.parents.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider

import com.zalnevia.parents.app.data.DirContext

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object FileUtils {

    fun createImageFileUri(context: Context): Pair<Uri, File> {
        val storageDir = DirContext.instance.getDir("photos")
        // Names change only once per second, so two calls in the same second get the same file.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFile = File(storageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
        // 注意被拍照完成后，照片要存放的目标文件对象
        val fileUri = if (Build.VERSION.SDK_INT >= 24) {
            // This authority must match the FileProvider declared in the manifest, or
            // getUriForFile throws.
            FileProvider.getUriForFile(context, "com.zalnevia.parents.fileprovider", imageFile)
        } else {
            Uri.fromFile(imageFile)
        }
        // Only the path is made here. The file itself is not created.
        return fileUri to imageFile
    }
}
