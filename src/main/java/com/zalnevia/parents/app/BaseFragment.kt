package com.zalnevia.parents.app

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.greenrobot.eventbus.EventBus

/**
 * Inflates getLayoutId() into root; initData runs once the view and the activity exist, after the
 * subclass's onViewCreated. A tab's fragment is replaced and added again: it gets its first root back
 * (its fields hold that root's views), and initData, which filled that root, does not run again.
 */
abstract class BaseFragment : Fragment() {

    var root: View? = null

    abstract fun getLayoutId(): Int

    open fun initData() {
    }

    private var initialized = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            return it
        }
        root = inflater.inflate(getLayoutId(), container, false)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!initialized) {
            initialized = true
            initData()
        }
        // Some fragments register themselves in initData.
        if (hasSubscribeMethod() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * The view is off screen; it registers again when it comes back.
     */
    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroyView()
    }
}
