/*
 * Records microphone audio to an AMR file when the round button is tapped, and stops on a second
 * tap or after six minutes. A Handler tick calls recordTime once a second, which updates the
 * elapsed time and, in the last ten seconds, shows a countdown popup. status is 1 only between a
 * successful start and a stop. Either stop path releases the recorder, clears the popup and passes
 * the dialog, the file path and the length in seconds to onRecordFinishListener.
 */
package com.zalnevia.parents.ui.dialog

import android.app.Dialog
import android.media.MediaRecorder
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.zalnevia.parents.R
import com.zalnevia.widget.indicator.LoadingIndicatorView
import com.zalnevia.widget.toast.XToast

import java.io.File

/**
 * 语音录制
 */
class VoiceRecordDialog : BaseCommonDialog() {

    /**
     * 0 means idle and 1 means recording; the button taps and the tick loop both branch on it.
     */
    var status = 0 //开始 结束

    private lateinit var tvCount: TextView


    var isShowCounter = false

    private lateinit var rootView: View

    private lateinit var tvVoiceRecordState: TextView

    var onRecordFinishListener: ((Dialog, path: String, timeLength: Int) -> Unit)? = null
    /**
     * Tick count, reset on each start; the first tick comes 1 ms after start, so it reads 1 almost
     * at once.
     */
    var length = 0

    var recorder: MediaRecorder? = null

    private var path: String? = null
    /**
     * Message what 1 is the one-second tick; returning true marks every message as handled.
     */
    private val handler = Handler {
        if (it.what == 1) {
            recordTime()
        }
        true
    }

    private val totalLength = 6 * 60//总长度6分钟
    /**
     * The countdown starts at 350 seconds, leaving ten.
     */
    private val countdownLength = totalLength - 10 //倒计时长度10秒

    override fun getLayoutId(): Int {
        return R.layout.dialog_voice_record
    }


    override fun onBindView(root: View) {
        super.onBindView(root)
        this.rootView = root
        tvVoiceRecordState = root.findViewById(R.id.tv_record_state)

        val ivVoiceRecordState = root.findViewById<ImageView>(R.id.iv_record_state)
        val livLeft = root.findViewById<LoadingIndicatorView>(R.id.liv_left)
        val livRight = root.findViewById<LoadingIndicatorView>(R.id.liv_right)


        livLeft.hide()
        livRight.hide()

        // The file path is made once per dialog instance, so a second recording in the same dialog
        // reuses that file.
        if (path == null) {
            path = createDir()
        }
        ivVoiceRecordState.setOnClickListener {
            if (status == 0) {
                start(path!!)
                livLeft.show()
                livRight.show()
                livLeft.startAnimation()
                livRight.startAnimation()
                ivVoiceRecordState.setImageResource(R.mipmap.home_icon_finish)
                tvVoiceRecordState.text = "0:00"
            } else {
                //结束录制
                recorder!!.stop()
                recorder!!.release()
                recorder = null
                handler.removeMessages(1)
                dismissPopup()
                status = 0
                onRecordFinishListener?.invoke(dialog!!, path!!, length)
            }
        }
    }

    private fun start(path: String) {
        // A failed start releases its recorder, so every start configures a new one.
        if (recorder == null) {
            recorder = MediaRecorder()
            recorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
            recorder!!.setOutputFile(path)
            recorder!!.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            recorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
        }
        try {
            recorder!!.prepare()
            recorder!!.start()
            length = 0
            handler.sendEmptyMessageDelayed(1, 1)
            status = 1
        } catch (e: Exception) {
            // status stays 0 on failure, so the next tap tries again with a new recorder.
            recorder!!.release()
            recorder = null
            if (activity != null) XToast.danger(activity!!, "初始化失败,请重试", R.mipmap.common_hint_exclamation_mark)
        }
    }

    private fun recordTime() {
        length++
        val second = length % 60
        val minute = (length - second) / 60
        tvVoiceRecordState.text = (minute.toString() + ":" + (if (second > 9) "" else "0") + second)

        if (length >= countdownLength) {
            // Only the first countdown tick creates the popup, and it must run before tvCount is
            // used, since showPopup is what assigns tvCount.
            if (!isShowCounter) {
                showPopup()
            }
            tvCount.text = ((totalLength - length).toString())
        }
        // At 360 the countdown shows 0 and recording ends here; the return skips rescheduling,
        // which ends the tick loop.
        if (length >= totalLength) {
            recorder!!.stop()
            recorder!!.release()
            recorder = null
            dismissPopup()
            status = 0
            onRecordFinishListener?.invoke(dialog!!, path!!, length)
            return
        }
        if (status == 1) {
            handler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    private fun createDir(): String {
        val dir = File(Environment.getExternalStorageDirectory().path + File.separator + "feige/voices")
        if (!dir.exists()) dir.mkdirs()
        // The file name is the current time in milliseconds with an .amr suffix, under
        // feige/voices on external storage.
        return dir.absolutePath + File.separator + System.currentTimeMillis() + ".amr"
    }

    private var popupWindow: PopupWindow? = null

    private fun dismissPopup() {
        popupWindow?.dismiss()
        popupWindow = null
        isShowCounter = false
    }

    private fun showPopup() {
        val view = LayoutInflater.from(activity!!).inflate(R.layout.popup_counter, null)
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        // Centred over the dialog's root view and shifted 200 pixels up.
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, -200)
        tvCount = view.findViewById(R.id.tv_countdown_second)
        this.popupWindow = popupWindow
        isShowCounter = true
    }

    override fun onDestroy() {
        super.onDestroy()
        dismissPopup()
        // The recorder is released without stop, and pending ticks are removed so recordTime
        // cannot touch it afterwards.
        if (recorder != null) {
            recorder!!.release()
            recorder = null
            handler.removeMessages(1)
            status = 0
        }
    }

    companion object {
        fun newInstance(args: Bundle = Bundle()): VoiceRecordDialog {
            val dialog = VoiceRecordDialog()
            dialog.arguments = args
            return dialog
        }
    }

}
