/*
 * Measures and empties the app's cache-type folders. The four folder paths are resolved once, when
 * a Disker is built, through DirContext, which also creates them. size adds up their contents
 * recursively, and clearCache deletes everything inside each folder while keeping the folders
 * themselves.
 */
package com.zalnevia.parents.app.data

import java.io.File

class Disker {

    protected val rootDir: File = DirContext.instance.rootDir
    protected val cacheDir: File = DirContext.instance.getDir(DirContext.CACHE_DIR)
    protected val imageDir: File = DirContext.instance.getDir(DirContext.IMAGE_DIR)
    protected val downloadDir: File = DirContext.instance.getDir(DirContext.DOWNLOAD_DIR)
    protected val voicesDir: File = DirContext.instance.getDir(DirContext.VOICES_DIR)

    /**
     * Recursive byte count: a missing path counts as 0, a file as its length, and a folder as the
     * sum over its children.
     */
    private fun getFileSize(file: File): Long {
        var size = 0L
        if (file.exists()) {
            if (file.isDirectory) {
                var dirSize = 0L
                for (sub in file.listFiles()) {
                    dirSize += getFileSize(sub)
                }
                size = dirSize
            } else {
                size = file.length()
            }
        }
        return size
    }

    val size: Long
        get() {
            return getFileSize(cacheDir) + getFileSize(imageDir) + getFileSize(downloadDir) + getFileSize(voicesDir)
        }

    fun clearCache() {
        deleteCache(cacheDir)
        deleteCache(imageDir)
        deleteCache(downloadDir)
        deleteCache(voicesDir)
    }

    fun deleteCache(dir: File) {
        // A null listing (not a folder, or unreadable) means there is nothing to delete.
        val files = dir.listFiles() ?: return
        for (f in files) {
            f.deleteRecursively()
        }
    }
}
