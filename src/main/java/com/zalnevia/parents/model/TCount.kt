/*
 * Pairs a status string with an Int count in a data class, so two instances are equal when both
 * fields match.
 */
package com.zalnevia.parents.model

data class TCount(val status: String, val count: Int)
