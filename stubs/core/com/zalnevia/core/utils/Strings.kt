// Stand-in for the maker's core library (com.zalnevia.core): isNull, the empty-text test.
package com.zalnevia.core.utils

/** True for null and for "". */
fun String?.isNull(): Boolean = this == null || this.isEmpty()
