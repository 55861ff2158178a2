package com.zalnevia.parents.app

import java.util.concurrent.Executors

/**
 * Runs blocks off the main thread, one after another.
 */
object BackThread {

    private val executor = Executors.newSingleThreadExecutor()

    fun post(block: () -> Unit) {
        executor.execute(block)
    }
}
