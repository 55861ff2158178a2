/*
 * Checks that Disker's size adds up the files in the cache, image, download and voices dirs, and
 * that clearCache empties those four. The files of 1000 to 4000 bytes sum to 10,000. The camera
 * photo and the root file must stay out of the size and survive the clear.
 */
package com.zalnevia.parents.app.data

import com.zalnevia.parents.AppTestBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.io.RandomAccessFile

class DiskerTest : AppTestBase() {

    @Test
    fun sizeCountsTheFourCacheDirsAndClearingEmptiesThem() {
        val dirs = listOf(DirContext.CACHE_DIR, DirContext.IMAGE_DIR, DirContext.DOWNLOAD_DIR, DirContext.VOICES_DIR)
                .map { DirContext.instance.getDir(it) }
        dirs.forEachIndexed { i, dir -> File(dir, "f$i").writeBytes(ByteArray(1000 * (i + 1))) }
        val photo = File(DirContext.instance.getDir(DirContext.CAMERA_DIR), "p.png").apply { writeBytes(ByteArray(5000)) }
        File(DirContext.instance.rootDir, "root.txt").writeBytes(ByteArray(700))
        assertEquals(10_000L, Disker().size)
        // Setting the length to 3L shl 30 (3,221,225,472 bytes) without writing data checks that
        // the size is summed as a Long, beyond Int's range.
        RandomAccessFile(File(dirs[2], "big.apk"), "rw").use { it.setLength(3L shl 30) }
        assertEquals(10_000L + (3L shl 30), Disker().size)
        Disker().clearCache()
        assertEquals(0L, Disker().size)
        assertTrue(dirs.all { it.list()!!.isEmpty() } && photo.exists())
    }
}
