/*
 * Declares a list source whose results, a List of T or an Int code with a message, are delivered
 * to registered callbacks.
 */
package com.zalnevia.parents.network

interface IListManager<out T> {
    fun refresh()
    fun load()
    fun success(success: (List<T>) -> Unit)
    fun failure(failure: (Int, String) -> Unit)
}
