/*
 * Holds one home-screen function entry: an icon resource, a label, and a mutable badge count.
 */
package com.zalnevia.parents.ui.home

data class Func(val icon:Int,val name:String,var count:Int=0)
