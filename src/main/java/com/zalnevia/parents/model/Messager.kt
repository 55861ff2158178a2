/*
 * Holds a list of User values under the single field objects.
 */
package com.zalnevia.parents.model

data class Messager(val objects: List<User>)
