/*
 * Shows a chat file in an embedded TBS reader view and offers a menu to forward it, collect it,
 * toggle a floating window for it, or open it in another app. The companion go() packs the launch
 * arguments as intent extras, and initEventAndData reads them back under the same keys. The
 * floating state is keyed by idPath(): opening the screen takes down any floating window for the
 * file, and onDestroy puts it back while the flag is set. A sticky EventBus event closes the
 * screen when the source message is recalled.
 */
package com.jallalia.lib.file.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.checkOverlayPermission
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.file.R
import com.jallalia.lib.file.bean.EventWithdrawFile
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.file.utlis.FileFloatFactory
import com.jallalia.lib.floatingwindow.FloatWindowManager
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.utlis.FileUtils
import com.tencent.smtt.sdk.TbsReaderView

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class OpenFileActivity : BaseActivity(), TbsReaderView.ReaderCallback {

    /**
     * When true, the forward, float and collect actions are refused with a toast. The isDestroy()
     * method returns this flag.
     */
    private var isDestroy = false
    private var senderId = 0L //文件发送者
    private var mTbsReaderView: TbsReaderView? = null
    /**
     * Drives the float menu label and whether onDestroy re-adds the floating window.
     */
    private var mIsAddedToFloating = false
    /**
     * Passed to the floating window factory and to the collection send, so both carry the original
     * message time.
     */
    private var messageTime: Long = 0L //时间
    private lateinit var file: FileBean
    private var status = false                      //聊天中是否显示操作项
    /**
     * Compared with EventWithdrawFile.messageId; 0 means no recall can match.
     */
    private var serverId = 0L                       //消息id,用于监听是否发生撤回

    override fun getContentViewId(): Int {
        return R.layout.activity_open_file
    }

    /**
     * Each cast expects the type that go() stores under that key. Registering here pairs with the
     * unregister in onDestroy, so withdraw events only reach a live screen.
     */
    override fun initEventAndData() {
        EventBusUtils.register(this)
        serverId = intent.getExtraValue() as Long
        isDestroy = intent.getExtraType() as Boolean
        file = intent.getExtraData() as FileBean
        senderId = intent.getExtraId() as Long
        status = intent.getExtraStatus() as Boolean
        messageTime = intent.getLongExtra("time", 0L)

        val cusActionBar = findViewById<CusActionBar>(R.id.cusActionBar)
        cusActionBar.setBackVisibility(true)
        cusActionBar.back.setOnClickListener {
            finish()
        }
        // Middle ellipsis keeps both the start of a long file name and its extension visible.
        cusActionBar.title.ellipsize = TextUtils.TruncateAt.MIDDLE
        cusActionBar.setTitleText(file.fileName)

        // The more menu is only offered when the caller passed isSelectFile = true.
        if (status) {
            cusActionBar.setMoreVisibility(true)
            cusActionBar.setMoreImg(R.drawable.nav_icon_more)
            cusActionBar.more.setOnClickListener {
                showMenuDialog()
            }
        }

        //创建阅读页面
        // The served TBS SDK (44286) has its reader cut out: the constructor throws, and the page stays empty.
        mTbsReaderView = runCatching { TbsReaderView(this, this) }.getOrNull()
        // The reader view is attached only if construction succeeded. Otherwise the safe calls in
        // displayFile and onDestroy do nothing.
        if (mTbsReaderView != null) findViewById<RelativeLayout>(R.id.rl_tbsView).addView(
                mTbsReaderView,
                RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                )
        )

        //打开文件
        displayFile()

        //是否在浮窗展示
        FloatWindowManager.removeWindow(idPath(), false)?.run {
            // A non-null result means a floating window for this file was showing. It is hidden
            // while the full screen shows the file, and the flag makes onDestroy restore it.
            mIsAddedToFloating = true
        }
        LogUtil.d("===========================mIsAddedToFloating = $mIsAddedToFloating ${AroProviderUtils.getInstance().getIMCache() == null}")
    }

    /**
     * The menu labels double as keys: the listener compares the clicked text with the same string
     * resources, so the float item matches whichever label was shown.
     */
    fun showMenuDialog() {
        CenterListDialog(true)
                .setTitle(StringUtils.getString(R.string.file_select_item))
                .setContent(
                        Pair(StringUtils.getString(R.string.file_forward_friend), 0),
                        Pair(StringUtils.getString(if (mIsAddedToFloating) R.string.file_cancel_float_window else R.string.file_float_window), 0),
                        Pair(StringUtils.getString(R.string.file_collection), 0),
                        Pair(StringUtils.getString(R.string.file_use_other_app_open), 0)
                )
                .setItemListener {
                    when (it) {
                        StringUtils.getString(R.string.file_forward_friend) -> {
                            if (isDestroy()) {
                                return@setItemListener
                            }
                            // Forward sends with type 0 and the current server time. Collect sends
                            // with type 1 and the original messageTime. Both do nothing when
                            // getIMCache() returns null.
                            AroProviderUtils.getInstance().getIMCache()?.sendFileMessage(
                                    this,
                                    senderId,
                                    file.fileName,
                                    file.netFilePath,
                                    file.filePath,
                                    file.originaSize,
                                    0,
                                    TimeUtils.getServerMillis()
                            )
                        }
                        StringUtils.getString(R.string.file_cancel_float_window), StringUtils.getString(R.string.file_float_window) -> {
                            if (isDestroy()) {
                                return@setItemListener
                            }
                            checkOverlayPermission {
                                showOrRemoveFW()
                            }
                        }
                        StringUtils.getString(R.string.file_collection) -> {
                            if (isDestroy()) {
                                return@setItemListener
                            }
                            AroProviderUtils.getInstance().getIMCache()?.sendFileMessage(
                                    this,
                                    senderId,
                                    file.fileName,
                                    file.netFilePath,
                                    file.filePath,
                                    file.originaSize,
                                    1,
                                    messageTime
                            )
                        }
                        StringUtils.getString(R.string.file_use_other_app_open) -> openOther()
                    }
                }.show(mActivity)
    }

    /**
     * Returns the flag and shows a toast when it is true, so each guarded menu branch just
     * returns.
     */
    private fun isDestroy(): Boolean {
        isDestroy.takeIf { it }?.apply {
            ToastUtil.showShort(R.string.file_timerclear_cause_unsurport)
        }
        return isDestroy
    }

    private fun removeFromFloating() {
        FloatWindowManager.removeWindow(idPath())
        ToastUtil.showShort(R.string.file_has_delete_float_window)
    }

    private fun refreshFloatTitle(tvFloat: TextView?) {
        if (mIsAddedToFloating) {
            tvFloat?.text = StringUtils.getString(R.string.file_cancel_float_window)
        } else {
            tvFloat?.text = StringUtils.getString(R.string.file_float_window)
        }
    }

    /**
     * Adds a floating window built from the file as JSON plus messageTime. A non-null result means
     * the window exists, so the activity finishes and the float takes over. Returns whether the
     * add succeeded.
     */
    private fun showOrAddFloat(): Boolean {
        val add = FloatWindowManager
                .addWindow(
                        FileFloatFactory.createFileFloat(
                                JsonUtils.toJsonData(file),
                                messageTime
                        )
                ).apply {
                    if (this != null) {
                        finish()
                    }
                }
        return add != null
    }

    /**
     * Any result, whatever the request code, toggles the floating state.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        showOrRemoveFW()
    }

    /**
     * 显示或移除浮窗
     */
    private fun showOrRemoveFW() {
        if (mIsAddedToFloating) {
            removeFromFloating()
            // Removal always counts as done, so the flag flips unconditionally.
            mIsAddedToFloating = !mIsAddedToFloating
        } else {
            val showORAdd = showOrAddFloat()
            // The flag flips only when the add returned a window. A failed add leaves it false and
            // the menu keeps the "float" label.
            if (showORAdd) {
                mIsAddedToFloating = !mIsAddedToFloating
            }
        }
    }

    /**
     * 打开其他应用处理文件
     */
    fun openOther() {
        // openForType returns false when no app can handle the file type, and only then is the
        // long toast shown.
        FileTypeManage.getInstance().openForType(file.filePath, mActivity).takeIf { !it }
                ?.apply {
                    ToastUtil.showLong(R.string.file_surport_app_no_found)
                }
    }

    /**
     * 打开文件
     */
    private fun displayFile() {
        // The reader reads the document from "filePath" and uses "tempPath" as its working
        // directory, here the root of external storage.
        val bundle = Bundle()
        bundle.putString("filePath", file.filePath)
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().path)
        // preOpen checks whether the extension is supported. support is null when there is no
        // reader view, so the == true test rejects both null and false.
        val support = mTbsReaderView?.preOpen(FileUtils.getFileExtension(file.filePath), false)
        LogUtil.d("displayFile tbsReader = $mTbsReaderView support = $support")
        if (support == true) {
            mTbsReaderView?.openFile(bundle)
        }
    }

    /**
     * Reader callbacks are only logged; no action is taken on them.
     */
    override fun onCallBackAction(p0: Int?, p1: Any?, p2: Any?) {
        LogUtil.d("========== $p0, $p1 $p2")
    }

    /**
     * The reader is stopped and detached before super.onDestroy. If the flag is set,
     * addWindowByIdPath is called with the same key. This covers both a window hidden at start and
     * one just added before finish().
     */
    override fun onDestroy() {
        mTbsReaderView?.onStop()
        findViewById<RelativeLayout?>(R.id.rl_tbsView)?.removeView(mTbsReaderView)
        mTbsReaderView = null
        if (mIsAddedToFloating) {
            FloatWindowManager.addWindowByIdPath(idPath())
        }
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * The key is plain concatenation, e.g. "n/a.pdf" + "/sd/a.pdf" gives "n/a.pdf/sd/a.pdf". It
     * must be identical in removeWindow, addWindowByIdPath and the init lookup.
     */
    private fun idPath(): String {
        return file.netFilePath + file.filePath
    }

    /**
     * Sticky delivery means a recall posted before this screen registered still arrives at
     * registration time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onMessageEvent(event: EventWithdrawFile) {
        // The dialog cannot be dismissed by tapping outside, so the user must confirm, and
        // confirming closes the screen.
        if (serverId != 0L && serverId == event.messageId) {
            ConfirmDialog()
                    .setTitle(getString(R.string.file_msg_has_recalled))
                    .setConfirm(getString(R.string.txt_ok))
                    .setConfirmListener {
                        finish()
                    }
                    .setOutCancel(false)
                    .show(mActivity)
        }
        // The sticky event is removed whether it matched or not, so it is not redelivered to later
        // screens.
        EventBusUtils.removeSticky(event)
    }

    companion object {
        /**
         * Null senderId becomes 0. outTime is stored as "time", isSelectFile as "extraStatus",
         * isDestroy as "extraType" and serverId as "extraValue", matching the reads in
         * initEventAndData.
         */
        fun go(
            context: Context,
            senderId: Long? = 0,  //文件发送者
            dbId: Long? = 0,      //未使用
            fileList: FileBean,
            outTime: Long? = 0,
            isSelectFile: Boolean,
            isDestroy: Boolean = false,
            serverId: Long = 0
        ) {
            // Anko builds the intent from the key/value pairs and starts the activity from the
            // given context.
            AnkoInternals.internalStartActivity(
                    context, OpenFileActivity::class.java, arrayOf(
                    "extraId" to (senderId ?: 0L),
                    "extraData" to fileList,
                    "time" to outTime,
                    "extraStatus" to isSelectFile,
                    "extraType" to isDestroy,
                    "extraValue" to serverId
            )
            )
        }
    }
}
