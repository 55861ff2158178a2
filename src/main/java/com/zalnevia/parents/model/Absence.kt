/*
 * Describes one absence with its time span, hours and note, and turns the attendance code into a
 * display label.
 */
package com.zalnevia.parents.model

data class Absence(
    val attendance: String,
    val beginTime: Long,
    val endTime: Long,
    val hour: Int,
    val descri: String
) {

    /**
     * Only the codes sick, leave, other and absenteeism get a label; any other code gets empty
     * text.
     */
    val attendanceText: String
        get() {
            if (attendance == "sick") {
                return "病假"
            } else if (attendance == "leave") {
                return "事假"
            } else if (attendance == "other") {
                return "其他"
            } else if (attendance == "absenteeism") {
                return "旷课"
            } else {
                return ""
            }
        }

}
