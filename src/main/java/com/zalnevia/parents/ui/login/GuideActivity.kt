/*
 * Shows a five-page swipeable guide with a matching row of dot indicators, fades in an enter
 * button on the last page, and sends the user onward before closing itself. onInitView creates the
 * indicators and pages in the same order, so page position i always matches indicator child i. The
 * page listener keeps the previously selected position so it can move the highlight from one dot
 * to the next. The enter button and the tv_pass text pick the next screen by the same rule.
 * onInitData stores preference values for this app version.
 */
package com.zalnevia.parents.ui.login

import android.content.Intent
import android.support.annotation.DrawableRes
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zalnevia.core.sp.SPHelper
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.mine.VipServiceActivity

class GuideActivity :BaseActivity(){
    private val vpGuide by lazy { findViewById<ViewPager>(R.id.vp_guide) }
    private val ivEnter by lazy { findViewById<ImageView>(R.id.iv_enter) }
    private val indicators by lazy { findViewById<LinearLayout>(R.id.ll_indicator) }

    override fun getLayoutId(): Int  = R.layout.activity_guide

    override fun onPreCreate() {
        super.onPreCreate()
        setWithTitle(false)
        setShouldInitImmersionBar(false)
    }

    override fun onInitView() {
        super.onInitView()
        immersionBar!!.statusBarDarkFont(false)
                .transparentStatusBar()
                .init()

        // The button starts fully transparent and only becomes visible through the page listener,
        // on the last two pages.
        ivEnter.alpha = 0f

        val pages = ArrayList<View>(5)

        // Five dots with the first one highlighted, one per page added below. onPageSelected looks
        // dots up by page position, so both counts must stay equal or getChildAt returns null.
        addIndicator(indicators,R.drawable.bg_solid_c1_2)
        addIndicator(indicators,R.drawable.bg_solid_gray_h9_2)
        addIndicator(indicators,R.drawable.bg_solid_gray_h9_2)
        addIndicator(indicators,R.drawable.bg_solid_gray_h9_2)
        addIndicator(indicators,R.drawable.bg_solid_gray_h9_2)

        pages.add(getImageView(R.mipmap.common_landing_mobilephone_01,
                "首页","不再迷茫，全方位掌握孩子在校信息"))
        pages.add(getImageView(R.mipmap.common_landing_mobilephone_02,
                "考勤","告别担忧，孩子上下学时间即刻通知"))
        pages.add(getImageView(R.mipmap.common_landing_mobilephone_03,
                "作业","监督学习，今日课后作业在线提交"))
        pages.add(getImageView(R.mipmap.common_landing_mobilephone_4,
                "通知","从不错过，学校重要通知多渠道提醒"))
        pages.add(getImageView(R.mipmap.common_landing_mobilephone_05,
                "成绩","无需等待，第一时间了解孩子考试成绩"))

        val guideAdapter = GuideAdapter(pages)
        vpGuide.adapter = guideAdapter
        // This local is captured by the listener and holds the last selected page, whose dot must
        // be reset to gray.
        var currentIndex = 0
        vpGuide.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Fade the enter button in while swiping from the fourth page to the last one
                if(position==3) ivEnter.alpha = positionOffset
            }

            override fun onPageSelected(position: Int) {
                // This sets the alpha outright on selection, which also covers jumps that produce
                // no offset callbacks on page 3.
                ivEnter.alpha = if (position==4) 1f else 0f
                indicators.getChildAt(currentIndex).setBackgroundResource(R.drawable.bg_solid_gray_h9_2)
                indicators.getChildAt(position).setBackgroundResource(R.drawable.bg_solid_c1_2)
                currentIndex = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        ivEnter.setOnClickListener {
            // A logged-in user whose current student's expire time is earlier than now goes to
            // VipServiceActivity. Everyone else, including logged-out users, goes to
            // LoginActivity. The !! throws if the student is null.
            if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire<System.currentTimeMillis()) {
                startActivity(Intent(this@GuideActivity, VipServiceActivity::class.java))
                finish()
            }else{
                startActivity(Intent(this@GuideActivity, LoginActivity::class.java))
                finish()
            }
        }

        val tvPass = findViewById<TextView>(R.id.tv_pass)
        tvPass.setOnClickListener{
            if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire<System.currentTimeMillis()) {
                startActivity(Intent(this@GuideActivity, VipServiceActivity::class.java))
                finish()
            }else{
                startActivity(Intent(this@GuideActivity, LoginActivity::class.java))
                finish()
            }
         }

    }

    override fun onInitData() {
        super.onInitData()
        // This marks the guide as shown and records the versionName it was shown for.
        SPHelper.putBoolean("is_first_login",false)
        SPHelper.putString("guide_version",packageManager.getPackageInfo(packageName,0).versionName)
    }
    private fun getImageView(@DrawableRes resId:Int,title:String,desc:String): View {
        // vpGuide is passed only for layout parameters, because attachToRoot is false.
        val view = LayoutInflater.from(this@GuideActivity).inflate(R.layout.guide_common,vpGuide,false)
        val ivGuide = view.findViewById<ImageView>(R.id.iv_guide_cover)
        ivGuide.setImageResource(resId)
        view.findViewById<TextView>(R.id.tv_guide_title).text = title
        view.findViewById<TextView>(R.id.tv_guide_desc).text =desc
        return view
    }

    private fun addIndicator(parent:LinearLayout, @DrawableRes resId:Int){
        // The indicator is inflated without attaching, so it is added explicitly after its
        // background is set.
        val indicator = LayoutInflater.from(this).inflate(R.layout.item_indicator,parent,false)
        indicator.setBackgroundResource(resId)
        parent.addView(indicator)
    }
}
