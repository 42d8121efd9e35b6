/*
 * Lets the user browse folders, pick files and return the picked files with a typed message to the
 * calling screen as an Activity result. backList works as a stack of directory paths:
 * initEventAndData lists the path on top of it through FileManageUtil. The three source buttons
 * reset the stack to one root, opening a folder pushes onto it, and back pops from it. The
 * adapter's change listener keeps the send button and size label in step with the selection.
 * initUI must run before initEventAndData, because it creates the lateinit adapter and load helper
 * and seeds the stack.
 */
package com.jallalia.lib.file.ui

import android.app.Activity
import android.content.Intent
import android.text.InputFilter
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.StringUtils
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.extend.bottomOutTransition
import com.jallalia.lib.extend.getExtraId
import com.jallalia.lib.extend.getExtraStatus
import com.jallalia.lib.extend.getExtraType
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.setExtraData
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.showSendSucceseShort
import com.jallalia.lib.extend.visible
import com.jallalia.lib.file.R
import com.jallalia.lib.file.adapter.FileAdapter
import com.jallalia.lib.file.bean.getSD_ROOT
import com.jallalia.lib.file.listener.MyFileImageListener
import com.jallalia.lib.file.type.DocType
import com.jallalia.lib.file.type.FileTypeManage
import com.jallalia.lib.file.type.PdfType
import com.jallalia.lib.file.type.PptType
import com.jallalia.lib.file.type.TxtType
import com.jallalia.lib.file.type.XlsType
import com.jallalia.lib.file.utlis.FileManage
import com.jallalia.lib.file.utlis.FileManageHelp
import com.jallalia.lib.file.utlis.FileManageUtil
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.utlis.KeyBoardUtils
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import kotlinx.android.synthetic.main.activity_select_file.*

/**
 * description：选择文件界(底部推入)
 */
class SelectFileActivity : BaseActivity() {

    //选人
    var id: Long = 0
    // id and type come from intent extras and are handed to the IM cache, which fills in the chat
    // avatar and name in the send dialog.
    var type: Int = 0

    // Created in initUI. It holds the current listing and the selection (select) that the send
    // dialog returns.
    lateinit var fileAdapter: FileAdapter
    // Set in initUI. It is used only for files that are not text, doc, xls, ppt or pdf, and the
    // safe call skips opening when it is null.
    protected var manage: FileManage? = null
    // Wraps recyclerView so it can switch between the empty-state placeholder and the list.
    lateinit var mLoadViewHelper: LoadViewHelper
    // ---------- 成员变量 ----------
    val backList = ArrayList<String>()
    // Each lazy path is computed on first read and then reused. wxPath is first read in initUI,
    // when it seeds the stack.
    private val mwPath: String by lazy { selectFileMwPath() }       // 我的文件路径
    private val wxPath: String by lazy { selectFileWxPath() }       // 微信文件路径

    override fun getContentViewId(): Int = R.layout.activity_select_file

    // Reloads the directory on top of backList. The adapter data is replaced even when the list is
    // empty, so old entries never stay under the placeholder. Called on a source switch and on
    // back.
    override fun initEventAndData() {
        FileManageUtil.getInstance().getList(getThisFilePath(), { list ->
            if (list.isEmpty())
                mLoadViewHelper.showEmpty()
            else
                mLoadViewHelper.restore()
            fileAdapter.setData(list)
        })
    }

    // Peeks at the top of the navigation stack without removing it. For example, [wx, wx/a] gives
    // wx/a, and an empty stack gives null.
    private fun getThisFilePath(): String? {
        val size = backList.size
        if (backList.isEmpty())
            return null
        return backList[size - 1]
    }

    //群主或者群管理员
    var isSuper: Boolean = false

    override fun initUI() {
        super.initUI()
        //群聊用到
        id = intent.getExtraId() as Long
        type = intent.getExtraType() as Int
        isSuper = (intent.getExtraStatus() as Boolean?) ?: false
        manage = FileManageHelp.getInstance().setImgeLoad(MyFileImageListener())
        initActionBar()
        rl_file_type.setOnClickListener {
            // Acts as a toggle: the menu opens only when it is currently gone.
            showTypeSelect(ll_menu.visibility == View.GONE)
        }
        // Tapping the dimmed shadow behind the menu closes it.
        v_shadow.setOnClickListener {
            showTypeSelect(false)
        }
        mw_file.setOnClickListener {
            // The stack is cleared first so the chosen root is its only entry, which means a later
            // back press leaves the screen instead of returning to the previous source.
            backList.clear()
            backList.add(mwPath)
            initEventAndData()
            // The filter bar label and the action bar title are both updated so they name the same
            // source.
            file_type_tv.text = StringUtils.getString(R.string.file_app_file)
            cusActionBar.setTitleText(StringUtils.getString(R.string.file_app_file))
            showTypeSelect(false)
        }
        wx_file.setOnClickListener {
            backList.clear()
            backList.add(wxPath)
            initEventAndData()
            file_type_tv.text = StringUtils.getString(R.string.file_wechat_file)
            cusActionBar.setTitleText(StringUtils.getString(R.string.file_wechat_file))
            showTypeSelect(false)
        }
        mobile_storage.setOnClickListener {
            backList.clear()
            backList.add(getSD_ROOT())
            initEventAndData()
            file_type_tv.text = StringUtils.getString(R.string.file_phone_storage)
            cusActionBar.setTitleText(StringUtils.getString(R.string.file_phone_storage))
            showTypeSelect(false)
        }
        fileAdapter = FileAdapter(this)
        // Files open a viewer and folders are entered, while selection is handled separately by
        // the change listener.
        fileAdapter.setItemClickListener { v, bean, _ ->
            if (bean.isFile()) {
                // The type is resolved from the file name alone. Each of the five matched types
                // opens OpenFileActivity in preview mode (isSelectFile false).
                val fileTypeModule = FileTypeManage.getInstance().getFileType(bean.fileName)
                if (fileTypeModule is TxtType) {
                    OpenFileActivity.go(
                        mActivity,
                        fileList = bean,
                        isSelectFile = false
                    )
                } else if (fileTypeModule is DocType) {
                    OpenFileActivity.go(
                        mActivity,
                        fileList = bean,
                        isSelectFile = false
                    )
                } else if (fileTypeModule is XlsType) {
                    OpenFileActivity.go(
                        mActivity,
                        fileList = bean,
                        isSelectFile = false
                    )
                } else if (fileTypeModule is PptType) {
                    OpenFileActivity.go(
                        mActivity,
                        fileList = bean,
                        isSelectFile = false
                    )
                } else if (fileTypeModule is PdfType) {
                    OpenFileActivity.go(
                        mActivity,
                        fileList = bean,
                        isSelectFile = false
                    )
                } else {
                    // Any other type is passed to FileManage with the tapped view.
                    manage?.openFile(null, bean.filePath, v, this)
                }
            } else {
                // 进入文件夹
                FileManageUtil.getInstance().getList(bean.filePath, { list ->
                    backList.add(bean.filePath)
                    if (list.isEmpty())
                        mLoadViewHelper.showEmpty()
                    else
                        mLoadViewHelper.restore()
                    fileAdapter.setData(list)
                })
            }
        }
        //选择回调
        fileAdapter.setChangeListener { _, data ->
            if (data.size == 0) {
                btn_send.isEnabled = false
                btn_send.text = getString(R.string.txt_send)
                val view = tv_data_size
                view.gone()
            } else {
                btn_send.isEnabled = true
                // The button text is formatted with the selected count and the literal "9".
                btn_send.text = getString(R.string.txt_send_tag, "${data.size}", "9")
                val view = tv_data_size
                view.visible()

                // Sums the originaSize values of the selection. For example, 1024 and 2048 give
                // 3072, which getFileSize turns into display text.
                var size = 0L
                for (bean in data) {
                    size += bean.originaSize
                }
                tv_data_size.text =
                    StringUtils.getString(
                        R.string.file_selected_size_tag,
                        FileManageUtil.getInstance().getFileSize(size)
                    )
            }
        }

        btn_send.setOnClickListener {
            showSendFileDialog()
        }
        mLoadViewHelper = LoadViewHelper(recyclerView)
        mLoadViewHelper.setImageEmpty(
            R.drawable.defaultpage_file,
            getString(R.string.file_no_file_2)
        )
        recyclerView.layoutManager = LinearLayoutManager(getMActivity())
        recyclerView.adapter = fileAdapter
        // Seeds the stack with the WeChat path so the first listing matches the title set in
        // initActionBar.
        backList.add(wxPath)
    }

    // The close icon finishes the whole picker at any folder depth, unlike the system back press,
    // which climbs one level.
    fun initActionBar() {
        cusActionBar.setTitleText(R.string.file_wechat_file)
        cusActionBar.setBackVisibility(true)
        cusActionBar.setBackDrawable(R.drawable.icon_close)
        cusActionBar.back.setOnClickListener {
            finish()
        }
    }

    fun showSendFileDialog() {
        NiceDialog()
            .setLayoutId(R.layout.dialog_send_file)
            .setConvertListener(object : ViewConvertListener() {
                override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                    val ivHead = holder.getView<ImageView>(R.id.iv_head)
                    val tvName = holder.getView<TextView>(R.id.tv_name)
                    val tvContent = holder.getView<TextView>(R.id.tv_content)
                    val etContent = holder.getView<EditText>(R.id.et_content)
                    // The dialog reads the adapter's selection when its view is built, and confirm
                    // sends this same list.
                    val list = fileAdapter.select
                    var size = 0L
                    for (bean in list) {
                        size += bean.originaSize
                    }
                    Mloger.e("SelectFileActivity----------------id==>$id ------type==>$type")
                    // Caps the message at 5000 characters.
                    etContent.filters = arrayOf<InputFilter>(
                        InputFilter.LengthFilter(5000)
                    )
                    //群聊加载具体群头像和群昵称
                    AroProviderUtils.instance.getIMCache()?.showChatHeadAndName(
                        id,
                        type,
                        ivHead,
                        tvName
                    )
                    //加载群昵称图标  //群主或管理员
                    AroProviderApi.getIMApi()?.loadGroupSuperIcon(tvName, isSuper)
                    // Shows the file count and the formatted total size of the files being sent.
                    tvContent.text =
                        getString(
                            R.string.file_select_size_tag,
                            "${list.size}",
                            FileManageUtil.getInstance().getFileSize(size)
                        )
                    // Cancel only closes the dialog, so the selection and the screen stay as they
                    // were.
                    holder.setOnClickListener(R.id.tv_cancel) {
                        dialog.dismissAllowingStateLoss()
                    }
                    // The keyboard is hidden before finishing. The trimmed message and the
                    // selected beans are put on the result intent, RESULT_OK is set, and then the
                    // activity finishes.
                    holder.setOnClickListener(R.id.tv_confirm) {
                        KeyBoardUtils.hideSoftInput(etContent)
                        val msg = etContent.text.trim().toString()
                        val intent = Intent()
                        intent.setExtraValue(msg)
                        intent.setExtraData(list)
                        setResult(Activity.RESULT_OK, intent)
                        ToastUtil.showSendSucceseShort()
                        dialog.dismissAllowingStateLoss()
                        finish()
                    }
                }
            })
            .setShowBottom(true)
            .show(this)
    }

    // Opening shows the views and then slides the menu in. Closing hides the shadow at once but
    // hides ll_menu only in onAnimationEnd, so the slide-out stays visible.
    private fun showTypeSelect(isShow: Boolean) {
        if (isShow) {
            ll_menu.visible()
            v_shadow.visible()
            val animation = AnimationUtils.loadAnimation(getMActivity(), R.anim.dialog_bottom_in)
            ll_menu.animation = animation
            animation.start()
        } else {
            v_shadow.gone()
            val animation2 = AnimationUtils.loadAnimation(getMActivity(), R.anim.dialog_bottom_out)
            animation2.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animat: Animation) {}
                override fun onAnimationRepeat(animat: Animation) {}
                override fun onAnimationEnd(animat: Animation) {
                    ll_menu.gone()
                }
            })
            ll_menu.animation = animation2
            animation2.start()
        }
    }

    // Empties the path stack and the adapter before the base teardown.
    override fun onDestroy() {
        backList.clear()
        fileAdapter.clear()
        super.onDestroy()
    }

    // Back climbs the stack. For example, [wx, wx/a, wx/a/b] drops wx/a/b and lists wx/a, and once
    // one entry is left the screen closes.
    override fun onBackPressed() {
        if (backList.size <= 1) {
            super.onBackPressed()
        } else {
            backList.removeAt(backList.size - 1)
            initEventAndData()
        }
    }

    // Every exit path, including confirm, back and close, goes through here and gets the bottom
    // slide-out transition.
    override fun finish() {
        super.finish()
        bottomOutTransition()
    }

}
