/*
 * Shows a popup list of messages marked important and lets the user open each one in its chat,
 * quote it, forward it or delete it, one at a time or in a batch. The presenter loads the list on
 * each resume, and its callbacks, renderLaterList and renderLaterFail, draw the result on the main
 * dispatcher. mImportants is the single list that the activity and the adapter both work from.
 * mAdapter.isSelect switches between normal mode and a multi-select mode, and only changeStatus
 * flips it. Before an action runs, the message is read again by its database id and checked with
 * ImportantThingUtil, where status 0 means the message is still available.
 */
package com.jallalia.module.im.ui

import android.content.Intent
import android.graphics.Typeface
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.base.BaseMVPPopupActivity
import com.jallalia.lib.extend.gone
import com.jallalia.lib.extend.invisible
import com.jallalia.lib.extend.setExtraId
import com.jallalia.lib.extend.setExtraTime
import com.jallalia.lib.extend.setExtraType
import com.jallalia.lib.extend.setExtraValue
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.visible
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.bean.BeanImportant
import com.jallalia.module.im.dapter.ImportantMsgAdapter
import com.jallalia.module.im.extend.getMessageSelf
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.model.VoiceMessage216
import com.jallalia.module.im.presenter.ImportantThingContract
import com.jallalia.module.im.presenter.ImportantThingPresent
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.utils.ForwardingUtils
import com.jallalia.module.im.utils.ImportantThingUtil
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.string
import com.tencent.mars.xlog.Mloger
import java.util.Locale

@RequiresPresenter(ImportantThingPresent::class)
class ImportantMsgActivity : BaseMVPPopupActivity<ImportantThingPresent>(), ImportantThingContract.View {
    /**
     * Handed to the adapter in initUI and then only changed in place (clear/addAll, removeAll,
     * removeAt), with the adapter notified after each change.
     */
    var mImportants = mutableListOf<BeanImportant>()
    private lateinit var mLoadViewHelper: LoadViewHelper
    lateinit var mAdapter: ImportantMsgAdapter
    override fun getContentViewId(): Int = R.layout.activity_important_msg

    /**
     * mAdapter and mLoadViewHelper are lateinit and first assigned here, while initViewClick,
     * onResume and the presenter callbacks all read them.
     */
    override fun initUI() {
        findViewById<RecyclerView>(R.id.rv_important).layoutManager = LinearLayoutManager(this)
        mAdapter = ImportantMsgAdapter(this, mImportants)
        findViewById<RecyclerView>(R.id.rv_important).adapter = mAdapter
        mLoadViewHelper = LoadViewHelper(findViewById<RecyclerView>(R.id.rv_important))
        // The empty layout supplies the vv_empty and iv_empty views that showEmpty looks up inside
        // emptyView.
        mLoadViewHelper.setEmptyVewRes(R.layout.view_empty_video)
        findViewById<CusActionBar>(R.id.cab_important).more.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        findViewById<CusActionBar>(R.id.cab_important).more.setOnClickListener {
            // An empty list never enters selection mode, so the batch delete bar cannot appear
            // with nothing to select.
            if (mImportants.size == 0) {
                return@setOnClickListener
            }

            changeStatus()
        }
    }

    override fun initViewClick() {
        findViewById<FrameLayout>(R.id.ll_important_delete).setOnClickListener {
            // Batch delete opens the dialog only when at least one row is selected, and passes -1
            // so that showDeleteDialog and delete treat it as a batch.
            val has = mImportants.count {
                it.isSelect
            } > 0
            if (has) {
                showDeleteDialog(-1)
            }
        }
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                // In selection mode a long press is not consumed and does nothing; otherwise it
                // opens the per-item dialog for that row.
                return if (mAdapter.isSelect) {
                    false
                } else {
                    showDeleteDialog(position)
                    true
                }
            }

            override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                if (mAdapter.isSelect) {
                    // In selection mode a tap only recounts the isSelect flags to refresh the
                    // title and the delete button.
                    setTitle()
                } else {
                    val beanImportant = mImportants!![position]
                    // Reloads the current copy of the message by database id, because the stored
                    // entry may be out of date.
                    val chatMsg = IMManagerExt.getInstance().getMessageManager()
                        .getMessage(
                            beanImportant.message.getDbId()
                        )
                    if (chatMsg != null) {
                        val status = ImportantThingUtil.getImportantMsgStatus(chatMsg)
                        // Each non-zero status shows its own toast (withdraw, delete, private,
                        // cleared); only other statuses open ChatActivity at the message.
                        when (status) {
                            1 -> {
                                ToastUtil.showShort(R.string.important_thing_status_withdraw)
                            }
                            2 -> {
                                ToastUtil.showShort(R.string.important_thing_status_delete)
                            }
                            3 -> {
                                ToastUtil.showShort(R.string.important_thing_status_private)
                            }
                            4 -> {
                                ToastUtil.showShort(R.string.important_thing_status_cleared)
                            }
                            else -> {
                                val intent = Intent(this@ImportantMsgActivity, ChatActivity::class.java)
                                intent.setExtraId(chatMsg.getChatId())
                                intent.setExtraType(chatMsg.getType())
                                // The create time goes into the value extra and the database id
                                // into the time extra; the quote action in showDeleteDialog uses
                                // the same pairing.
                                intent.setExtraValue(chatMsg.getCreateTime())
                                intent.setExtraTime(chatMsg.getDbId())
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                this@ImportantMsgActivity.startActivity(intent)
                            }
                        }
                        // A row whose status has changed is redrawn. For status 1 its message is
                        // rebuilt from the reloaded one, and the old message is kept when
                        // MessageFactory returns null.
                        if (beanImportant.status != status) {
                            if (status == 1)
                                beanImportant.message = MessageFactory.getMessage(chatMsg) ?: beanImportant.message
                            mAdapter.notifyItemChanged(position)
                        }
                    } else ToastUtil.showShort(R.string.important_thing_status_delete)
                }
            }

        })
    }

    override fun initEventAndData() {

    }

    override fun onResume() {
        super.onResume()
        // Reloading is skipped in selection mode, because renderLaterList replaces the whole list
        // and would drop the current selections.
        if (!mAdapter.isSelect) {
            mLoadViewHelper.showLoading()
            presenter.getImportantThing()
        }
    }

    override fun isUmengStatistics(): Boolean {
        return true
    }

    /**
     * The list is replaced on the calling thread, while view updates and the adapter refresh run
     * in mMain.
     */
    override fun renderLaterList(list: MutableList<BeanImportant>) {
        mImportants.clear()
        mImportants.addAll(list)

        mLaunch(mMain) {
            // Non-empty lists get this bottom dialog background; showEmpty switches to a different
            // background and hides the more action.
            findViewById<ConstraintLayout>(R.id.cl_important).setBackgroundResource(R.drawable.rect_common_dialog_bottom_bg)
            mLoadViewHelper.restore()
            findViewById<CusActionBar>(R.id.cab_important).setMoreVisibility(true)
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * A failed load shows the same empty state as a list with no entries.
     */
    override fun renderLaterFail() {
        mLaunch(mMain) {
            showEmpty()
        }
    }

    /**
     * Also called from delete once the last entry is removed.
     */
    private fun showEmpty() {
        findViewById<ConstraintLayout>(R.id.cl_important).setBackgroundResource(R.drawable.rect_f7f7f8_top_16dp)
        findViewById<CusActionBar>(R.id.cab_important).setMoreVisibility(false)
        var im_vvVideo = mLoadViewHelper.emptyView.findViewById<VideoView>(R.id.vv_empty)
        var im_ivImage = mLoadViewHelper.emptyView.findViewById<ImageView>(R.id.iv_empty)
        val currentLocale = IntlUtils.getAppLocale()
        // English and traditional Chinese get a static image, other locales the guide video
        if (currentLocale.language == Locale.US.language) {
            invisible(im_vvVideo)
            visible(im_ivImage)
            im_ivImage.setImageResource(R.drawable.chat_important_empty_en)
        } else if (currentLocale.language.contains(Locale.CHINESE.language) && (currentLocale.country == Locale.TRADITIONAL_CHINESE.country || currentLocale.country.contains(
                "HK"
            ))) {
            invisible(im_vvVideo)
            visible(im_ivImage)
            im_ivImage.setImageResource(R.drawable.chat_important_empty_tw)
        } else {
            visible(im_vvVideo)
            invisible(im_ivImage)

            im_vvVideo?.setZOrderOnTop(true)
            // Plays the bundled raw guide video in a loop; the info listener only logs each event
            // and reports it as handled.
            im_vvVideo?.setVideoURI(Uri.parse("android.resource://$packageName/${R.raw.important_guide}"))
            im_vvVideo?.setOnPreparedListener { mp ->
                mp?.isLooping = true
                mp?.setOnInfoListener(MediaPlayer.OnInfoListener { mp, what, extra ->
                    Mloger.e("-----------what == $what ----3")
                    return@OnInfoListener true
                })
            }
            im_vvVideo?.start()
        }
        mLoadViewHelper.showEmpty()
    }

    /**
     * Flips selection mode, then redraws every row so they show or hide their selection state.
     */
    private fun changeStatus() {
        mAdapter.isSelect = !mAdapter.isSelect
        if (mAdapter.isSelect) {
            findViewById<CusActionBar>(R.id.cab_important).setMoreImg(0)
            findViewById<CusActionBar>(R.id.cab_important).setMoreText(getString(R.string.base_cancel))
            findViewById<CusActionBar>(R.id.cab_important).setTitleDrawable(0)
            setTitle()
            visible(findViewById<FrameLayout>(R.id.ll_important_delete))
        } else {
            // Clears every flag on leaving, so the next selection starts from none and setTitle
            // counts from zero.
            mImportants.forEach {
                it.isSelect = false
            }
            findViewById<CusActionBar>(R.id.cab_important).setMoreImg(R.drawable.im_important_msg_set)
            findViewById<CusActionBar>(R.id.cab_important).setMoreText("")
            findViewById<CusActionBar>(R.id.cab_important).setTitleDrawable(R.drawable.im_important_title)
            findViewById<CusActionBar>(R.id.cab_important).setTitleText(R.string.im_important_thing)
            gone(findViewById<FrameLayout>(R.id.ll_important_delete))
        }
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Counts the selected rows for the title; with none selected the delete label is dimmed to 0.7
     * alpha. For example, 3 selected fills the title format with "3".
     */
    private fun setTitle() {
        val len = mImportants.count {
            it.isSelect
        }
        if (len == 0) {
            findViewById<TextView>(R.id.tv_important_delete).alpha = 0.7f
        } else {
            findViewById<TextView>(R.id.tv_important_delete).alpha = 1.0f
        }
        findViewById<CusActionBar>(R.id.cab_important).setTitleText(getString(R.string.im_already_select_count, len.toString()))
    }

    private fun removeAll() {
        // Drops only the selected rows from the shared list; the stored records are removed
        // separately, in delete.
        mImportants.removeAll {
            it.isSelect
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun showDeleteDialog(position: Int) {
        val list: Array<Pair<String, Int>>
        // Batch deletion and unavailable messages only offer deleting
        if (position == -1 || mImportants[position].status != 0) {
            list = arrayOf(Pair(string(R.string.im_delete), 0))
        } else {
            val message = mImportants[position].message
            // True only for a VoiceNew VoiceMessage216 whose isTxtEmpty() returns true.
            val isTxtEmpty = message.contentType == IMElemType.VoiceNew && message is VoiceMessage216 && message.isTxtEmpty()
            val contentType = message.contentType

            // A null contentType skips this branch and falls through to the type checks below.
            list = if (isTxtEmpty || contentType != null && !contentType.isF) {
                arrayOf(
                    Pair(string(R.string.im_delete), 0)
                )
            } else if (!(message.contentType == IMElemType.Text ||
                    message.contentType == IMElemType.TextNew ||
                    message.contentType == IMElemType.FromGroupReply ||
                    message.contentType == IMElemType.Reply ||
                    message.contentType == IMElemType.ReplyNew ||
                    message.contentType == IMElemType.At ||
                    message.contentType == IMElemType.ImageNew ||
                    message.contentType == IMElemType.Video) && !(message.contentType == IMElemType.VoiceNew
                    && message is VoiceMessage216
                    && !message.isTxtEmpty())
            ) {
                // Quoting is only offered for text-like, image, video and transcribed voice messages
                arrayOf(
                    Pair(string(R.string.im_transfer), 0),
                    Pair(string(R.string.im_delete), 0)
                )
            } else {
                // Reached for the listed text, reply, at, image and video types and for VoiceNew
                // with text, so a Text message gets quote, forward and delete.
                arrayOf(
                    Pair(string(R.string.im_quote), 0),
                    Pair(string(R.string.im_transfer), 0),
                    Pair(string(R.string.im_delete), 0)
                )
            }
        }
        // Choices are matched by comparing the chosen label with the resource strings, and every
        // pair carries 0. Quote and forward check the status again through getStatus first; delete
        // does not.
        val centerListDialog = CenterListDialog(true)
            .setTitle(string(R.string.im_items))
            .setContent(*list)
            .setItemProListener { _, item ->
                if (item == string(R.string.im_quote)) {
                    getStatus(position) {
                        val intent = Intent(this, ChatActivity::class.java)
                        intent.setExtraId(it.chatId)
                        intent.setExtraType(it.type)
                        intent.setExtraValue(it.createTime)
                        intent.setExtraTime(it.dbId)
                        // Passes the database id of the quoted message under the "replayId" key.
                        intent.putExtra("replayId", mImportants[position].message.dbId)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                } else if (item == string(R.string.im_transfer)) {
                    getStatus(position) {
                        // Records the reloaded message's getMessageSelf() value, then opens the
                        // recent-chat picker to choose where it is sent.
                        ForwardingUtils.getInstance().recordMsg(it.getMessageSelf())
                        ForwardingUtils.getInstance().goSelectSendRecentActivity(mActivity)
                    }
                } else if (item == string(R.string.im_delete)) {
                    delete(position)
                }
            }

        centerListDialog.show(mActivity)
    }

    /**
     * Runs action with the reloaded message only when its status is 0, otherwise shows not-exist.
     * A changed status refreshes the row the same way as onItemClick does.
     */
    fun getStatus(position: Int, action: ((IMBeanMessage) -> Unit)?) {
        val beanImportant = mImportants!![position]
        val chatMsg = IMManagerExt.getInstance().messageManager.getMessage(
            beanImportant.message.dbId
        )
        if (chatMsg != null) {
            val status = ImportantThingUtil.getImportantMsgStatus(chatMsg)
            if (status == 0) {
                action?.invoke(chatMsg)
            } else {
                ToastUtil.showShort(R.string.im_msg_not_exsit)
            }
            if (beanImportant.status != status) {
                if (status == 1)
                    beanImportant.message = MessageFactory.getMessage(chatMsg) ?: beanImportant.message
                mAdapter.notifyItemChanged(position)
            }
        } else ToastUtil.showShort(R.string.im_msg_not_exsit)
    }

    private fun delete(position: Int) {
        // In selection mode the position (-1 from the batch button) is ignored. Every selected
        // entry is removed from storage and from the list, and changeStatus then leaves selection
        // mode.
        if (mAdapter.isSelect) {
            val items = mImportants.filter {
                it.isSelect
            }
            ImportantThingUtil.removeImportantThings(items)
            removeAll()
            changeStatus()
        } else {
            // A single row is removed from the list even when its inner message is null and
            // nothing is removed from storage.
            val baseMessage = mImportants[position].message.message
            if (baseMessage != null)
                ImportantThingUtil.removeImportantThing(baseMessage)
            mImportants.removeAt(position)
            mAdapter.notifyItemRemoved(position)
        }
        // An emptied list switches to the empty state, which hides the more action and so keeps
        // selection mode from being entered again.
        if (mImportants.size == 0) {
            showEmpty()
        }
    }

}
