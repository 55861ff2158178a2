// Stand-in for the maker's core library (com.zalnevia.core): TextListener, a TextWatcher for after-change only.
package com.zalnevia.core.components

import android.text.Editable
import android.text.TextWatcher

class TextListener(private val afterChanged: (Editable?) -> Unit) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) = afterChanged(s)
}
