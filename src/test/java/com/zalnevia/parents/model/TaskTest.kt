/*
 * Reads subjectIcon from a Task parsed from JSON that holds only a subject. The 18 names map to
 * big01 to big18 in order, and the mixed names map to 02, 12 and 13, with a null subject mapping
 * to 10.
 */
package com.zalnevia.parents.model

import com.google.gson.Gson
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import org.junit.Assert.assertEquals
import org.junit.Test

class TaskTest : AppTestBase() {

    private fun icon(subject: String?) = Gson().fromJson(Gson().toJson(mapOf("subject" to subject)), Task::class.java).subjectIcon

    @Test
    fun subjectIconByFirstMatchingRule() {
        val m = R.mipmap::class.java
        // Looks up the icon id by field name; for example, "01" reads
        // common_hone_icon_subject_big01.
        val big = { n: String -> m.getField("common_hone_icon_subject_big$n").getInt(null) }
        val subjects = listOf("语文", "政治", "数学", "历史", "英语", "体育", "物理", "劳动", "地理", "信息", "生物", "美术",
                "道德与法治", "法律", "科学", "化学", "健康", "音乐")
        assertEquals((1..18).map { big("%02d".format(it)) }, subjects.map { icon(it) })
        assertEquals(listOf(big("02"), big("12"), big("13"), big("10")), listOf("政治与道德", "美德", "法治与道德", null).map { icon(it) })
    }
}
