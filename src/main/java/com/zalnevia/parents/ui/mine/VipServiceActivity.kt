/*
 * Shows the current student's membership status below a title bar whose back button closes the
 * screen. Views are looked up by id on first use. onInitData loads the avatar and name from
 * UserManager.currentStudent(). It then picks one of three status messages from the student's
 * expire timestamp, colours part of the message, and shows or hides the expiry tag image to match.
 */
package com.zalnevia.parents.ui.mine

import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.utils.dateFormat
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.widget.CircleImageView

class VipServiceActivity : BaseActivity() {
    /**
     * Each lazy lookup casts the found view, so it must first be read after the layout from
     * getLayoutId is in place.
     */
    private val civAvatar by lazy { findViewById(R.id.civ_avatar) as CircleImageView }
    private val ivExpireTag by lazy { findViewById(R.id.iv_expire_tag) as ImageView }
    private val tvUserName by lazy { findViewById(R.id.tv_user_name) as TextView }
    private val tvServiceInfo by lazy { findViewById(R.id.tv_service_info) as TextView }

    override fun onInitView() {
        super.onInitView()
        titleLayout!!.apply {
            setTitle("会员中心")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }
    }

    override fun onInitData() {
        super.onInitData()
        GlideApp.with(civAvatar.context).load(UserManager.currentStudent().portrait)
                .placeholder(R.mipmap.me_icon_camera02)
                .error(R.mipmap.me_icon_camera02)
                .into(civAvatar)
        tvUserName.text = UserManager.currentStudent().name
        val expire = UserManager.currentStudent().student!!.expire
        // expire is compared as epoch milliseconds. A future value shows the date, exactly 0
        // selects the not-opened message, and any other value, past or negative, falls to the
        // expired message.
        if (expire > System.currentTimeMillis()) {
            val expireDateStr = expire.dateFormat("yyyy-MM-dd")
            val spannableString = SpannableString("该学生的家校服务将于$expireDateStr 到期")
            // Highlight the expiry date that follows the 10-character prefix
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.c1)), 10,
                    expireDateStr.length + 10,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tvServiceInfo.text = spannableString
            // The tag is hidden only while the service is still active.
            ivExpireTag.visibility = View.GONE
        } else if (expire == 0L) {
            val spannableString = SpannableString("该学生还未开通会员服务，请联系学校进行开通，开通成功后即可使用该软件的全部功能")
            // Colours characters at indices 4 to 6 with c3; the expired message below uses the
            // same range.
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.c3)), 4, 7,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tvServiceInfo.text = spannableString
            ivExpireTag.visibility = View.VISIBLE
        } else {
            val spannableString = SpannableString("家校服务已到期, 请您联系学校进行续费")
            spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.c3)), 4, 7,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tvServiceInfo.text = spannableString
            ivExpireTag.visibility = View.VISIBLE
        }
    }

    override fun getLayoutId() = R.layout.activity_vip_service
}
