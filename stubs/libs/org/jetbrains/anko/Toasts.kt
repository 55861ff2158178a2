// Stand-in for the Anko library (org.jetbrains.anko): the toast helper.
package org.jetbrains.anko

import android.content.Context
import android.widget.Toast

/** Shows [text] in a short Toast. */
fun Context.toast(text: CharSequence): Toast = Toast.makeText(this, text, Toast.LENGTH_SHORT).apply { show() }
