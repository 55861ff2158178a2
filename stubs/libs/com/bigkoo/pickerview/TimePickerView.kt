// Stand-in for the Android-PickerView library (com.bigkoo.pickerview): TimePickerView, shown as the platform's date picker.
package com.bigkoo.pickerview

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import java.util.Calendar
import java.util.Date

/** Lets the user pick a day, starting at the Builder's date, and hands it to the listener. */
class TimePickerView private constructor(private val builder: Builder) {

    fun interface OnTimeSelectListener {
        fun onTimeSelect(date: Date, v: View?)
    }

    fun show() {
        val start = builder.date
        DatePickerDialog(builder.context, { _, year, month, day ->
            // The picked day at the start date's time of day.
            val picked = (start.clone() as Calendar).apply { set(year, month, day) }
            builder.listener.onTimeSelect(picked.time, null)
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH)).apply {
            show()
            builder.submitColor?.let { getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it) }
            builder.cancelColor?.let { getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(it) }
        }
    }

    /**
     * The columns, labels and title colour shape the library's own wheel view; the platform dialog that
     * stands in for it always shows year, month and day, so those settings only keep the chain.
     */
    @Suppress("UNUSED_PARAMETER")
    class Builder(internal val context: Context, internal val listener: OnTimeSelectListener) {
        internal var date: Calendar = Calendar.getInstance()
        internal var submitColor: Int? = null
        internal var cancelColor: Int? = null

        fun setType(type: BooleanArray) = this

        fun setLabel(year: String, month: String, day: String, hours: String, mins: String, seconds: String) = this

        fun isCenterLabel(center: Boolean) = this

        fun setDate(date: Calendar) = apply { this.date = date }

        fun setCancelColor(color: Int) = apply { cancelColor = color }

        fun setSubmitColor(color: Int) = apply { submitColor = color }

        fun setTitleColor(color: Int) = this

        fun setDecorView(decorView: ViewGroup?) = this

        fun build() = TimePickerView(this)
    }
}
