// Stand-in for the maker's core library (com.zalnevia.core): ImageUtils, scales an image file into a new file.
package com.zalnevia.core.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {

    /** Scales the image in [file] to [width] x [height], writes it to [newPath] in [format] at [quality]. */
    @Throws(IOException::class)
    fun compressImage(file: File, width: Int, height: Int, format: Bitmap.CompressFormat, quality: Int, newPath: String): File {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        // Decode at the largest power-of-two reduction that still covers the target size.
        var sample = 1
        while (bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
        val decoded = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IOException("cannot decode ${file.path}")
        val scaled = Bitmap.createScaledBitmap(decoded, width, height, true)
        val out = File(newPath)
        out.parentFile?.mkdirs()
        try {
            FileOutputStream(out).use { if (!scaled.compress(format, quality, it)) throw IOException("cannot write $newPath") }
        } finally {
            if (scaled !== decoded) scaled.recycle()
            decoded.recycle()
        }
        return out
    }
}
