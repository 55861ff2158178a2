/*
 * Bundles seven lists, each independently nullable, so callers must check every one before
 * iterating it.
 */
package com.zalnevia.parents.model

data class HomeData(
        val stasks: List<STask>?,
        val attendances: List<Attendance>?,
        val exams: List<Exam>?,
        val scores: List<SScore>?,
        val messages: List<Message>?,
        val banners: List<Banner>?,
        val counts: List<Count>?)
