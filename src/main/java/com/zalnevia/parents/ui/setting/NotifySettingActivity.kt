/*
 * Screen with two switches for the attendance and homework push notifications. onInitData sets
 * each switch from the current user's settings. Flipping a switch writes the new value into
 * UserManager.user's set and uploads it through updateSet. On success the local copy is refreshed.
 * On failure a toast is shown and that switch and its field are flipped back.
 */
package com.zalnevia.parents.ui.setting

import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.widget.SlideSwitch
import com.zalnevia.widget.toast.XToast

/**
 * 推送通知设置页面
 */
class NotifySettingActivity : BaseActivity() {

    private val ssAttendance by lazy { findViewById(R.id.ss_attendance) as SlideSwitch }//考勤提醒开关
    private val ssHomeWork by lazy { findViewById(R.id.ss_home_work) as SlideSwitch }//课业提醒开关

    override fun onInitView() {
        super.onInitView()
        titleLayout!!.apply {
            setTitle("推送通知")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener {
                finish()
            }
        }
        ssAttendance.apply {
            setOnSwitchStateChangeListener(object : SlideSwitch.OnSwitchStateChangeListener {
                override fun onSwitchStateChange(isOn: Boolean) {
                    // The field changes before the upload so updateUSet sends the new value; the
                    // default argument picks the attendance branch for rollback.
                    UserManager.user!!.set.isAttendanceNotify = isOn
                    updateSet()
                }
            })
        }
        ssHomeWork.apply {
            setOnSwitchStateChangeListener(object : SlideSwitch.OnSwitchStateChangeListener {
                override fun onSwitchStateChange(isOn: Boolean) {
                    UserManager.user!!.set.isTaskNotify = isOn
                    // Passing false makes a failed upload roll back the homework switch instead of
                    // the attendance one.
                    updateSet(false)
                }
            })
        }
    }

    override fun onInitData() {
        super.onInitData()
        UserManager.user!!.set.let {
            ssAttendance.isOn = it.isAttendanceNotify
            ssHomeWork.isOn = it.isTaskNotify
        }

    }

    /**
     * 上传设置更改
     * @param isAttendanceSet 是否是取考勤提醒操作，true：考勤提醒操作；false：课业提醒操作
     */
    private fun updateSet(isAttendanceSet: Boolean = true) {
        UserManager.updateUSet().then {
            UserManager.updateLocal()
        }.catch_ { _, msg ->
            XToast.danger(this, msg, R.mipmap.common_hint_exclamation_mark)
            // The switch still holds the rejected value, so inverting it restores the old one,
            // which is copied back into the settings.
            if (isAttendanceSet) {
                ssAttendance.isOn = !ssAttendance.isOn
                UserManager.user!!.set.isAttendanceNotify = ssAttendance.isOn
            } else {
                ssHomeWork.isOn = !ssHomeWork.isOn
                UserManager.user!!.set.isTaskNotify = ssHomeWork.isOn
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_notify_setting

}
