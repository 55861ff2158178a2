/*
 * Resolves the app's storage folders under external storage and creates them when needed. rootDir
 * rebuilds the root folder path on every read, and getDir nests a named subfolder inside it,
 * creating it when it is missing, so callers normally get a folder that exists.
 */
package com.zalnevia.parents.app.data

import android.os.Environment
import java.io.File

class DirContext {

    val rootDir: File
        get() {
            val file = File(Environment.getExternalStorageDirectory(), ROOT_DIR)
            if (!file.exists() && !file.isDirectory) {
                file.mkdirs()
            }
            return file
        }


    fun getDir(@DirEnum dirName: String): File {
        val file = File(this.rootDir, dirName)
        if (!file.exists() || !file.isDirectory) {
            file.mkdirs()
        }
        return file
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class DirEnum

    companion object {

        /**
         * One shared instance, built on first access.
         */
        val instance: DirContext by lazy { DirContext() }

        const val ROOT_DIR = "feige"
        const val CACHE_DIR = "cache"
        const val IMAGE_DIR = "image"
        const val DOWNLOAD_DIR = "download"
        const val CAMERA_DIR = "photos"
        const val VOICES_DIR = "voices"
    }
}
