// Stand-in for the maker's widget library (com.zalnevia.widget): short toasts with an icon above
// the text, for success and for failure.
package com.zalnevia.widget.toast

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

object XToast {

    fun success(context: Context, text: String, icon: Int) {
        show(context, text, icon)
    }

    fun danger(context: Context, text: String, icon: Int = android.R.drawable.ic_dialog_alert) {
        show(context, text, icon)
    }

    private fun show(context: Context, text: String, icon: Int) {
        val density = context.resources.displayMetrics.density
        val padding = (16 * density).toInt()
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            background = GradientDrawable().apply {
                setColor(0xCC000000.toInt())
                cornerRadius = 8 * density
            }
        }
        val size = (32 * density).toInt()
        box.addView(ImageView(context).apply { setImageResource(icon) }, LinearLayout.LayoutParams(size, size))
        box.addView(TextView(context).apply {
            this.text = text
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(0, (8 * density).toInt(), 0, 0)
        })
        // makeText keeps the text readable from the toast; the view adds the icon.
        val toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        toast.view = box
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
