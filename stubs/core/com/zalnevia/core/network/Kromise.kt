// Stand-in for the maker's core library (com.zalnevia.core): Kromise, a chainable promise of one server answer.
package com.zalnevia.core.network

/**
 * A pending answer: [then] gets the data, [catch_] the code and message of a failure, [finally_] runs after
 * either. `catch` and `finally` are the same handlers under their plain names.
 */
interface Kromise<T> {

    fun then(success: (T) -> Unit): Kromise<T>

    fun catch_(failure: (Int, String) -> Unit): Kromise<T>

    fun finally_(f: () -> Unit)

    fun `catch`(failure: (Int, String) -> Unit): Kromise<T> = catch_(failure)

    fun `finally`(f: () -> Unit) = finally_(f)
}
