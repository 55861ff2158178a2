/*
 * Shows one student's homework assignment by loading the student-task detail over the network and
 * building a sectioned list in a MultiTypeAdapter. The sections are the teacher's task info, the
 * task items, a document-operation row, toggle rows, the student's submitted items and a
 * teacher-comment section. Voice items from both item lists share one MediaPlayer, and
 * playingIndex records which list and position is animating so that stopAnimate can clear it. A
 * document item is downloaded on the first tap, and a broadcast receiver registered at that moment
 * takes the finished file and prints or opens it. A task-submit event reloads the detail, and the
 * section builders guard against adding sections twice.
 */
package com.zalnevia.parents.ui.task

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnevia.core.network.DownloadManager
import com.zalnevia.core.network.RetrofitClient
import com.zalnevia.core.utils.FileIntent
import com.zalnevia.core.utils.PrintShare
import com.zalnevia.parents.R
import com.zalnevia.parents.app.BaseActivity
import com.zalnevia.parents.app.data.DirContext
import com.zalnevia.parents.model.MsgWhat
import com.zalnevia.parents.model.STContent
import com.zalnevia.parents.model.STask
import com.zalnevia.parents.model.TContent
import com.zalnevia.parents.network.KromiseCall
import com.zalnevia.parents.network.ParentsApi
import com.zalnevia.parents.network.manager.UserManager
import com.zalnevia.parents.ui.mine.VipServiceActivity
import com.zalnevia.widget.multitype.DefaultItemView
import com.zalnevia.widget.multitype.ItemView
import com.zalnevia.widget.multitype.MultiTypeAdapter
import com.zalnevia.widget.preview.PreviewActivity
import com.zalnevia.widget.refresh.DataViewHolder
import com.zalnevia.widget.refresh.DefaultRecyclerAdapter
import com.zalnevia.widget.toast.XToast
import java.io.File
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.toast

class TaskCompleteActivity :BaseActivity() {
    companion object {
        /**
         * The launching intent must carry EXTRA_S_TASK_ID, because onInitData unwraps it with !!.
         * EXTRA_TASK_ID is the key used to pass the task id on to TaskSubmitActivity.
         */
        const val EXTRA_TASK_ID = "EXTRA_TASK_ID"
        const val EXTRA_S_TASK_ID = "EXTRA_S_TASK_ID"
    }

    private val rvContent by lazy { findViewById<RecyclerView>(R.id.rv_content) }

    private lateinit var adapter: MultiTypeAdapter
    /**
     * These stay null until their section is first added. After that, a reload only pushes new
     * data into the existing section instead of adding another one.
     */
    private var studentInfo: DefaultItemView<STask, StudentTaskInfoViewHolder>? = null //学生端作业详情
    private var bToggleItem: DefaultItemView<ToggleInfo, ToggleViewHolder>? = null         //学生端作业详情-底部展开按钮
    private var optionsInfo: DefaultItemView<STask, OptionViewHolder>? = null
    /**
     * A value of 0 means print and any other value means open with FileIntent. It is recorded when
     * a download starts so the receiver knows which action to take once the file arrives.
     */
    var operationType:Int=0;

    /**
     * Tapping a voice item that is not playing stops any current playback, starts this item's
     * animation, plays its URL and records Pair(0, i). Tapping it while it plays resets the
     * player, and stopAnimate plus the toggle at the end leave its flag false. Tapping an image
     * opens a preview of every image item, starting at the first item whose content equals the
     * tapped one.
     */
    private val taskAdapter: DefaultRecyclerAdapter<TContent> by lazy {
        DefaultRecyclerAdapter<TContent>({ inflater, parent, viewType ->
            val view = inflater.inflate(R.layout.item_task_item, parent, false)
            val holderAction: (Int, TaskItemViewHolder) -> Unit = { i, holder ->
                if (taskContents[i].isVoice) {
                    val isPlaying = taskContents[i].isPlaying
                    if (player.isPlaying) {
                        player.reset()
                        stopAnimate()
                    }
                    if (!isPlaying) {
                        holder.startAnimator()
                        play(taskContents[i].content)
                        playingIndex = Pair(0, i)
                    }
                    taskContents[i].isPlaying = !isPlaying
                    taskAdapter.notifyDataSetChanged()
                } else if (taskContents[i].isImage) {
                    val images = taskContents.filter { it.isImage }.map {
                        it.content
                    }
                    val index = images.indexOf(taskContents[i].content)
                    PreviewActivity.start(this, ArrayList(images), index)
                }
            }
            TaskItemViewHolder(view, holderAction)
        })
    }

    /**
     * This mirrors taskAdapter for the student's submitted items, but it tags playback with list 1
     * so that stopAnimate clears the flag in sTaskContents.
     */
    private val sTaskAdapter by lazy {
        DefaultRecyclerAdapter<STContent>({ inflater, parent, viewType ->
            val view = inflater.inflate(R.layout.item_task_item, parent, false)
            val holderAction: (Int, STaskItemViewHolder) -> Unit = { i, holder ->
                if (sTaskContents[i].isVoice) {
                    val isPlaying = sTaskContents[i].isPlaying
                    if (player.isPlaying) {
                        player.reset()
                        stopAnimate()
                    }
                    if (!isPlaying) {
                        holder.startAnimator()
                        play(sTaskContents[i].content)
                        playingIndex = Pair(1, i)
                    }
                    sTaskContents[i].isPlaying = !isPlaying
                } else if (sTaskContents[i].isImage) {
                    val images = sTaskContents.filter { it.isImage }.map {
                        it.content
                    }
                    val index = images.indexOf(sTaskContents[i].content)
                    PreviewActivity.start(this, ArrayList(images), index)
                }
            }
            STaskItemViewHolder(view, holderAction)
        })
    }

    /**
     * The player is created on first use. Its completion listener calls stopAnimate, so the item
     * that finished playing loses its playing flag.
     */
    private val player: MediaPlayer by lazy {
        val player = MediaPlayer()
        player.setOnCompletionListener {
            stopAnimate()
        }
        player
    }

    /**
     * These lists always hold every item of their side. The adapters only receive copies through
     * addAll when a section is expanded and are cleared on collapse, so the lists can refill them.
     */
    val sTaskContents: ArrayList<STContent> by lazy { ArrayList<STContent>() }

    val taskContents: ArrayList<TContent> by lazy { ArrayList<TContent>() }

    private var playingUrl = ""

    /**
     * first is 0 for the teacher list, 1 for the student list and -1 for none, and second is the
     * position within that list.
     */
    private var playingIndex = Pair(-1, -1)
    private fun stopAnimate() {
        // A stale position, such as one left over after sTaskContents is cleared on reload, throws
        // and is swallowed here. playingIndex is reset afterwards in every case.
        try {
            if (playingIndex.first == 0) {
                taskContents[playingIndex.second].isPlaying = false
                taskAdapter.notifyDataSetChanged()
            } else if (playingIndex.first == 1) {
                sTaskContents[playingIndex.second].isPlaying = false
                sTaskAdapter.notifyDataSetChanged()
            }
        }catch (e:Exception){}
        playingIndex = Pair(-1, -1)
    }

    /**
     * The player is reset before each new source and prepared asynchronously, and playback only
     * starts in the prepared callback.
     */
    private fun play(url: String) {
        // 播放结束后的播放器不能直接设置新的数据源，先重置
        player.reset()
        player.setDataSource(url)
        player.prepareAsync()
        player.setOnPreparedListener {
            it.start()
        }
    }

    /**
     * This holds the content of the first item marked isWord, or stays null when there is none. A
     * null value keeps the operation row closed.
     */
    var docUrl:String?=null;
    /**
     * Once this is set, later operation taps act on the file directly without downloading again.
     * onDestroy deletes it.
     */
    var docFileDownload: File? = null
    // 文档下载广播监听
    var isRegisterBroadcast: Boolean = false;
     /**
      * The receiver accepts only a "path" extra that resolves inside the download directory. On
      * success it stays registered until onDestroy. On failure it unregisters and clears the flag,
      * so the next tap starts a fresh download because docFileDownload is still null.
      */
     val downloadReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    val downloaded = intent?.getStringExtra("path")
                            ?.let { File(it) }
                            ?.takeIf { isInDownloadDir(it) }
                    if (downloaded != null) {
                        docFileDownload = downloaded
                        //文档下载完成后进行全部打印
                        if(operationType==0) {
                            var msg: String? = PrintShare(this@TaskCompleteActivity).print(docFileDownload!!)                         //直接进行打印
                            // An empty string from PrintShare means success, and any other text is
                            // shown as the error.
                            if (msg != "") {
                                XToast.danger(           //失败提示
                                        this@TaskCompleteActivity,
                                        msg!!,
                                        R.mipmap.common_hint_exclamation_mark
                                )
                            }
                        }else{
                            startActivity(FileIntent(docFileDownload!!))
                        }
                    } else {
                        // A failed download can be asked for again.
                        unregisterReceiver(this)
                        isRegisterBroadcast = false
                        XToast.danger(           //失败提示
                                this@TaskCompleteActivity,
                                "文档载入失败, 请重试!",
                                R.mipmap.common_hint_exclamation_mark
                        )
                    }
                }
            }

    /**
     * Both paths are canonicalised so that ".." segments and links are resolved before the
     * comparison. Appending the separator means a sibling folder such as "download2" does not pass
     * for "download". For example, download/../x.doc resolves outside the base and returns false.
     * Any exception also returns false.
     */
    private fun isInDownloadDir(file: File): Boolean {
        return try {
            val base = DirContext.instance.getDir("download").canonicalFile
            file.canonicalFile.path.startsWith(base.path + File.separator)
        } catch (e: Exception) {
            false
        }
    }
    override fun onInitView() {
        super.onInitView()
        titleLayout!!.apply {
            setTitle("作业详情")
            setImageResId(R.mipmap.common_nav_icon_back)
            setOnBackClickListener {
                finish()
            }
        }

        rvContent.layoutManager = LinearLayoutManager(this)
        // The item adapter starts as the list's base content, and the other sections are added
        // around it once data arrives.
        adapter = MultiTypeAdapter(taskAdapter as RecyclerView.Adapter<DataViewHolder<Any>>)
        rvContent.adapter = adapter

    }

    /**
     * onTaskSubmit also calls this method to reload. setTask then returns early, while
     * setStudentTask and addOptions update the sections they already built.
     */
    override fun onInitData() {
        super.onInitData()
        val extras = intent.extras
        val sTaskId = extras!!.getString(EXTRA_S_TASK_ID)
        // On failure, only the message is shown as a toast.
        getSTaskDetail(sTaskId!!).then {
            onLoaded(it)
        }.catch { e, msg ->
            toast(msg)
        }
    }

    private fun onLoaded(data: STask) {
        val llReSubmitView = findViewById<View>(R.id.ll_re_submit)
        // The resubmit bar appears only for an online task that is not complete.
        if (data.task.isOnline && !data.isComplete) {//显示重新提交
            llReSubmitView.visibility = View.VISIBLE
            llReSubmitView.setOnClickListener {
                val bundle = Bundle()
                bundle.putString(EXTRA_TASK_ID, data.taskId)
                //判断是否激活，没有激活不能提交作业
                if(UserManager.isLogin()) {
                    val student = UserManager.currentStudent().student!!
                    if (student.expire < System.currentTimeMillis()) {
                        startActivity(Intent(this, VipServiceActivity::class.java))
                        return@setOnClickListener
                    }
                }
                val intent = Intent(this, TaskSubmitActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            // A task that was never submitted relabels the bar as a first submission and hides the
            // resubmit icon.
            if (data.isUnSubmit) {//未提交
                val tvSubmit = findViewById<TextView>(R.id.tv_submit)
                tvSubmit.text = "提交作业"
                val ivResubmit = findViewById<View>(R.id.iv_resubmit)
                ivResubmit.visibility = View.GONE
            }
        } else {
            llReSubmitView.visibility = View.GONE
        }
        setTask(data)
        setStudentTask(data)
        addOptions(data)// 老师点评

    }

    /**
     * This flag ensures the teacher's side is built once per activity instance, and it is set only
     * after all three sections are added.
     */
    private var isTaskInit = false
    private fun setTask(data: STask) {
        if (isTaskInit) {
            return
        }
        // Word items never appear in the item list. Only the first word item supplies docUrl, and
        // the items are loaded only while taskContents is empty.
        if (data.task.contents!=null && data.task.contents.isNotEmpty() && taskContents.isEmpty()) {
            val list = data.task.contents.filter {
                !it.isWord
            }
            taskContents.addAll(list)
            var item = data.task.contents.firstOrNull { it.isWord };
            if(item!=null) {
                docUrl = item.content
            }
        }
        val info = object : DefaultItemView<STask, TaskInfoViewHolder>(data, 0) {
            override fun createViewHolder(parent: ViewGroup, viewType: Int): TaskInfoViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_task_info, parent, false)
                return TaskInfoViewHolder(view)
            }
        }

        // The item list starts expanded only for an unsubmitted task. The operation row is open
        // only when a document exists and the list is expanded. For example, a submitted task with
        // a document starts collapsed with the row hidden, and expanding the list opens the row.
        val item = ToggleInfo(data.isUnSubmit)
        val operationInfo = ToggleInfo(docUrl!=null &&  item.isOpen)
        val taskOperation = object : DefaultItemView<ToggleInfo, TaskOperationViewHolder>(operationInfo,4) {
            override fun createViewHolder(parent: ViewGroup, viewType: Int): TaskOperationViewHolder {
               val view = LayoutInflater.from(parent.context).inflate(R.layout.item_task_operation,  parent, false)
                // The argument is the chosen operation. The first tap downloads the file,
                // registers the receiver and stores the operation. Taps made while the download is
                // pending match neither branch and are ignored. Taps made after the file arrives
                // act at once with the tapped operation.
                val function:(Int) -> Unit = {
                    if(docFileDownload==null && !isRegisterBroadcast) {
                        //载入 docUrl
                        DownloadManager.download(this@TaskCompleteActivity,
                                docUrl!!,
                                DirContext.instance.getDir("download").getAbsolutePath())
                        //订阅下载广播
                        var filter = IntentFilter()
                        filter.addAction("DownloadFile")
                        // 注册广播
                        registerReceiver(downloadReceiver, filter)
                        isRegisterBroadcast = true
                        XToast.success(           //提示文档载入中
                                this@TaskCompleteActivity,
                                "文档载入中, 请稍候",
                                R.mipmap.common_hint_icon_tick
                        )
                        operationType = it
                    }else if(docFileDownload!=null){//已经载入了，那么直接进行操作
                        //文档下载完成后进行全部打印
                        if(it==0) {
                            var msg: String? = PrintShare(this@TaskCompleteActivity).print(docFileDownload!!)                         //直接进行打印
                            if (msg != "") {
                                XToast.danger(           //失败提示
                                        this@TaskCompleteActivity,
                                        msg!!,
                                        R.mipmap.common_hint_exclamation_mark
                                )
                            }
                        }else{
                            startActivity(FileIntent(docFileDownload!!))
                        }
                    }

                }
                return TaskOperationViewHolder(view,function)
            }
        }
        // Expanding adds every stored item to taskAdapter and reopens the operation row if a
        // document exists. Collapsing empties the adapter and closes the row. Both refresh the
        // whole list.
        val bottomToggle = object : DefaultItemView<ToggleInfo, ToggleViewHolder>(item, 3) {
            override fun createViewHolder(parent: ViewGroup, viewType: Int): ToggleViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_toggle_task_detail, parent, false)
                val action: () -> Unit = {
                    val isOpen = item.isOpen
                    if (!isOpen) {
                        taskAdapter.addAll(taskContents)
                        operationInfo.isOpen = docUrl != null
                    } else {
                        taskAdapter.clear()
                        operationInfo.isOpen = false
                    }
                    item.isOpen = !item.isOpen
                    adapter.notifyDataSetChanged()
                }
                return ToggleViewHolder(view, action)
            }
        }
        // The initial expanded state has to be applied by hand, because the toggle action runs
        // only on taps.
        if (item.isOpen) {
            taskAdapter.addAll(taskContents)
        }
        adapter.addHeader(info as ItemView<Any, DataViewHolder<Any>>)
        adapter.addItemView(taskOperation as ItemView<Any, DataViewHolder<Any>>)
        adapter.addItemView(bottomToggle as ItemView<Any, DataViewHolder<Any>>)
        isTaskInit = true
    }

    /**
     * This returns without changes for an unsubmitted task or an empty submission. On a reload,
     * old items are cleared from both the list and the adapter before the new ones are added.
     */
    private fun setStudentTask(data: STask) {
        if (data.isUnSubmit) {
            return
        }
        if (data.contents==null || data.contents.isEmpty()) {
            return
        }
        if (sTaskContents.isNotEmpty()) {
            sTaskContents.clear()
            sTaskAdapter.clear()
        }
        sTaskContents.addAll(data.contents)
        if (studentInfo == null) {
            // The student's items start expanded only when the task is neither revised nor
            // complete.
            val item = ToggleInfo(!data.isRevise && !data.isComplete)
            studentInfo = object : DefaultItemView<STask, StudentTaskInfoViewHolder>(data, 1) {
                override fun createViewHolder(parent: ViewGroup, viewType: Int): StudentTaskInfoViewHolder {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_student_task_info, parent, false)
                    return StudentTaskInfoViewHolder(view)
                }
            }
            bToggleItem = object : DefaultItemView<ToggleInfo, ToggleViewHolder>(item, 3) {
                override fun createViewHolder(parent: ViewGroup, viewType: Int): ToggleViewHolder {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_toggle_task_detail, parent, false)
                    val action: () -> Unit = {
                        val isOpen = item.isOpen
                        if (!isOpen) {
                            sTaskAdapter.addAll(sTaskContents)
                        } else {
                            sTaskAdapter.clear()
                        }
                        item.isOpen = !item.isOpen
                        adapter.notifyDataSetChanged()
                    }
                    return ToggleViewHolder(view, action)
                }
            }
            if (item.isOpen) {
                sTaskAdapter.addAll(sTaskContents)
            }
            adapter.addItemView(studentInfo as ItemView<Any, DataViewHolder<Any>>)
            adapter.addAdapter(sTaskAdapter as RecyclerView.Adapter<DataViewHolder<Any>>)
            adapter.addItemView(bToggleItem as ItemView<Any, DataViewHolder<Any>>)
        } else {
            // The adapter was emptied above, so it is refilled only while the section is open. A
            // closed section stays empty until it is toggled.
            studentInfo?.setData(data)
            if (bToggleItem!!.data.isOpen) {
                sTaskAdapter.addAll(sTaskContents)
                sTaskAdapter.notifyDataSetChanged()
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Teacher comments are skipped for an unsubmitted task or when isModify is set. Otherwise the
     * section is added once and only refreshed on later loads.
     */
    private fun addOptions(data: STask) {
        if (data.isUnSubmit) {
            return
        }
        if(data.isModify){
            return;
        }
        if (optionsInfo == null) {
            optionsInfo = object : DefaultItemView<STask, OptionViewHolder>(data, 2) {
                override fun createViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_opinions_of_corrections, parent, false)
                    return OptionViewHolder(view)
                }
            }
            adapter.addItemViewHeaderOrFooter(optionsInfo as ItemView<Any, DataViewHolder<Any>>, false)
        } else {
            optionsInfo?.setData(data)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The Retrofit call is wrapped in KromiseCall, which supplies the then and catch callbacks
     * used by onInitData.
     */
    private fun getSTaskDetail(staskId: String): KromiseCall<STask> {
        val call = RetrofitClient.getApi(ParentsApi::class.java).taskDetailForStudent(staskId)
        return KromiseCall(call)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTaskSubmit(msg: Message) {
        // Only MSG_TASK_SUBMIT messages reload the detail, and all others are ignored.
        if (msg.what == MsgWhat.MSG_TASK_SUBMIT) {
            onInitData()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_task_complete_d
    }

    /**
     * Accessing player here creates the lazy MediaPlayer if it was never used, and then releases
     * it. The receiver is unregistered only if it is still registered, and the downloaded document
     * is deleted, so each new visit downloads it again.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (player != null) {
            player.release()
        }
        if (isRegisterBroadcast) {
            unregisterReceiver(downloadReceiver)
            isRegisterBroadcast = false
        }
        docFileDownload?.delete()
    }
}
