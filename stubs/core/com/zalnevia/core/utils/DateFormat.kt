// Stand-in for the maker's core library (com.zalnevia.core): dateFormat, epoch milliseconds as local-time text.
package com.zalnevia.core.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** [time] (epoch ms) in local time by the SimpleDateFormat [pattern]. */
fun dateFormat(time: Long, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))

/** This time by [pattern]; with [todayAsTime] a time of today shows as "HH:mm" only. */
fun Long.dateFormat(pattern: String, todayAsTime: Boolean = false): String {
    val day = Calendar.getInstance().apply { timeInMillis = this@dateFormat }
    val now = Calendar.getInstance()
    val today = day.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
        day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
    return dateFormat(this, if (todayAsTime && today) "HH:mm" else pattern)
}
