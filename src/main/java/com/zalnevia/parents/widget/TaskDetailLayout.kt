/*
 * Builds a vertical list of views from a task's content entries. setTask stores the task, clears
 * every child and appends one view per entry in list order, choosing text, image or voice by the
 * entry's flags. Text and voice rows are inflated from layouts, while images are built in code and
 * loaded asynchronously through GlideApp.
 */
package com.zalnevia.parents.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.parents.R
import com.zalnevia.parents.model.STask

class TaskDetailLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleRes: Int = 0) : LinearLayout(context, attrs, defStyleRes) {
    private var task: STask? = null

    init {
        orientation =  LinearLayout.VERTICAL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setTask(task: STask) {
        this.task = task
        // Clearing first means repeated setTask calls replace the old content instead of stacking
        // it below.
        removeAllViews()
        addChildView()
    }

    private fun addChildView() {
        // Relies on setTask having stored a task first; flags are checked text, image, voice in
        // that order, and entries matching none add no view.
        for (content in task!!.task.contents) {
            if (content.isText) {
                addTextView(content.content)
            } else if (content.isImage) {
                addImage(content.content)
            } else if (content.isVoice) {
                addVoice(content.content, content.duration)
            }
        }
    }

    private fun addTextView(text: String) {
        // Inflating with attachToRoot false gives the view layout params from this parent without
        // adding it, so addView below adds it exactly once.
        val textView = LayoutInflater.from(context).inflate(R.layout.item_task_text, this, false) as TextView
        textView.text = text
        addView(textView)
    }

    private fun addImage(url: String) {
        val imageView =  ImageView(context)
        imageView.layoutParams = generateDefaultLayoutParams()
        imageView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        imageView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        (imageView.layoutParams as LayoutParams).topMargin = (context.resources.displayMetrics.density * 16 + 0.5f).toInt()
        // The same drawable serves as placeholder while loading and as the fallback when loading
        // fails.
        GlideApp.with(imageView.context).load(url).placeholder(R.mipmap.common_me_icon_addphotos).error(R.mipmap.common_me_icon_addphotos).into(imageView)
        addView(imageView)
    }

    private fun addVoice(url: String, length: Int) {
        val root = LayoutInflater.from(context).inflate(R.layout.item_task_voice, this, false)
        val tvVoiceLength = root.findViewById<TextView>(R.id.tv_voice_length)
        // Splits the length into minutes and seconds; 125 gives 2 and 5, shown as "2′5″", 60 shows
        // "1′", and 0 leaves the text empty.
        var minute = 0
        if (length > 59) {
            minute = length / 60
        }
        val second = length % 60
        tvVoiceLength.text = (if (minute > 0) "$minute′" else "") + if (second > 0) "$second″" else ""
        addView(root)
    }
}
