/*
 * Drives TaskCompleteActivity against the AppTestBase test server and reads its RecyclerView as
 * flat lists of visible texts. Every test first calls detail, which logs in, opens the screen for
 * one student-task id and waits for rows to load. The first test checks the header, the submission
 * section, expanding the content and voice playback through ShadowMediaPlayer. The second checks
 * which sections, bar label and teacher comment appear for each status. The third checks that a
 * Word document is downloaded before the print chooser opens, and that preview then opens the
 * saved file.
 */
package com.zalnevia.parents.ui.task

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.JsonObject
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.ui.mine.VipServiceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.text.SimpleDateFormat
import java.util.Date

class TaskCompleteActivityTest : AppTestBase() {

    /**
     * Logs in first because the screen loads over the network, and returns only once the adapter
     * has more than one row, that is, the header plus loaded content.
     */
    private fun detail(sTaskId: String): Pair<TaskCompleteActivity, RecyclerView> {
        login()
        val activity = open(TaskCompleteActivity::class.java,
                Intent(app, TaskCompleteActivity::class.java).putExtra(TaskCompleteActivity.EXTRA_S_TASK_ID, sTaskId))
        val rv = activity.findViewById<RecyclerView>(R.id.rv_content)
        idleUntil { rv.adapter!!.itemCount > 1 }
        return activity to rv
    }

    /**
     * Visible texts of every adapter position, in position order; row lays the list out tall
     * enough for each holder to exist.
     */
    private fun RecyclerView.allTexts() = (0 until adapter!!.itemCount).flatMap { texts(row(it)) }

    @Test
    fun submittedTaskShowsItsPartsAndPlaysOneVoiceAtATime() {
        val players = ArrayList<ShadowMediaPlayer>()
        // Every created player reports 2000 ms, which the rows show as 2″; the create listener
        // records each player so the test can prove only one is ever made.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val (activity, rv) = detail("st5")
        // Expected times are formatted from the server's own record for k5 with the same pattern,
        // so the assertion follows whatever the stored timestamps and local zone are.
        val k5 = server.state().getAsJsonArray("tasks").map { it as JsonObject }.first { it["taskId"].asString == "k5" }
        val date = { key: String -> SimpleDateFormat("MM/dd HH:mm").format(Date(k5[key].asLong)) }
        assertEquals(listOf("刘敏", "英语", "Unit 3 单词朗读", "发布时间: ${date("time")}  截止时间: ${date("deadline")}", "展开内容"),
                rv.allTexts().take(5))
        assertEquals(listOf("张子轩的作业", "待批改"), rv.allTexts().drop(5).take(2))
        assertEquals(listOf("语音", "2″", "收起内容"), rv.allTexts().takeLast(3))

        // After the first click on row 2, row 1 holds the full description; the second click on
        // row 2 starts the task's voice, as the player state below shows.
        rv.row(2).performClick()
        assertEquals("朗读Unit 3全部单词并录音。", texts(rv.row(1))[0])
        rv.row(2).performClick()
        idleFor(1)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        assertEquals(DataSource.toDataSource(server.url() + "files/task-k5.wav"), players[0].dataSource)
        // Tapping the submission's voice reuses the one player: the task voice's flag clears and
        // the data source switches to the submission's file.
        rv.row(6).performClick()
        idleFor(1)
        assertFalse(activity.taskContents[1].isPlaying)
        assertTrue(activity.sTaskContents[0].isPlaying)
        assertEquals(DataSource.toDataSource(server.url() + "files/sub-st5.wav"), players[0].dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players[0].state)
        // After 3 s the 2 s clip has ended, so the playing flag is cleared again.
        idleFor(3)
        assertFalse(activity.sTaskContents[0].isPlaying)

        // A submission awaiting marking shows the resubmit bar, and tapping it here starts
        // VipServiceActivity.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_re_submit).visibility)
        assertEquals("重新提交", activity.text(R.id.tv_submit))
        activity.click(R.id.ll_re_submit)
        assertEquals(VipServiceActivity::class.java.name, nextStarted(activity))
    }

    @Test
    fun sectionsBarAndCommentFollowTheStatus() {
        // st1 has no submission yet, so after the four header texts come only the description and
        // its voice, and the bar reads 提交作业.
        val (open, openRv) = detail("st1")
        assertEquals(listOf("背诵《春晓》并录音提交，注意停顿和语气。", "语音", "2″", "收起内容"), openRv.allTexts().drop(4))
        assertEquals("提交作业", open.text(R.id.tv_submit))
        assertEquals(View.GONE, open.findViewById<View>(R.id.iv_resubmit).visibility)

        // st3 is complete: the offsets count visible texts, with the grade at index 6 and the
        // teacher comment last.
        val (done, doneRv) = detail("st3")
        val texts = doneRv.allTexts()
        assertEquals(listOf("展开内容", "张子涵的作业"), texts.drop(4).take(2))
        assertEquals("A", texts[6])
        assertEquals(listOf("展开内容", "老师点评"), texts.drop(8).take(2))
        assertEquals("语句通顺，想象丰富，继续加油！", texts.last())
        assertEquals(View.GONE, done.findViewById<View>(R.id.ll_re_submit).visibility)
    }

    @Test
    fun wordDocumentIsFetchedThenPrintedAndPreviewed() {
        // Registers an app that answers ACTION_SEND of msword, so a share chooser has a target.
        val send = Intent(Intent.ACTION_SEND).setType("application/msword")
        shadowOf(app.packageManager).addResolveInfoForIntent(send, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "print.app"; name = "Print" }
        })
        val (activity, rv) = detail("st7")
        assertEquals(listOf("作业文档", "打印作业", "预览文档"), texts(rv.row(2)))
        // The print tap before the file exists only toasts and starts the download; the first
        // activity started afterwards, once the download completes, is a chooser.
        rv.row(2).findViewById<View>(R.id.tv_print_task).performClick()
        assertEquals("文档载入中, 请稍候", lastToast())
        rv.row(2).findViewById<View>(R.id.tv_preview_task).performClick() // while it downloads
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The saved file keeps the URL's last segment as its name and has the server's full byte
        // count.
        val doc = activity.docFileDownload!!
        assertEquals("task-k7.doc", doc.name)
        assertEquals(server.file("task-k7.doc").size.toLong(), doc.length())

        // With the file on disk, preview opens it directly as ACTION_VIEW with its path and the
        // Word MIME type.
        rv.row(2).findViewById<View>(R.id.tv_preview_task).performClick()
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(doc.path, view.data!!.path)
        assertEquals("application/msword", view.type)
    }
}
