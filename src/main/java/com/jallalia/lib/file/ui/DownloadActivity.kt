/*
 * Shows a chat file attachment and either opens it, downloads it or explains why it can't. Intent
 * extras written by go() are read in initEventAndData, which looks for a local copy whose MD5
 * matches the name or value in netFilePath. A match goes to openFile, which hands off by file
 * type. No match goes to judgingSize, which picks auto-download, a manual download button or an
 * expiry dialog. download() drives a FileDownloader task whose listener moves the UI between its
 * started, paused, failed and completed states. mIsAddedToFloating is shared by the menu,
 * showOrRemoveFW and onDestroy, and a sticky EventWithdrawFile closes the screen when this message
 * is recalled.
 */
package com.jallalia.lib.file.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.lib.app.BaseApp
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.checkOverlayPermission
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraTime
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraStatus
import com.jallalia.lib.extend.setExtraTime
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.file.R
import com.jallalia.lib.file.bean.EventWithdrawFile
import com.jallalia.lib.file.bean.FileBean
import com.jallalia.lib.file.bean.ImageFile
import com.jallalia.lib.file.extra.ellipsizeMiddleString
import com.jallalia.lib.file.extra.isNet
import com.jallalia.lib.file.type.ApkType
import com.jallalia.lib.file.type.AudioType
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.file.type.ImageType
import com.jallalia.lib.file.utlis.FileFloatFactory
import com.jallalia.lib.file.utlis.FileManageUtil
import com.jallalia.lib.file.utlis.FileOpenUtil
import com.jallalia.lib.floatingwindow.FloatWindowManager
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.imageload.rewrite.DomainRewriter
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.utlis.JsonUtils
import com.jallalia.lib.utlis.LogUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.utlis.BigDecimalUtils
import com.jallalia.utlis.FileUtils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_download_file.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity
import java.io.File
import java.io.Serializable
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Opens an attachment passed in by go(); the intent must carry a FileBean, or the cast in
 * initEventAndData fails.
 */
class DownloadActivity : BaseActivity() {
    override fun getContentViewId(): Int {
        return R.layout.activity_download_file
    }

    /**
     * Local download folder under the app's external files directory; localFilePath() appends the
     * bare file name to it.
     */
    private val mwPath: String by lazy {
        "${BaseApp.instance().getExternalFilesDir(null)?.absolutePath}/file/"
    }
    /**
     * A non-zero value marks a self-destructing message: isDestroy() blocks forward, float and
     * collect, and the audio player is told about it.
     */
    private var destroy = 0
    private var hasCoollect = false
    /**
     * Server message id; 0 means none, so onMessageEvent then never matches a recall.
     */
    private var serverId: Long = 0

    override fun initUI() {
        EventBusUtils.register(this)

        // Sets up FileDownloader with 15-second connect and read timeouts on the application
        // context before any task is created in download().
        FileDownloader.setupOnApplicationOnCreate(BaseApp.instance())
                .connectionCreator(FileDownloadUrlConnection.Creator(
                    FileDownloadUrlConnection.Configuration()
                        .connectTimeout(15000) // set connection timeout.
                        .readTimeout(15000)) // set read timeout.
                )
                .commit()

        super.initUI()
        cusActionBar.apply {
            backVisibility = true
            back.setOnClickListener { finish() }
        }
    }

    private lateinit var mFileBean: FileBean
    private var senderId: Long = 0
    private var mDbId: Long = 0
    private var messageTime: Long = 0
    /**
     * Held so onDestroy can pause a download still in progress.
     */
    var task: BaseDownloadTask? = null
    override fun initEventAndData() {
        // Each hard cast assumes go() put a value of that exact type under the matching key.
        serverId = intent.getExtraValue() as Long
        destroy = intent.getExtraTime() as Int
        hasCoollect = intent.getExtraStatus() as Boolean
        mFileBean = intent.getExtraData() as FileBean
        senderId = (intent.getExtraId() as? Long) ?: 0L
        mDbId = intent.getLongExtra("dbId", 0L)
        messageTime = intent.getLongExtra("time", 0L)

        LogUtil.e("messagetime==${messageTime}")

        LogUtil.e("${this.javaClass.simpleName}====filepath == >$mFileBean")
        FileTypeManage.getInstance().loadingBigFile(mFileBean.fileName, iv_type)
        tv_name.text = mFileBean.fileName
        // Width is zero until layout, so the listener waits for the first layout pass,
        // middle-ellipsizes the name to the measured width, then removes itself so it runs once.
        tv_name.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                val width = tv_name.width.toFloat()
                ellipsizeMiddleString(tv_name, mFileBean.fileName,width)
                tv_name.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
        tv_size.text = getString(R.string.file_file_size_with,FileManageUtil.getInstance().getFileSize(mFileBean.originaSize))
        // With a stored path, try it first, then the default download location; without one, only
        // the default location is checked.
        if (mFileBean.filePath?.isNotEmpty() == true) {
            // For a network path the URL's base name is treated as the content MD5, compared
            // without case. For example, ".../9E10....pdf" matches a local file whose MD5 string
            // is "9e10...".
            if (isNet(mFileBean.netFilePath)) {
                val oldName = FileUtils.getFileNameNoExtension(mFileBean.netFilePath)
                if (oldName.equals(FileUtils.getFileMD5ToString(mFileBean.filePath), ignoreCase = true)) {
                    openFile()
                } else {
                    // Rewriting filePath here also changes idPath() and the path later used for
                    // download and opening.
                    mFileBean.filePath = localFilePath()
                    if (oldName.equals(FileUtils.getFileMD5ToString(mFileBean.filePath), ignoreCase = true)) {
                        openFile()
                    } else {
                        judgingSize()
                    }
                }
            } else {
                // A non-network netFilePath is compared as a whole with the local MD5, and the
                // case must match.
                if (mFileBean.netFilePath == FileUtils.getFileMD5ToString(mFileBean.filePath)) {
                    openFile()
                } else {
                    mFileBean.filePath = localFilePath()
                    if ((mFileBean.netFilePath) == FileUtils.getFileMD5ToString(mFileBean.filePath)) {
                        openFile()
                    } else {
                        // No local copy and nothing to download: toast that the file is gone and
                        // close, skipping the floating-window check below.
                        ToastUtil.showShort(getString(R.string.file_file_has_delete))
                        finish()
                        return
                    }
                }
            }
        } else {
            if (isNet(mFileBean.netFilePath)) {
                mFileBean.filePath = localFilePath()
                val oldName = FileUtils.getFileNameNoExtension(mFileBean.netFilePath)
                if (FileUtils.isFileExists(mFileBean.filePath)) {
                    // This comparison ignores case, as do the URL-name checks above. The checks
                    // against netFilePath itself need the case to match exactly.
                    if ((oldName.toLowerCase()) == (FileUtils.getFileMD5ToString(mFileBean.filePath)).toLowerCase()) {
                        openFile()
                    } else {
                        judgingSize()
                    }
                } else {
                    judgingSize()
                }
            } else {
                ToastUtil.showShort(getString(R.string.file_file_has_delete))
                finish()
                return
            }
        }


        // A non-null result means a floating window already exists for this file; the flag
        // switches the menu label and makes onDestroy put the window back.
        if (FloatWindowManager.removeWindow(idPath(), false) != null) {
            mIsAddedToFloating = true //已经添加到浮窗
        }

        LogUtil.d("===========================$mIsAddedToFloating idPath = ${idPath()}")
    }


    /**
     * Picks how to fetch a file that has no valid local copy.
     */
    private fun judgingSize() {

        // Closes any progress dialog after a 200 ms delay on the main thread; openFile does the
        // same.
        mLaunch(mMain) {
            mDelay(200)
            ProgressDialog.getInstance().dismiss()
        }

        // Span between server time and the message time in units of 86400000 ms, one day. A
        // message sent three days ago gives 3, under the limit of 7, so it can still be fetched.
        val timeSpan = TimeUtils.getTimeSpan(TimeUtils.getServerMillis(), messageTime, 86400000)
        if (timeSpan < 7 && mFileBean.netFilePath != null) {
            LogUtil.e("------------originaSize == ${mFileBean.originaSize}")

            // Under 1024 * 1024 bytes, 1 MiB, the download starts at once; larger files wait for a
            // tap on the download button.
            if (mFileBean.originaSize < (1024 * 1024)) {
                download(mFileBean.filePath)
            } else {
                initDown(mFileBean.filePath)
            }
        } else {
            showFileOutTimeDialog()
        }
    }

    /**
     * Sends images, APKs and audio to their own screens and closes this one. Any other type stays
     * here with an open-with button and a more menu.
     */
    @SuppressLint("SetTextI18n")
    fun openFile() {
        mLaunch(mMain) {
            mDelay(200)
            ProgressDialog.getInstance().dismiss()
        }
        val fileType = FileTypeManage.getInstance().getFileType(mFileBean.fileName)

        if (fileType is ImageType) {
            // The ImageFile descriptor is passed only when hasCoollect is true; otherwise the
            // media screen gets null.
            AroUtils.goMediaActivity(mFileBean.netFilePath, null, 0, false, if (hasCoollect) ImageFile(senderId, mFileBean.fileName, mFileBean.netFilePath, mFileBean.filePath, mFileBean.originaSize, messageTime) else null, hasCoollect)
            finish()
            return
        }
        if (fileType is ApkType) {
            FileOpenUtil.openAPK(mFileBean.filePath, btn_open_other, mActivity)
            finish()
            return
        }
        if (fileType is AudioType) {
            // destroy is passed on as a boolean: any non-zero value counts as self-destructing.
            AudioPlayActivity.go(mActivity, senderId, mFileBean, messageTime, true, destroy != 0, serverId)
            finish()
            return
        }
        btn_open_other.visibility = View.VISIBLE
        tv_open_other.visibility = btn_open_other.visibility
        btn_open_other.setOnClickListener {
            openOther()
        }

        cusActionBar.apply {
            moreVisibility = true
            moreImg = R.drawable.nav_icon_more
            more.setOnClickListener {
                showMenuDialog()
            }
        }
    }

    private fun showFileOutTimeDialog() {
        ConfirmDialog()
            .setTitle(getString(R.string.file_has_expired_or_clear))
            .setConfirm(getString(R.string.file_confirm)).setConfirmListener { finish() }.setOutCancel(false).show(this)
    }

    //判断是否已经添加到浮窗
    private var mIsAddedToFloating = false
    private var mIsUnknownFile = true
    /**
     * The handler matches by label text, so the four labels must differ; both float labels lead to
     * the same toggle.
     */
    private fun showMenuDialog() {
        CenterListDialog(true)
            .setTitle(getString(R.string.file_select_item)).setContent(
        kotlin.Pair(getString(R.string.file_forward_friend), 0),
        kotlin.Pair(getString(if (mIsAddedToFloating) R.string.file_cancel_float_window else R.string.file_float_window), 0),
        kotlin.Pair(getString(R.string.file_collection), 0),
        kotlin.Pair(getString(R.string.file_use_other_app_open), 0)).setItemListener {
            when (it) {
                getString(R.string.file_forward_friend) -> {
                    if (isDestroy()) return@setItemListener
                    // Forwarding passes type 0 with the current server time, while collecting
                    // passes type 1 with the original message time.
                    AroProviderUtils.getInstance().getIMCache()?.sendFileMessage(this@DownloadActivity, senderId, mFileBean.fileName, mFileBean.netFilePath, mFileBean.filePath, mFileBean.originaSize, 0, TimeUtils.getServerMillis())
                }
                getString(R.string.file_cancel_float_window), getString(R.string.file_float_window) -> {
                    if (isDestroy()) return@setItemListener
                    // The toggle runs only through checkOverlayPermission; onActivityResult also
                    // calls it when the user returns from another screen.
                    checkOverlayPermission { showOrRemoveFW() }
                }
                getString(R.string.file_collection) -> {
                    if (isDestroy()) return@setItemListener
                    AroProviderUtils.getInstance().getIMCache()?.sendFileMessage(this@DownloadActivity, senderId, mFileBean.fileName, mFileBean.netFilePath, mFileBean.filePath, mFileBean.originaSize, 1, messageTime)
                }
                // Opening with another app is not blocked for self-destructing messages, unlike
                // the other three items.
                getString(R.string.file_use_other_app_open) ->
                    openOther()
            }
        }.show(mActivity)
    }

    /**
     * 判断是否焚毁
     */
    private fun isDestroy(): Boolean {
        if (destroy != 0) {
            ToastUtil.showShort(getString(R.string.file_timerclear_cause_unsurport))
            return true
        }
        return false
    }

    /**
     * 已经从浮窗中移除
     */
    private fun removeFromFloating() {

        FloatWindowManager.removeWindow(idPath())

        ToastUtil.showShort(getString(R.string.file_has_delete_float_window))
    }

    /**
     * 根据添加状态变更标题
     */
    private fun refreshFloatTitle(tvFloat: TextView?) {
        if (mIsAddedToFloating) {
            tvFloat?.text = getString(R.string.file_cancel_float_window)
        } else {
            tvFloat?.text = getString(R.string.file_float_window)
        }
    }

    /**
     * 添加到浮窗
     * */
    private fun showOrAddFloat(): Boolean {

        // The float entry is built from the bean serialized to JSON plus the message time.
        val addFloatFile = FileFloatFactory.createFileFloat(JsonUtils.toJsonData(mFileBean), messageTime)
        LogUtil.d("showOrAddFloat idPath = ${addFloatFile.idPath}")
        LogUtil.d("showOrAddFloat idPath = ${idPath()}")
        // On success the screen closes, and showOrRemoveFW flips the flag only when this returns
        // true.
        if (FloatWindowManager.addWindow(addFloatFile) != null) {
            finish()
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs the float toggle for every result, whatever the request code.
        showOrRemoveFW()
    }

    @SuppressLint("InlinedApi")
    fun showOrRemoveFW() {
        // Removal always flips the flag; adding flips it only when showOrAddFloat succeeded.
        if (mIsAddedToFloating) {
            removeFromFloating()
            mIsAddedToFloating = !mIsAddedToFloating
        } else {
            if (showOrAddFloat()) {
                mIsAddedToFloating = !mIsAddedToFloating
            }
        }
    }


    /**
     * Key for this file's floating window, built by joining netFilePath and filePath; it has to be
     * the same here, in initEventAndData and in onDestroy.
     */
    private fun idPath() = mFileBean.netFilePath + mFileBean.filePath

    /**
     * Keeps only the last path segment of fileName, so "docs/a.pdf" becomes mwPath + "a.pdf".
     */
    private fun localFilePath(): String = mwPath + File(mFileBean.fileName.toString()).name

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtils.unregister(this)
        // Stops an unfinished download when the screen goes away.
        task?.pause()
        // mIsUnknownFile is never set false in this class, so this check rests on the float flag
        // alone. It re-adds the window that initEventAndData took off.
        if (mIsAddedToFloating && mIsUnknownFile) {
            FloatWindowManager.addWindowByIdPath(idPath())
        }
    }

    companion object {
        /**
         * destroy:1 焚毁
         */
        fun go(context: Context, senderId: Long?, dbId: Long?, file: FileBean, outTime: Long, hasColllect: Boolean = false, destroy: Int = 0, serverId: Long = 0) {
            if (context is AppCompatActivity) {
                context.startActivity<DownloadActivity>("extraId" to senderId, "dbId" to dbId, "extraData" to file, "time" to outTime,
                    "extraStatus" to hasColllect, "extraTime" to destroy, "extraValue" to serverId)
            } else {
                val intent = Intent(context, DownloadActivity::class.java)
                intent.setExtraId(senderId)
                intent.setExtraData(file)
                intent.putExtra("dbId", dbId as Serializable?)
                intent.putExtra("time", outTime)
                intent.setExtraStatus(hasColllect)
                intent.setExtraTime(destroy)
                intent.setExtraValue(serverId)

                // A non-activity context needs a new task to start an activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        }
    }

    private fun openOther() {
        val context = mActivity
        if(!FileTypeManage.getInstance().openForType(mFileBean.filePath,context)){
            ToastUtil.showLong(getString(R.string.file_surport_app_no_found))
        }
    }

    /**
     * Shows the manual download button; paused() calls this again, which turns the button back on.
     */
    private fun initDown(path: String) {
        btn_download.isEnabled = true
        btn_download.visibility = View.VISIBLE
        btn_download.setOnClickListener {
            btn_download.isEnabled = false   //防止暴力点击
            download(path)
        }
    }


    /**
     * After an error, tapping the download row starts the whole download again.
     */
    fun reStartDownload(path: String) {
        iv_status.imageResource = R.drawable.download_icon_continue
        rl_download.setOnClickListener { download(path) }
    }


    private fun download(path: String) {

        Mloger.d("File download:${mFileBean.netFilePath}")

        // Only the download URL is rewritten; the bean keeps its original netFilePath.
        val newPath = DomainRewriter.replaceOssDomain(mFileBean.netFilePath)
        Mloger.d("File download old:${mFileBean.netFilePath} newPath:$newPath")
        val fileDownloader = FileDownloader.getImpl()
        task = fileDownloader.create(newPath)

        task?.run {
            // Fetches the file again even if a copy is already at the path, retries up to three
            // times and limits progress callbacks to one per 150 ms.
            setForceReDownload(true)
            setAutoRetryTimes(3)
            setPath(path)?.setCallbackProgressMinInterval(150)
                    ?.setListener(object : FileDownloadSampleListener() {

                        @SuppressLint("SetTextI18n")
                        override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                            DecimalFormat("#0").setRoundingMode(RoundingMode.FLOOR)

                            // The fraction uses originaSize rather than totalBytes. If the helper
                            // returns the plain quotient, 524288 of 1048576 bytes gives 0.5, which
                            // shows as 50.
                            val progress = if (soFarBytes == 0) 0f else BigDecimalUtils.divide(soFarBytes * 1.0, (mFileBean.originaSize.toDouble())).toFloat()
                            runOnUiThread {
                                val percent: Int = (progress * 100).toInt()
                                qmui_pb.setProgress(percent, false)
                                LogUtil.e("progress===========>$percent  ======>max == ${qmui_pb.maxValue}=======>pro==${qmui_pb.progress}")

                            }
                        }

                        // Hides the download controls and opens the finished file, which may close
                        // this screen.
                        override fun completed(task: BaseDownloadTask) {
                            rl_download.gone()
                            btn_download.gone()
                            openFile()
                        }

                        override fun started(task: BaseDownloadTask) {
                            btn_download.gone()
                            rl_download.visible()
                            iv_status.imageResource = R.drawable.download_icon_suspend
                            qmui_pb.setMaxValue(100)
                            // While running, tapping the row pauses the task by its id, which
                            // leads to paused() below.
                            rl_download.setOnClickListener { fileDownloader.pause(task?.id ?: 0) }
                        }

                        // Swaps the progress row for a continue button that calls download(path)
                        // again.
                        override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                            rl_download.gone()
                            btn_download.text = getString(R.string.file_continue_download)
                            initDown(path)
                        }

                        // Deletes the partial file so the retry starts clean, and switches the row
                        // to a retry icon.
                        override fun error(task: BaseDownloadTask, e: Throwable) {
                            reStartDownload(path)
                            FileUtils.deleteFile(path)
                            ToastUtil.showShort(getString(R.string.file_network_error))
                        }

                        // Same handling as error: reset the row, delete the file and show a
                        // network error.
                        override fun warn(task: BaseDownloadTask) {
                            reStartDownload(path)
                            FileUtils.deleteFile(path)
                            ToastUtil.showShort(getString(R.string.file_network_error))
                        }

                    })
        }?.start()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventWithdrawFile) {
        // Reacts only when this screen has a server id equal to the recalled message's id; the
        // dialog then closes the screen.
        if (serverId != 0L && serverId == event.messageId) {
            ConfirmDialog()
                .setTitle(getString(R.string.file_msg_has_recalled))
                .setConfirm(getString(R.string.txt_ok)).setConfirmListener { finish() }.setOutCancel(false).show(mActivity)
        }
        // The sticky event is removed in every case, so it is not delivered again to later
        // subscribers.
        EventBusUtils.removeSticky(event)
    }
}
