/*
 * Collects a task answer from a text field, photos chosen with Matisse and recordings made in
 * VoiceRecordDialog. Photo paths are kept in imageAdapter and recordings in voiceAdapter. One
 * MediaPlayer, created on the first play, is reset between recordings and released in onDestroy;
 * the isPlaying flags show which recording it plays. Submitting starts every file upload at once
 * and puts each returned key at its file's index. Only when the last upload lands does it build
 * the TContent list into a LocalTask, whose JSON goes to ParentsApi.submit.
 */
package com.zalnevia.parents.ui.task

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalnevia.core.components.TextListener
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.db.entity.LocalTask
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.model.TContent
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.CommonManager
import com.zalnevia.parents.ui.common.ImageAdapter
import com.zalnevia.parents.ui.dialog.VoiceRecordDialog
import com.zalnevia.widget.matisse.Matisse
import com.zalnevia.widget.matisse.MimeType
import com.zalnevia.widget.matisse.engine.impl.GlideEngine
import com.zalnevia.widget.matisse.internal.entity.CaptureStrategy
import com.zalnevia.widget.preview.PreviewActivity
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.toast.XToast

/**
 * 提交作业: text, photos and voice recordings; the files are uploaded first, then the task is
 * submitted with its TContent list as JSON.
 */
class TaskSubmitActivity : BaseActivity() {

    companion object {
        const val REQUEST_CODE_CHOOSE = 100
        /**
         * Caps the total number of photos across repeated picks, not the number per pick.
         */
        const val MAX_IMAGES = 9
    }

    private val etContent: EditText by lazy { findViewById<EditText>(R.id.task_submit_et_content) }  // 作业文字
    private val tvTextCount: TextView by lazy { findViewById<TextView>(R.id.task_submit_tv_count) }  // 已输入的字数
    private val rvImages: RecyclerView by lazy { findViewById<RecyclerView>(R.id.task_submit_rv_images) }  // 图片
    private val rvVoices: RecyclerView by lazy { findViewById<RecyclerView>(R.id.task_submit_rv_voices) }  // 语音
    private val imageAdapter = ImageAdapter()

    /**
     * Each row's holder reports the clicked view: the delete area removes the recording, and any
     * other view toggles its playback.
     */
    private val voiceAdapter by lazy {
        DefaultRecyclerAdapter<VoiceRecord>({ inflater, parent, _ ->
            val view = inflater.inflate(R.layout.item_task_submit_voice, parent, false)
            VoiceViewHolder(view) { v, position ->
                if (v.id == R.id.fl_delete) {
                    deleteVoice(position)
                } else {
                    toggleVoice(position)
                }
            }
        })
    }

    /**
     * Plays one recording at a time; created on the first play.
     */
    private var player: MediaPlayer? = null

    /**
     * The student task's id, as TaskCompleteActivity passes it.
     */
    private val taskId: String by lazy { intent.extras!!.getString(TaskCompleteActivity.EXTRA_TASK_ID)!! }

    override fun getLayoutId(): Int = R.layout.activity_task_submit

    override fun onInitView() {
        super.onInitView()
        titleLayout?.apply {
            setTitle("提交作业")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
            setMenu("提交")
            setOnMenuClickListener { submit() }
        }

        // Counts characters as they are typed; for example, 12 characters show "12/500".
        etContent.addTextChangedListener(TextListener({ tvTextCount.text = "${it!!.length}/500" }))

        // 0 is the photo entry, 1 the voice entry.
        TypeViewHolder(findViewById<View>(R.id.task_submit_type)) {
            if (it == 0) choosePhotos() else recordVoice()
        }

        // Holders take the listener when they are created, so it is set before any image is added.
        imageAdapter.listener = { v, position ->
            if (v.id == R.id.iv_delete) {
                imageAdapter.removeAt(position)
            } else {
                // The preview gets a copy of the current paths, so deleting photos here later does
                // not change the list it was opened with.
                PreviewActivity.start(this, ArrayList(imageAdapter.data), position)
            }
        }
        rvImages.adapter = imageAdapter
        rvImages.layoutManager = GridLayoutManager(this, 4)

        rvVoices.adapter = voiceAdapter
        rvVoices.layoutManager = LinearLayoutManager(this)
    }

    private fun choosePhotos() {
        // With 6 photos added, left is 3 and Matisse allows 3 more; at 9 photos the picker does
        // not open.
        val left = MAX_IMAGES - imageAdapter.data.size
        if (left <= 0) {
            XToast.danger(this, "最多添加${MAX_IMAGES}张图片", R.mipmap.common_hint_exclamation_mark)
            return
        }
        // Camera capture writes through this FileProvider authority, which has to match a provider
        // the app declares. The picked paths return to onActivityResult under REQUEST_CODE_CHOOSE.
        Matisse.from(this)
                .choose(MimeType.ofImage(), true)
                .countable(true)
                .maxSelectable(left)
                .capture(true)
                .captureStrategy(CaptureStrategy(true, "com.zalnevia.parents.fileprovider"))
                .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .imageEngine(GlideEngine())
                .forResult(REQUEST_CODE_CHOOSE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            // New paths are appended after the existing ones, so the upload order follows the
            // order on screen.
            imageAdapter.addAll(Matisse.obtainPathResult(data!!))
        }
    }

    private fun recordVoice() {
        // Playback stops first, so no recording plays while a new one is made.
        stopVoice()
        val dialog = VoiceRecordDialog.newInstance()
        dialog.isBottomDialog(true)
        // The dialog returns the file path and its length, and the length later becomes the voice
        // item's third TContent value.
        dialog.onRecordFinishListener = { d, path, length ->
            d.dismiss()
            voiceAdapter.add(VoiceRecord(path, length))
        }
        dialog.show(supportFragmentManager, "voice")
    }

    /**
     * Tapping the recording that plays stops it; tapping another stops the one playing and starts it.
     */
    private fun toggleVoice(position: Int) {
        val record = voiceAdapter.data[position]
        // The flag is read before stopVoice clears every flag. Otherwise a tap on the playing
        // recording would start it again instead of stopping it.
        val isPlaying = record.isPlaying
        stopVoice()
        if (!isPlaying) {
            // The player is made once and reused. Its completion listener resets it and clears the
            // flags, so the row stops showing as playing.
            val p = player ?: MediaPlayer().also {
                it.setOnCompletionListener { stopVoice() }
                player = it
            }
            try {
                // setDataSource needs the player in its idle state, and the reset in stopVoice
                // just before puts it there.
                p.setDataSource(record.path)
                // Playback starts only when the asynchronous prepare finishes, but isPlaying is
                // set at once so the row updates right away.
                p.setOnPreparedListener { it.start() }
                p.prepareAsync()
                record.isPlaying = true
            } catch (e: Exception) {
                // Resetting after a failed setDataSource or prepare returns the player to idle for
                // the next tap; the record's isPlaying stays false.
                p.reset()
                XToast.danger(this, "播放失败", R.mipmap.common_hint_exclamation_mark)
            }
            voiceAdapter.notifyDataSetChanged()
        }
    }

    private fun stopVoice() {
        // The player is reset, not released, so the same one serves the next play.
        player?.reset()
        voiceAdapter.data.forEach { it.isPlaying = false }
        voiceAdapter.notifyDataSetChanged()
    }

    private fun deleteVoice(position: Int) {
        // A playing recording is stopped first, so the player never keeps playing a file whose row
        // is gone.
        if (voiceAdapter.data[position].isPlaying) {
            stopVoice()
        }
        voiceAdapter.removeAt(position)
    }

    private fun submit() {
        val text = etContent.text.toString()
        val images = ArrayList(imageAdapter.data)
        val voices = ArrayList(voiceAdapter.data)
        if (text.isBlank() && images.isEmpty() && voices.isEmpty()) {
            XToast.danger(this@TaskSubmitActivity, "作业内容不能为空")
            return
        }
        stopVoice()
        loading.show("提交中...")

        // Photos first, then voices; each key lands at its file's index, so the order stays as shown.
        val paths = images + voices.map { it.path }
        // Each slot stays null until its file's upload returns. With 2 photos and 1 recording,
        // paths has 3 entries, and the recording's key goes to keys[2], which is read back as
        // keys[images.size + 0].
        val keys = arrayOfNulls<String>(paths.size)
        // All upload callbacks share these two: uploaded counts successes, and failed lets only
        // the first error show.
        var uploaded = 0
        var failed = false
        // Builds the text first, then the photos, then the recordings with their lengths. The
        // keys[...]!! reads hold because build runs only after every upload succeeded, or when
        // there are no files.
        val build = {
            val contents = ArrayList<TContent>()
            if (text.isNotBlank()) {
                contents.add(TContent(text, "text"))
            }
            images.indices.forEach { contents.add(TContent(keys[it]!!, "image")) }
            voices.forEachIndexed { i, voice -> contents.add(TContent(keys[images.size + i]!!, "voice", voice.length)) }
            val localTask = LocalTask(null, taskId, null)
            localTask.setContents(contents)
            submitContents(localTask)
        }
        // With no files to upload, the contents are built and submitted at once.
        if (paths.isEmpty()) {
            build()
            return
        }
        paths.forEachIndexed { i, path ->
            val mime = if (i < images.size) "image" else "voice"
            // All uploads start together and can finish in any order, so each key is stored by
            // index rather than appended.
            CommonManager.uploadFile(path, "task", mime).then {
                keys[i] = it.key
                uploaded++
                // 全部文件上传成功之后才提交
                if (uploaded == paths.size) {
                    build()
                }
            }.catch { _, s ->
                // One failed upload stops the submission; its message is shown once.
                if (!failed) {
                    failed = true
                    XToast.danger(this@TaskSubmitActivity, s, R.mipmap.common_hint_exclamation_mark)
                    // After a failure, uploaded can never reach paths.size, so build never runs;
                    // the loading dialog is dismissed here, once.
                    loading.dismiss()
                }
            }
        }
    }

    private fun submitContents(localTask: LocalTask) {
        val call = RetrofitClient.getApi(ParentsApi::class.java).submit(localTask.getTaskId(), localTask.getContent())
        KromiseCall(call)
                .then {
                    XToast.success(this@TaskSubmitActivity, "作业已提交", R.mipmap.common_hint_icon_tick)
                    MsgWhat.post(MsgWhat.MSG_TASK_SUBMIT)
                    finish()
                }
                .catch { _, s -> XToast.danger(this@TaskSubmitActivity, s, R.mipmap.common_hint_exclamation_mark) }
                .finally { loading.dismiss() }
    }

    override fun onDestroy() {
        // Releasing frees the player's resources, which the reset in stopVoice does not.
        player?.release()
        player = null
        super.onDestroy()
    }
}
