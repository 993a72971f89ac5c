/*
 * Lets an activity attach one click lambda to several views, given as an array or as varargs.
 * @JvmName keeps the two overloads apart for Java, where both would otherwise compile to the same
 * View[] signature.
 */
package com.priralio.tanshu.util.extension

import android.app.Activity
import android.view.View

/**
 * 多个 View 共用一个点击监听，按 id 区分
 */
fun Activity.registerOnClickListener(views: Array<View>, listener: (View) -> Unit) {
    views.forEach { it.setOnClickListener(listener) }
}

@JvmName("registerOnClickListenerVararg")
fun Activity.registerOnClickListener(vararg views: View, listener: (View) -> Unit) {
    views.forEach { it.setOnClickListener(listener) }
}
