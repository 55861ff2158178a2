// Stand-in for the maker's core library (com.zalnevia.core): FileIntent, an Intent that opens a file in a viewer.
package com.zalnevia.core.utils

import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.File

/** ACTION_VIEW of [file] with the MIME type of its extension, for startActivity. */
class FileIntent(file: File) : Intent(ACTION_VIEW) {
    init {
        setDataAndType(Uri.fromFile(file), mimeType(file))
        addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_GRANT_READ_URI_PERMISSION)
    }
}

private val OFFICE_TYPES = mapOf(
    "doc" to "application/msword",
    "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
    "pdf" to "application/pdf"
)

// The MIME type of the file's extension, any type when unknown; task documents are known without the system's table.
internal fun mimeType(file: File): String {
    val ext = file.extension.lowercase()
    return OFFICE_TYPES[ext] ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: "*/*"
}
