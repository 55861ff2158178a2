package com.zalnevia.parents.db.entity

import com.google.gson.Gson
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.model.TContent
import org.junit.Assert.assertEquals
import org.junit.Test

class LocalTaskTest : AppTestBase() {

    // Job 21: the TContent list and its JSON describe the same items, whichever side was set last.
    @Test
    fun listAndJsonStayInStep() {
        val list = listOf(TContent("背诵", "text"), TContent("u1.png", "image"), TContent("u2.wav", "voice", 3))
        val task = LocalTask(null, "st1", null)
        assertEquals(listOf<TContent>(), task.getContents())
        task.setContents(list)
        assertEquals(list, LocalTask(null, "st1", task.getContent()).getContents())
        task.setContent(Gson().toJson(list.take(1)))
        assertEquals(list.take(1), task.getContents())
    }
}
