/*
 * Wraps one portrait string as a single-field data class.
 */
package com.zalnevia.parents.model

data class Portrait(val portrait: String)
