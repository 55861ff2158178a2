/*
 * Carries a banner's cover, descri text and optional url.
 */
package com.zalnevia.parents.model

data class Banner(
    val cover: String,
    val descri: String,
    val url: String?
)
