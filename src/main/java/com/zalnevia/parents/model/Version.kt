package com.zalnevia.parents.model

/**
 * Answer of the upgrade check: url is the download address of the new version.
 */
data class Version(val isNewVersion: Boolean,
                   val url: String,
                   val content: String,
                   val isMandatory: Boolean)
