/*
 * Describes a subject by its id and name, together with an enter flag.
 */
package com.zalnevia.parents.model

data class Subject(val subjectId: String, val name: String, val enter: Boolean)
