/*
 * Models one task as an immutable data class holding its timing, subject, class, teacher, content
 * and count lists, plus two derived properties. subjectIcon turns the nullable subject text into a
 * mipmap resource id, and isOnline turns the online string into a Boolean; both are recomputed
 * from the stored fields on every read.
 */
package com.zalnevia.parents.model

import com.zalnevia.parents.R

data class Task(val taskId: String,
                val name: String?,
                val time: Long,
                val deadline: Long,
                val subjectId: String?,
                val subject: String?,
                val classes: String?,
                val correct: String,
                val score: Int,
                val online: String = "no",
                val clazz: Class,
                val teacher: User,
                val contents: List<TContent>,
                val counts: List<TCount>) {

    // Picks the subject icon from the subject name, falling back to the generic icon
    val subjectIcon: Int get() {
        // Default result, kept when subject is null or when it matches none of the checks below.
        var subjectIcon = R.mipmap.common_hone_icon_subject_big10
        if (subject != null) {
            // Checks run from top to bottom and the first match wins, so a subject that fits two
            // checks gets the earlier icon; all but one test only the leading character.
            if (subject.startsWith("语")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big01
            } else if (subject.startsWith("政")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big02
            } else if (subject.startsWith("数")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big03
            } else if (subject.startsWith("历")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big04
            } else if (subject.startsWith("英")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big05
            } else if (subject.startsWith("体")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big06
            } else if (subject.startsWith("物")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big07
            } else if (subject.startsWith("劳")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big08
            } else if (subject.startsWith("地")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big09
            } else if (subject.startsWith("生")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big11
            } else if (subject.startsWith("美")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big12
            } else if (subject.contains("德")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big13
            } else if (subject.startsWith("法")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big14
            } else if (subject.startsWith("科")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big15
            } else if (subject.startsWith("化")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big16
            } else if (subject.startsWith("健")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big17
            } else if (subject.startsWith("音")) {
                subjectIcon = R.mipmap.common_hone_icon_subject_big18
            }
        }
        return subjectIcon
    }

    val isOnline: Boolean get() {
        // This is an exact, case-sensitive comparison: only "yes" gives true, while the default
        // "no", "YES" or any other value gives false.
        return online == "yes"
    }

}
