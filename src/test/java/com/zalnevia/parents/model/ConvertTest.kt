/*
 * Round-trips the logged-in parent through the database. After the session's cache is cleared, the
 * stored rows must convert back to an equal user, whether the row is loaded by the DAO or rebuilt
 * from its ids alone.
 */
package com.zalnevia.parents.model

import com.zalnevia.parents.AppTestBase
import com.zalnevia.parents.app.data.DaoHelper
import com.zalnevia.parents.db.entity.DBUser
import com.zalnevia.parents.network.manager.UserManager
import org.junit.Assert.assertEquals
import org.junit.Test

class ConvertTest : AppTestBase() {

    /** Inserts the rows of [u] (its parent part with its students, its student part, its switches). */
    private fun store(u: DBUser, owner: Long? = null): Long {
        val session = DaoHelper.getSession()
        u.student?.let { session.dbStudentDao.insert(it); u.student = it }
        u.uset?.let { session.dbUSetDao.insert(it); u.uset = it }
        u.parent?.let { p -> session.dbParentDao.insert(p); u.parent = p; p.students.forEach { store(it, p.id) } }
        u.ownerParentId = owner
        return session.dbUserDao.insert(u)
    }

    // Job 21: the logged-in parent, with both children, back from its rows: loaded with the row, and by id alone.
    @Test
    fun userRoundTripsThroughTheDatabase() {
        login()
        val user = UserManager.user!!
        val session = DaoHelper.getSession()
        val id = store(user.convert())
        // Clearing the session drops its cached entities, so the load below reads the rows back
        // rather than the inserted objects.
        session.clear()
        val row = session.dbUserDao.load(id)
        assertEquals(listOf(3L, 1L, 2L, 3L), listOf(session.dbUserDao.count(), session.dbParentDao.count(),
                session.dbStudentDao.count(), session.dbUSetDao.count()))
        assertEquals(user, row.convert())
        val detached = DBUser(null, row.userId, row.name, row.portrait, row.type, row.token, row.integral,
                row.parentId, row.studentId, row.usetId)
        assertEquals(user, detached.convert())
        // The second child is rebuilt from its student id alone.
        val student = user.parents!!.students[1]
        assertEquals(student, DBUser(null, student.userId, student.name, student.portrait, student.type, null,
                student.integral, null, session.dbUserDao.loadAll().first { it.userId == student.userId }.studentId, null).convert())
    }
}
