/*
 * Binds one points record to a list row, showing a signed amount, a fixed label and the creation
 * time.
 */
package com.zalnevia.parents.ui.mine

import android.view.View
import android.widget.TextView

import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.model.Integral
import com.zalnevia.widget.refresh.DataViewHolder

class IntegralViewHolder(itemView: View) : DataViewHolder<Integral>(itemView) {
    private val tvIntegralOperation: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_integral_operation) }
    private val tvOperateDate: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_opetate_date) }
    private val tvIntegral: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_integral_amount) }

    override fun bind(data: Integral, position: Int) {
        // Any operate other than "add" shows a minus sign, so "add" with amount 5 shows "+5" and
        // any other value shows "-5".
        val operateString = if (data.operate == "add") "+" else "-"
        tvIntegral.text = "$operateString${data.amount}"
        // The enabled flag marks gains, so the layout can style gains and deductions differently.
        tvIntegral.isEnabled = data.operate == "add"
        // The label is the same for every record, whatever its operate value.
        tvIntegralOperation.text = "每日签到"
        tvOperateDate.text = data.createTime.dateFormat("yyyy/MM/dd HH:mm:ss")
    }

    /**
     * Row clicks have no effect.
     */
    override fun onClick(v: View?) {

    }
}
