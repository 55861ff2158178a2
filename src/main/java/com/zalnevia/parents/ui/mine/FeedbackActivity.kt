/*
 * Collects a feedback text and up to four images, then posts them. The adapter's list holds image
 * paths, with an empty string as a trailing "add" tile whenever fewer than four images are chosen.
 * Picker results, deletes and the image counter all edit or read that list and keep this rule. On
 * submit, each image is uploaded first, and the feedback call is made only once every upload has
 * returned a key; without images the text goes out at once.
 */
package com.zalnevia.parents.ui.mine

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.CommonManager
import com.zalnevia.parents.ui.common.ImageAdapter
import com.zalnevia.core.components.TextListener
import com.zalnevia.widget.matisse.Matisse
import com.zalnevia.widget.matisse.MimeType
import com.zalnevia.widget.matisse.engine.impl.GlideEngine
import com.zalnevia.widget.matisse.internal.entity.CaptureStrategy
import com.zalnevia.widget.preview.PreviewActivity
import com.zalnevia.widget.toast.XToast

/**
 * 意见反馈页面
 */
class FeedbackActivity : BaseActivity() {

    companion object {
        /**
         * Matched in onActivityResult so that only the picker's result is handled.
         */
        const val REQUEST_CODE_CHOOSE = 100
    }

    private val etFeedbackContent: EditText by lazy { findViewById<View>(R.id.et_feedback_content) as EditText }  // 反馈内容
    private val tvLeftText: TextView by lazy { findViewById<View>(R.id.tv_left_count) as TextView }  // 已输入的字数
    private val tvLeftImage: TextView by lazy { findViewById<View>(R.id.tv_left_photo) as TextView }  // 已添加图片的个数
    private val rvImages: RecyclerView by lazy { findViewById<View>(R.id.rv_images) as RecyclerView }  // 图片相册
    private val adapter = ImageAdapter()  // 相册adapter
    /**
     * Number of real images, not counting the placeholder; only setLeftCount updates it, and
     * feedback reads it to decide whether the form is empty.
     */
    private var count: Int = 0  // 记录添加图片的个数

    override fun onInitView() {
        super.onInitView()

        titleLayout?.apply {
            setTitle("意见反馈")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
            setMenu("提交")
            setOnMenuClickListener { feedback() }
        }

        // Shows the typed length against 500 on every edit, e.g. 12 characters gives "12/500".
        etFeedbackContent.addTextChangedListener(TextListener({ it -> tvLeftText.text = "${it!!.length}/500" }))

        rvImages.adapter = adapter
        // The empty string is the "add" tile; it must stay last so that the positions of real
        // images match their index in the filtered list used for preview.
        adapter.add("")
        rvImages.layoutManager = GridLayoutManager(this@FeedbackActivity, 4)

        adapter.listener = { v, position ->

            if (adapter.data[position] == "") {
                // The size here includes the placeholder, so 5 - size equals the free slots: with
                // one image the list has two items and the picker allows three.
                Matisse.from(this@FeedbackActivity)
                        .choose(MimeType.ofImage(), true)
                        .countable(true)
                        .maxSelectable(5 - adapter.data.size)
                        .capture(true)
                        .captureStrategy(CaptureStrategy(true, "com.zalnevia.parents.fileprovider"))
                        .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .imageEngine(GlideEngine())
                        .forResult(REQUEST_CODE_CHOOSE)
            } else if (v.id == R.id.iv_delete) {
                adapter.removeAt(position)
                // Only a full list of four has no placeholder; deleting one leaves three paths, so
                // the tile is appended again.
                if (adapter.data.size == 3  &&  adapter.data[2] != "") { adapter.add("") }  // 补回添加图片的占位项
                adapter.notifyDataSetChanged()
                setLeftCount()
            } else {
                // Dropping the trailing placeholder leaves earlier positions unchanged, so
                // position still points at the tapped image.
                PreviewActivity.start(this@FeedbackActivity, adapter.data.filter { it != "" } as ArrayList<String>, position)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            Matisse.obtainPathResult(data!!).apply {
                // Removes the last item, which is the placeholder, since the picker opens only
                // from that tile.
                adapter.removeAt(adapter.data.size - 1)
                adapter.addAll(this)
                // E.g. one image plus three picked gives four, so no tile is added back.
                if (adapter.data.size < 4) {
                    adapter.add("")
                }
            }

            setLeftCount()

            adapter.notifyDataSetChanged()
        }
    }

    private fun setLeftCount() {
        // Leaves out a trailing placeholder: two images plus the tile count as 2.
        count = if (adapter.data.last() == "") adapter.itemCount - 1 else adapter.itemCount
        tvLeftImage.text = "$count/4"
    }

    private fun feedback() {
        // Sending is allowed with text alone or images alone; only both empty is rejected.
        if (etFeedbackContent.text.isBlank() && count == 0) {
            XToast.danger(this@FeedbackActivity, "反馈内容不能为空")
            return
        }

        val map = HashMap<String, String>()
        map["text"] = etFeedbackContent.text.toString()

        loading.show("提交中...")

        // 去除掉多个路径值为""的空值，提交前遍历上传多个图片
        val filterData = adapter.data.filter { it != "" }

        if (filterData.isNotEmpty()) {
            val selectedImages = ArrayList<String>(filterData.size)
            // Each upload completes on its own, so keys are collected in completion order, not
            // selection order.
            CommonManager.uploadFile(filterData, "feedback").forEach { upload ->
                upload.then {
                    selectedImages.add(it.key)

                    // 在全部图片全部上传成功之后，才执行提交，否则不提交
                    if (selectedImages.size == filterData.size) {
                        // Reached only when the last outstanding upload succeeds; all keys are
                        // joined with commas into the image field.
                        map["image"] = selectedImages.joinToString(",")
                        val call = RetrofitClient.getApi(ParentsApi::class.java).feedback(map)
                        KromiseCall(call)
                                .then {
                                    XToast.success(this@FeedbackActivity, "您的意见反馈已提交", R.mipmap.common_hint_icon_tick)
                                    finish()
                                }
                                .catch { code, msg -> XToast.danger(this@FeedbackActivity, msg, R.mipmap.common_hint_exclamation_mark) }
                                .finally { loading.dismiss() }
                    }
                }.catch { code, msg ->
                    XToast.danger(this@FeedbackActivity, msg, R.mipmap.common_hint_exclamation_mark)
                    // After a failed upload the key list can never reach full size, so no feedback
                    // call is made.
                    loading.dismiss()
                }
            }
        } else {
            // No images, so the text is submitted alone without an image field.
            val call = RetrofitClient.getApi(ParentsApi::class.java).feedback(map)
            KromiseCall(call)
                    .then {
                        XToast.success(this@FeedbackActivity, "您的意见反馈已提交", R.mipmap.common_hint_icon_tick)
                        finish()
                    }
                    .catch { code, msg -> XToast.danger(this@FeedbackActivity, msg, R.mipmap.common_hint_exclamation_mark) }
                    .finally { loading.dismiss() }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_feedback
}
