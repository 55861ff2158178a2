/*
 * Shows the users the current student can message, loads them from the server, and passes the
 * tapped user back over EventBus before closing. onInitView sets up the title bar and attaches the
 * lazily built adapter to the RecyclerView. onInitData then requests recipients for the current
 * student's id and adds them to that same adapter.
 */
package com.zalnevia.parents.ui.message

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.model.Messager
import com.zalnevia.parents.model.User
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.toast.XToast
import org.greenrobot.eventbus.EventBus

//选择聊天对象的页面
class UserSelectActivity : BaseActivity() {
    override fun onInitView() {
        super.onInitView()

        titleLayout!!.apply {
            setTitle("选择对象")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener { finish() }
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * Looked up on first access in onInitView, so it must not be read before the layout is set.
     */
    private val recyclerView: RecyclerView by lazy { findViewById(R.id.recycler_view) as RecyclerView }
    // Selecting an item posts the chosen user on the EventBus and closes the page
    private val adapter: DefaultRecyclerAdapter<User> by lazy { DefaultRecyclerAdapter { inflater, parent, _ -> MessagerViewHolder(inflater.inflate(R.layout.item_message_to, parent, false)) { EventBus.getDefault().post(adapter.getData()[it]);finish()
        } } }
    override fun onInitData() {
        super.onInitData()

        // Results are appended to the list. A failed request shows the server's message.
        getMessageTo().then { adapter.addAll(it.objects) }.catch { _, msg -> XToast.danger(this, msg, R.mipmap.common_hint_exclamation_mark) }
    }

    /**
     * Wraps the Retrofit recipient request, passing the current student's userId as text.
     */
    private fun getMessageTo(): KromiseCall<Messager> {
        return KromiseCall(RetrofitClient.getApi(ParentsApi::class.java).messagerTo(UserManager.currentStudent().userId.toString()))
    }

    /**
     * This shared list layout must contain recycler_view, which recyclerView looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.layout_common_list
    }


}
