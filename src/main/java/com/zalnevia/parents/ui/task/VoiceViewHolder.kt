/*
 * Shows one voice clip in a list row: its length as m:ss and a running indicator while it plays.
 * Taps on the row or on its delete area go to listener with the row's position.
 */
package com.zalnevia.parents.ui.task

import android.view.View
import android.widget.TextView
import com.zalnevia.parents.R
import com.zalnevia.widget.indicator.LoadingIndicatorView
import com.zalnevia.widget.refresh.DataViewHolder

class VoiceViewHolder(itemView: View, private val listener: (View, Int) -> Unit) :
    DataViewHolder<VoiceRecord>(itemView), View.OnClickListener {

    /**
     * Set by bind and passed to listener on each click; it stays 0 until the first bind.
     */
    private var index = 0
    private val tvLength: TextView = itemView.findViewById<TextView>(R.id.tv_voice_length)
    private val livIndicator: LoadingIndicatorView = itemView.findViewById<LoadingIndicatorView>(R.id.liv_indicator)

    init {
        itemView.setOnClickListener(this)
        // The row and the delete area share onClick, so the listener tells them apart by the View
        // it gets.
        itemView.findViewById<View>(R.id.fl_delete).setOnClickListener(this)
        livIndicator.stopAnimation()
    }

    override fun onClick(v: View?) {
        listener(v!!, index)
    }

    override fun bind(data: VoiceRecord, position: Int) {
        index = position
        val secondLength = data.length % 60
        // A length of 125 gives secondLength 5 and minuteLength 2, shown as 2:05.
        val minuteLength = (data.length - secondLength) / 60

        // Shown as m:ss
        tvLength.text = "$minuteLength:${if (secondLength > 9) "" else "0"}$secondLength"
        if (data.isPlaying) {
            livIndicator.startAnimation()
        } else {
            livIndicator.stopAnimation()
        }
    }
}
