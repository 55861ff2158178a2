/*
 * Logs in, opens TaskDetailActivity for st1 and waits until TaskDetailLayout has children from the
 * server. It then checks that exactly three are built in order: text, an ImageView, and a voice
 * row whose visible texts are its label and the 2″ duration.
 */
package com.zalnevia.parents.ui.task

import android.content.Intent
import android.widget.ImageView
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.widget.TaskDetailLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TaskDetailActivityTest : AppTestBase() {

    @Test
    fun showsTheTasksTextImageAndVoice() {
        login()
        val activity = open(TaskDetailActivity::class.java,
                Intent(app, TaskDetailActivity::class.java).putExtra(TaskDetailActivity.EXTRA_S_TASK_ID, "st1"))
        val layout = activity.findViewById<TaskDetailLayout>(R.id.tdl_info)
        idleUntil { layout.childCount > 0 }
        assertEquals(3, layout.childCount)
        assertTrue(layout.getChildAt(1) is ImageView)
        assertEquals(listOf("背诵《春晓》并录音提交，注意停顿和语气。", "▶ 语音", "2″"), texts(layout))
    }
}
