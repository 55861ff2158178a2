/*
 * Renders one piece of task content as a text, image or voice row, showing only the matching view
 * and hiding the others. bind stores the adapter position, and a row click passes it to the
 * listener together with this holder. The caller can then use startAnimator and stopAnimator to
 * drive the indicator while a voice clip plays. The indicator is stopped at construction and on
 * every text or image bind.
 */
package com.zalnevia.parents.ui.task

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevia.core.loader.GlideApp
import com.zalnevia.parents.R
import com.zalnevia.parents.model.STContent
import com.zalnevia.widget.indicator.LoadingIndicatorView
import com.zalnevia.widget.refresh.DataViewHolder

class STaskItemViewHolder(itemView: View, private val listener: (Int, STaskItemViewHolder) -> Unit) : DataViewHolder<STContent>(itemView) {

    private val tvTaskText: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_task_text) }
    private val ivTaskImage: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_task_image) }
    private val llTaskVoice: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.ll_task_voice) }
    private val tvVoiceLength: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_voice_length) }
    private val indicator: LoadingIndicatorView by lazy { itemView.findViewById<LoadingIndicatorView>(R.id.liv_indicator) }

    /**
     * Stays -1 until bind runs, so a click before the first bind reports -1 to the listener.
     */
    private var index = -1

    init {
        indicator.stopAnimation()
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        listener.invoke(index, this)
    }

    fun stopAnimator() {
        indicator.stopAnimation()
    }

    fun startAnimator() {
        indicator.startAnimation()
    }

    override fun bind(data: STContent, position: Int) {
        index = position
        // The checks run in the order text, image, voice; content that matches none leaves the
        // views as the previous bind set them.
        when {
            data.isText -> {
                tvTaskText.visibility = View.VISIBLE
                tvTaskText.text = data.content
                ivTaskImage.visibility = View.INVISIBLE
                indicator.stopAnimation()
                llTaskVoice.visibility = View.INVISIBLE
            }
            data.isImage -> {
                tvTaskText.visibility = View.INVISIBLE
                ivTaskImage.visibility = View.VISIBLE
                GlideApp.with(ivTaskImage.context)
                        .load(data.content)
                        .placeholder(R.mipmap.common_loding_bg)
                        .error(R.mipmap.common_loding_bg)
                        .into(ivTaskImage)
                indicator.stopAnimation()
                llTaskVoice.visibility = View.INVISIBLE
            }
            data.isVoice -> {
                tvTaskText.visibility = View.INVISIBLE
                ivTaskImage.visibility = View.INVISIBLE
                // The indicator follows isPlaying, so a recycled row shows the current play state
                // rather than the old one.
                if (data.isPlaying) indicator.startAnimation() else indicator.stopAnimation()
                llTaskVoice.visibility = View.VISIBLE
                // Durations of 59 or less give no minutes. For 75, minute is 1 and second is 15,
                // giving 1′15″; 60 gives 1′ alone, and 0 gives an empty label.
                val minute = if (data.duration > 59) data.duration / 60 else 0
                val second = data.duration % 60
                val minuteText = if (minute > 0) "$minute′" else ""
                val secondText = if (second > 0) "$second″" else ""
                tvVoiceLength.text = minuteText + secondText
            }
        }
    }
}
