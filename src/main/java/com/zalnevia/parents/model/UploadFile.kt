package com.zalnevia.parents.model

/**
 * The server's key of an uploaded file.
 */
data class UploadFile(val key: String)
