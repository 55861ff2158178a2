/*
 * Holds a teacher's two role flags with their subjects, classes and optional grades.
 */
package com.zalnevia.parents.model

data class Teacher(val director:Boolean,
                   val registrar:Boolean,
                   val subjects:List<Subject>,
                   val clazzs:List<Class>,
                   val grades:List<Grade>?)
