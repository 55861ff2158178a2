/*
 * Shows the parent's profile screen for the current student: name with relationship, points, VIP
 * status, avatar and menu entries that open other screens. onViewCreated fills the name and
 * points, while initData wires the click listeners and fills the VIP label, avatar, badge and
 * switch button from UserManager and SPHelper. Changing the avatar goes through a bottom dialog,
 * then either the camera or the Matisse picker. onActivityResult loads the chosen file into the
 * avatar and sends it through UserManager.update. fileUri is shared by the camera launch,
 * onSaveInstanceState, onViewCreated and onActivityResult, so a pending photo path survives
 * recreation of the screen.
 */
package com.zalnevia.parents.ui.mine

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalnevia.core.loader.GlideApp
import com.zalnevia.core.sp.SPHelper
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseBarFragment
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.dialog.PhotoDialog
import com.zalnevia.parents.ui.dialog.StudentsSwitchDialog
import com.zalnevia.parents.ui.setting.SettingActivity
import com.zalnevia.parents.ui.web.WebViewActivity
import com.zalnevia.parents.utils.FileUtils
import com.zalnevia.widget.CircleImageView
import com.zalnevia.widget.LandMenuLayout
import com.zalnevia.widget.matisse.Matisse
import com.zalnevia.widget.matisse.MimeType
import com.zalnevia.widget.matisse.engine.impl.GlideEngine
import com.zalnevia.widget.matisse.internal.entity.CaptureStrategy
import com.zalnevia.widget.toast.XToast
import java.io.File

class MineFragment : BaseBarFragment() {

    /**
     * Each view is looked up once, on first access, through view!!, so none of these may be read
     * before the fragment's view exists.
     */
    private val civAvatar: CircleImageView by lazy { view!!.findViewById<CircleImageView>(R.id.civ_avatar) }
    internal val tvIntegral: TextView by lazy { view!!.findViewById<TextView>(R.id.tv_integral) }
    private val tvVipStatus: TextView by lazy { view!!.findViewById<TextView>(R.id.tv_vip_status) }
    private val vMessageBadge: View by lazy { view!!.findViewById<View>(R.id.v_message_badge) }
    private val ivVip: ImageView by lazy { view!!.findViewById<ImageView>(R.id.iv_vip) }
    internal val tvUserName: TextView by lazy { view!!.findViewById<TextView>(R.id.tv_user_name) }
    /**
     * Pairs the content Uri handed to the camera with the File it writes to; it is set just before
     * the camera launches and cleared once that result is handled.
     */
    var fileUri: Pair<Uri, File>? = null

    companion object {
        /**
         * Request codes passed to startActivityForResult and Matisse.forResult; onActivityResult
         * tells the two photo flows apart by them.
         */
        const val REQUEST_CODE_TAKE_PHOTO = 10100
        const val REQUEST_CODE_CHOOSE = 10101
        /**
         * A null args leaves arguments unset rather than storing an empty bundle.
         */
        fun newInstance(args: Bundle? = null): MineFragment {
            return MineFragment().apply {
                if (args != null) {
                    arguments = args
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A photo taken while this screen was recreated comes back to the path saved below.
        savedInstanceState?.getString("photo_path")?.let {
            fileUri = savedInstanceState.getParcelable<Uri>("photo_uri")!! to File(it)
        }
        // Needs UserManager to already hold a current student with a non-null student record; the
        // text joins the student's name and the parent's relationship.
        tvUserName.text = "${UserManager.currentStudent().name}的${UserManager.currentStudent().student!!.relationship}"
        tvIntegral.text = "${UserManager.currentStudent().integral}"
    }

    override fun initData() {

        view!!.findViewById<LandMenuLayout>(R.id.lml_service_online).setOnClickListener {
            dialPhone("0000-0000000")
        }
        view!!.findViewById<LandMenuLayout>(R.id.lml_feedback).setOnClickListener {
            // When logged in and the current student's expire time is in the past, this entry
            // opens VipServiceActivity instead; the about page and points panel use the same
            // check.
            if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire < System.currentTimeMillis()) {
                startActivity(Intent(activity!!, VipServiceActivity::class.java))
            } else {
                startActivity(Intent(activity!!, FeedbackActivity::class.java))
            }
        }
        view!!.findViewById<LandMenuLayout>(R.id.lml_about_feige).setOnClickListener {
            if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire < System.currentTimeMillis()) {
                startActivity(Intent(activity!!, VipServiceActivity::class.java))
            } else {
                val intent = Intent(activity!!, WebViewActivity::class.java)
                val bundle = Bundle()
                bundle.putString("EXTRA_TITLE", "关于我们")
                bundle.putString("EXTRA_URL", "http://203.0.113.10/xtia/#/about_us")
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }

        view!!.findViewById<LandMenuLayout>(R.id.lml_mark).setOnClickListener {
        }
        view!!.findViewById<ImageView>(R.id.iv_setting).setOnClickListener {
            if (UserManager.isLogin()) {
                startActivity(Intent(activity!!, SettingActivity::class.java))
            } else {
                startActivity(Intent(activity!!, SettingActivity::class.java))
            }
        }
        view!!.findViewById<ConstraintLayout>(R.id.cl_integral_info).setOnClickListener {
            if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire < System.currentTimeMillis()) {
                startActivity(Intent(activity!!, VipServiceActivity::class.java))
            } else {
                startActivity(Intent(activity!!, IntegralActivity::class.java))
            }
        }
        view!!.findViewById<TextView>(R.id.tv_switch_student).setOnClickListener {
            val dialog = StudentsSwitchDialog.newInstance()
            dialog.isBottomDialog(true)
            // position indexes the student list; the switch request is sent with that student's
            // userId, and local state changes only if it succeeds.
            dialog.setListener({ position ->
                UserManager.switchChildren(UserManager.studentByIndex(position).userId).then {
                    // Index and user are stored first because setVip and the two texts below read
                    // them back through currentStudent(); the posted message tells other listeners
                    // that the child changed.
                    UserManager.currentStudentIndex = position
                    UserManager.user = it
                    setVip(UserManager.currentStudent().student!!.expire)
                    tvUserName.text = "${UserManager.currentStudent().name}的${UserManager.currentStudent().student!!.relationship}"
                    tvIntegral.text = "${UserManager.currentStudent().integral}"
                    MsgWhat.post(MsgWhat.MSG_SWITCH_CHILD)
                }.catch { _, message ->
                    if (activity != null) {
                        XToast.danger(activity!!, "切换小孩失败", R.mipmap.common_hint_exclamation_mark)
                    }
                }
                // Dismisses right away without waiting for the request, so the failure toast
                // shows on this screen, not on the dialog.
                dialog.dismiss()
            })
            dialog.show(fragmentManager, "switch")
        }
        civAvatar.setOnClickListener {
            val dialog = PhotoDialog.newInstance()
            dialog.isBottomDialog(true)
            dialog.setPositiveButton("") { dialogInterface, which ->
                if (which == 0) {
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    // Created before the launch so onSaveInstanceState can keep it if this screen
                    // is destroyed while the camera is in front.
                    fileUri = FileUtils.createImageFileUri(dialog.activity!!)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri!!.first)
                    // Adds a read grant on the output Uri for the app that handles the capture
                    // intent.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO)
                } else {
                    // Allows one image at most, plus an in-picker capture option whose files go
                    // through the named FileProvider authority.
                    Matisse.from(this)
                            .choose(MimeType.ofImage(), true)
                            .countable(true)
                            .maxSelectable(1)
                            .capture(true)
                            .captureStrategy(
                                    CaptureStrategy(true, "com.zalnevia.parents.fileprovider")
                            )
                            .gridExpectedSize(
                                    dialog.resources.getDimensionPixelSize(R.dimen.grid_expected_size)
                            )
                            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                            .imageEngine(GlideEngine())
                            .forResult(REQUEST_CODE_CHOOSE)
                }
                dialogInterface.dismiss()
            }
            dialog.show(fragmentManager, "")
        }
        setVip(UserManager.currentStudent().student!!.expire)
        // The camera icon stands in while the portrait loads and whenever it fails to load.
        GlideApp.with(civAvatar.context)
                .load(UserManager.user!!.portrait)
                .placeholder(R.mipmap.me_icon_camera02)
                .error(R.mipmap.me_icon_camera02)
                .into(civAvatar)
        if (SPHelper.getBoolean("has_new_version"))
            vMessageBadge.visibility = View.VISIBLE
        else
            vMessageBadge.visibility = View.INVISIBLE

        // With only one student there is nothing to switch to, so the button is removed from the
        // layout (GONE) instead of just hidden.
        if (UserManager.user!!.parents!!.students.size > 1)
            view!!.findViewById<View>(R.id.tv_switch_student).visibility = View.VISIBLE
        else
            view!!.findViewById<View>(R.id.tv_switch_student).visibility = View.GONE
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so no
     * call permission is needed.
     */
    private fun dialPhone(phone: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.setData(Uri.parse("tel:$phone"))
        startActivity(intent)
    }

    /**
     * expire is a millisecond timestamp compared with System.currentTimeMillis(); 0 hides both
     * views. Example: expire 40 days ahead is past soon, so the label reads '会员中心' with the icon
     * shown; 10 days ahead falls between now and soon and reads '快到期了'; yesterday reads '已过期' and
     * hides the icon.
     */
    internal fun setVip(expire: Long) {
        if (expire != 0L) {
            tvVipStatus.visibility = View.VISIBLE
            // expiry within the next 30 days counts as "expiring soon"
            val soon = System.currentTimeMillis() + 2592000000L
            if (expire > soon) {
                tvVipStatus.text = "会员中心"
                ivVip.visibility = View.VISIBLE
            } else if (expire > System.currentTimeMillis() && expire < soon) {
                tvVipStatus.text = "快到期了"
                ivVip.visibility = View.VISIBLE
            } else {
                tvVipStatus.text = "已过期"
                ivVip.visibility = View.INVISIBLE
            }
            // The listener is set again on each call, replacing the one set before.
            tvVipStatus.setOnClickListener {
                if (UserManager.isLogin() && UserManager.currentStudent().student!!.expire < System.currentTimeMillis()) {
                    startActivity(Intent(activity!!, VipServiceActivity::class.java))
                } else {
                    startActivity(Intent(activity!!, VipServiceActivity::class.java))
                }
            }
        } else {
            tvVipStatus.visibility = View.INVISIBLE
            ivVip.visibility = View.INVISIBLE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Written only while a camera shot is pending; onViewCreated reads both keys back.
        fileUri?.let {
            outState.putParcelable("photo_uri", it.first)
            outState.putString("photo_path", it.second.absolutePath)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQUEST_CODE_TAKE_PHOTO -> {
                // A photo is accepted when the camera reports RESULT_OK or when the file at the
                // saved path exists, so a non-OK result with a written file still counts.
                if (resultCode == Activity.RESULT_OK || (fileUri != null && File(fileUri!!.second.absolutePath).exists())) {
                    GlideApp.with(civAvatar.context)
                            .load(fileUri!!.second.absolutePath)
                            .placeholder(R.mipmap.me_icon_camera02)
                            .error(R.mipmap.me_icon_camera02)
                            .into(civAvatar)

                    // The local file is shown at once, before the update finishes; the callback's
                    // message is shown as a danger toast, but only while the fragment is attached.
                    UserManager.update(fileUri!!.second.absolutePath) { message ->
                        if (activity != null) {
                            XToast.danger(activity!!, message, R.mipmap.common_hint_exclamation_mark)
                        }
                    }
                }
                // Cleared whatever the result, so a later save and restore does not bring back a
                // finished path.
                fileUri = null
            }
            REQUEST_CODE_CHOOSE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // data is read only after RESULT_OK; only the first path is used, which
                    // matches maxSelectable(1).
                    val paths = Matisse.obtainPathResult(data!!)
                    if (paths.isNotEmpty()) {
                        GlideApp.with(civAvatar.context)
                                .load(paths[0])
                                .placeholder(R.mipmap.me_icon_camera02)
                                .error(R.mipmap.me_icon_camera02)
                                .into(civAvatar)
                        UserManager.update(paths[0]) { message ->
                            if (activity != null) {
                                XToast.danger(activity!!, message, R.mipmap.common_hint_exclamation_mark)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Layout resource that this fragment's view is built from.
     */
    override fun getLayoutId(): Int = R.layout.fragment_mine
}
