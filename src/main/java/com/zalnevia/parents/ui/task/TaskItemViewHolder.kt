/*
 * Shows one piece of task content as text, an image or a voice clip with its length, switching
 * which of the three views is visible. bind records the row's position so that a tap passes that
 * position and this holder to the listener given at construction. The caller can then start or
 * stop this holder's loading indicator through startAnimator and stopAnimator.
 */
package com.zalnevia.parents.ui.task

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevia.core.loader.GlideApp
import com.zalnevia.parents.R
import com.zalnevia.parents.model.TContent
import com.zalnevia.widget.indicator.LoadingIndicatorView
import com.zalnevia.widget.refresh.DataViewHolder

class TaskItemViewHolder(itemView: View, private val listener: ((Int, TaskItemViewHolder) -> Unit)) : DataViewHolder<TContent>(itemView) {

    override fun onClick(v: View?) = listener.invoke(index,this)

    private val tvTaskText by lazy { itemView.findViewById<TextView>(R.id.tv_task_text) }

    private val ivTaskImage by lazy { itemView.findViewById<ImageView>(R.id.iv_task_image) }

    private val llTaskVoice by lazy { itemView.findViewById<LinearLayout>(R.id.ll_task_voice) }

    private val tvVoiceLength by lazy { itemView.findViewById<TextView>(R.id.tv_voice_length) }

    private val indicator by lazy { itemView.findViewById<LoadingIndicatorView>(R.id.liv_indicator) }

    /**
     * Holds -1 until the first bind, so a tap before binding reports -1.
     */
    private var index: Int = -1

    init {
        // The indicator starts out stopped, and this holder is the click listener for the whole
        // row, so onClick forwards the bound position.
        indicator.stopAnimation()
        itemView.setOnClickListener(this)
    }

    fun stopAnimator() = indicator.stopAnimation()

    fun startAnimator() = indicator.startAnimation()

    override fun bind(data: TContent, position: Int) {
        this.index = position

        // The checks run in the order text, image, voice. Content that matches none of them leaves
        // the views as the previous binding set them.
        if (data.isText) {
            tvTaskText.visibility = View.VISIBLE
            tvTaskText.text = data.content
            // Hidden views are made INVISIBLE, not GONE, so they still take up their space in the
            // layout.
            ivTaskImage.visibility = View.INVISIBLE
            indicator.stopAnimation()
            llTaskVoice.visibility = View.INVISIBLE
        }else if(data.isImage){
            tvTaskText.visibility = View.INVISIBLE
            ivTaskImage.visibility = View.VISIBLE
            GlideApp.with(ivTaskImage.context)
                    .load(data.content)
                    .placeholder(R.mipmap.common_loding_bg)
                    .error(R.mipmap.common_loding_bg)
                    .into(ivTaskImage)
            indicator.stopAnimation()
            llTaskVoice.visibility = View.INVISIBLE
        }else if(data.isVoice){
            tvTaskText.visibility = View.INVISIBLE
            ivTaskImage.visibility = View.INVISIBLE
            // The indicator state is set again from isPlaying on every bind, so a recycled row
            // does not keep animating from an earlier clip.
            if (data.isPlaying) {
                indicator.startAnimation()
            } else {
                indicator.stopAnimation()
            }
            llTaskVoice.visibility = View.VISIBLE
            // duration in seconds, shown as minutes′seconds″
            val minutes = data.duration/60
            val seconds = data.duration%60
            // A part is left out when it is zero: 75 gives 1′15″, 60 gives 1′, 5 gives 5″, and 0
            // gives empty text.
            val minuteText = if(minutes>0) "$minutes′" else ""
            val secondText = if(seconds>0) "$seconds″" else ""
            tvVoiceLength.text = "$minuteText$secondText"
        }
    }
}
