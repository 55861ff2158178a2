// Stand-in for the maker's core library (com.zalnevia.core): EncryptUtils, MD5 digests as hex text.
package com.zalnevia.core.utils

import java.security.MessageDigest

object EncryptUtils {

    /** The MD5 of the UTF-8 bytes of [text] as 32 uppercase hex digits. */
    fun encryptMD5ToString(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02X".format(it.toInt() and 0xff) }
}
