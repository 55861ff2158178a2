package com.zalnevia.parents.app

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.gyf.barlibrary.ImmersionBar
import com.zalnevia.parents.R
import com.zalnevia.widget.TitleLayout
import com.zalnevia.widget.dialog.LoadingDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base of every screen: onPreCreate, then the layout (under a title bar unless setWithTitle(false)),
 * the status bar, then onInitView and onInitData.
 */
abstract class BaseActivity : AppCompatActivity() {

    private var withTitle = true

    private var shouldInitImmersionBar = true

    /**
     * The title bar above the layout; null when the screen has none.
     */
    var titleLayout: TitleLayout? = null

    var immersionBar: ImmersionBar? = null

    val loading: LoadingDialog by lazy { LoadingDialog.Builder(this).create() }

    abstract fun getLayoutId(): Int

    /**
     * Runs before the layout is set: the place for setWithTitle and setShouldInitImmersionBar.
     */
    open fun onPreCreate() {
    }

    open fun onInitView() {
    }

    open fun onInitData() {
    }

    fun setWithTitle(withTitle: Boolean) {
        this.withTitle = withTitle
    }

    /**
     * false leaves the status bar to the screen, through immersionBar.
     */
    fun setShouldInitImmersionBar(shouldInitImmersionBar: Boolean) {
        this.shouldInitImmersionBar = shouldInitImmersionBar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onPreCreate()
        if (withTitle) {
            val root = LayoutInflater.from(this).inflate(R.layout.activity_base, null)
            LayoutInflater.from(this).inflate(getLayoutId(), root.findViewById<ViewGroup>(R.id.base_content), true)
            setContentView(root)
            titleLayout = root.findViewById<TitleLayout>(R.id.base_title).apply {
                setOnBackClickListener { finish() }
            }
        } else {
            setContentView(getLayoutId())
        }
        immersionBar = ImmersionBar.with(this)
        if (shouldInitImmersionBar) {
            immersionBar!!.statusBarColor(R.color.colorPrimary, R.color.colorPrimary)
                    .statusBarDarkFont(false)
                    .fitsSystemWindows(true)
                    .init()
        }
        if (hasSubscribeMethod() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        onInitView()
        onInitData()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        immersionBar?.destroy()
        super.onDestroy()
    }
}

/**
 * True when the object's class has a public @Subscribe method, which EventBus can register.
 */
internal fun Any.hasSubscribeMethod() = javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }
