/*
 * Tests TaskSubmitActivity against the AppTestBase server, checking results by reading the
 * server's stored student task afterwards. The first test fills in text, a picked photo and a
 * recorded voice through VoiceRecordDialog, plays the voice back, submits, and checks what the
 * server stored. The second checks that an empty submission is refused locally, leaving the record
 * untouched, and that the server refuses a completed task.
 */
package com.zalnevia.parents.ui.task

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.R
import com.zalnevia.parents.ui.dialog.VoiceRecordDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

class TaskSubmitActivityTest : AppTestBase() {

    /**
     * The screen takes the st id under TaskCompleteActivity's EXTRA_TASK_ID key.
     */
    private fun submitScreen(sTaskId: String): TaskSubmitActivity {
        login()
        return open(TaskSubmitActivity::class.java,
                Intent(app, TaskSubmitActivity::class.java).putExtra(TaskCompleteActivity.EXTRA_TASK_ID, sTaskId))
    }

    private fun stask(id: String) = server.state().getAsJsonArray("stasks").map { it as JsonObject }.first { it["taskId"].asString == id }

    @Test
    fun textPhotoAndVoiceAreUploadedThenSubmitted() {
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players.add(shadow) }
        val activity = submitScreen("st1")
        activity.findViewById<EditText>(R.id.task_submit_et_content).setText("已背诵")
        // The counter shows characters typed out of 500; 已背诵 is 3.
        assertEquals("3/500", activity.text(R.id.task_submit_tv_count))

        activity.click(R.id.fl_photo)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The pick result is fed back as a file URI to a copy of the server's PNG, which adds one
        // image row.
        val photo = File(app.cacheDir, "photo.png").apply { writeBytes(server.file("task-k1.png")) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.task_submit_rv_images).adapter!!.itemCount)

        activity.click(R.id.fl_voice)
        // Runs the pending main-looper work so the voice dialog fragment is attached before it is
        // looked up.
        idleFor(0)
        val dialog = activity.supportFragmentManager.findFragmentByTag("voice") as VoiceRecordDialog
        dialog.view!!.findViewById<View>(R.id.iv_record_state).performClick()
        // The shadow recorder writes nothing itself, so a real WAV is put at its output path; 2 s
        // of idling then shows as 0:02.
        File(shadowOf(dialog.recorder).outputPath).writeBytes(server.file("task-k1.wav"))
        idleFor(2)
        dialog.view!!.findViewById<View>(R.id.iv_record_state).performClick()
        val voices = activity.findViewById<RecyclerView>(R.id.task_submit_rv_voices)
        assertEquals(listOf("语音", "0:02", "删除"), texts(voices.row(0)))
        voices.row(0).performClick()
        idleFor(1)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)

        // Submit uploads the image and voice before posting the task, and the screen finishes once
        // the server accepts it.
        activity.tapMenu("提交")
        idleUntil { activity.isFinishing }
        assertEquals("作业已提交", lastToast())
        val st1 = stask("st1")
        assertEquals("modify", st1["status"].asString)
        val contents = st1.getAsJsonArray("contents").map { it as JsonObject }
        assertEquals(listOf("text", "image", "voice"), contents.map { it["type"].asString })
        assertEquals("已背诵", contents[0]["content"].asString)
        // The stored image content is a /files/ path, and the file behind it has the local photo's
        // size.
        assertEquals(photo.length().toInt(), server.file(contents[1]["content"].asString.removePrefix("/files/")).size)
        assertEquals(2, contents[2]["duration"].asInt)
    }

    @Test
    fun emptySubmissionAndCompletedTaskAreRefused() {
        val empty = submitScreen("st1")
        // The record is snapshotted as JSON text, so equality afterwards shows nothing reached the
        // server.
        val before = stask("st1").toString()
        empty.tapMenu("提交")
        assertEquals("作业内容不能为空", lastToast())
        assertFalse(empty.isFinishing)
        assertEquals(before, stask("st1").toString())

        val done = submitScreen("st3")
        done.findViewById<EditText>(R.id.task_submit_et_content).setText("再交一次")
        done.tapMenu("提交")
        // The empty check toasts synchronously; the completed task's refusal arrives from the
        // server, so the test waits for the toast to change.
        idleUntil { lastToast() != "作业内容不能为空" }
        assertEquals("作业已完成，不能再提交", lastToast())
        assertFalse(done.isFinishing)
        assertEquals("complete", stask("st3")["status"].asString)
    }
}
