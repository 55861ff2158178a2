/*
 * Maps database entities to model objects and back with convert extensions. Reading a DBUser uses
 * nested entities that are already attached first, and otherwise loads each one by its stored id
 * through the shared DAO session. Writing passes optional ids down to the nested entities.
 */
package com.zalnevia.parents.model

import com.zalnevia.parents.app.data.DaoHelper
import com.zalnevia.parents.db.DBParentDao
import com.zalnevia.parents.db.DBStudentDao
import com.zalnevia.parents.db.DBUSetDao
import com.zalnevia.parents.db.entity.DBParent
import com.zalnevia.parents.db.entity.DBStudent
import com.zalnevia.parents.db.entity.DBUSet
import com.zalnevia.parents.db.entity.DBUser

/**
 * The seventh User argument is always null, and each relation touches the database only when its
 * attached object is null.
 */
fun DBUser.convert(): User {
    return User(
        userId, name,
        portrait, type, token, integral, null,
        parent?.convert() ?: if (parentId == null) {
            null
        } else {
            DaoHelper.getSession().dbParentDao.queryBuilder().where(
                DBParentDao.Properties.Id.eq(parentId)).build().unique().convert()
        },
        student?.convert() ?: if (studentId == null) {
            null
        } else {
            DaoHelper.getSession().dbStudentDao.queryBuilder().where(
                DBStudentDao.Properties.Id.eq(studentId)).build().unique().convert()
        },
        uset?.convert() ?: (if (usetId == null) {
            // With no usetId, the elvis below supplies a USet with all three settings set to
            // "yes".
            null
        } else {
            DaoHelper.getSession().dbUSetDao.queryBuilder().where(
                DBUSetDao.Properties.Id.eq(usetId)).build().unique().convert()
        }) ?: USet("yes","yes","yes")
    )
}

/**
 * Each id is written both as a foreign-key column on DBUser and as the primary key of the matching
 * nested entity.
 */
fun User.convert(id: Long? = null, parentId: Long? = null, studentId: Long? = null,
                 usetId: Long? = null): DBUser {
    return DBUser(id, userId, name, portrait, type, token, integral, parentId, studentId, usetId).apply {
        student = this@convert.student?.convert(studentId)
        parent = this@convert.parents?.convert(parentId)
        uset = this@convert.set?.convert(usetId)
    }
   }

fun DBParent.convert() = Parents(
    students?.map {
        it.convert()
    } ?: listOf()
)

fun Parents.convert(id: Long? = null) : DBParent = DBParent(id).apply {
    students = this@convert.students.map {
        it.convert()
    }

}

/**
 * The last Student field starts as a new empty mutable list, since DBStudent stores no such list.
 */
fun DBStudent.convert() = Student(no, relationship, parentsId, expire, mutableListOf())
fun Student.convert(id: Long? = null): DBStudent = DBStudent(id, no, relationship, parentsId, expire)
fun DBUSet.convert(): USet = USet(attendance, task, message)

fun USet.convert(id: Long? = null): DBUSet = DBUSet(id, attendance, task, message)
