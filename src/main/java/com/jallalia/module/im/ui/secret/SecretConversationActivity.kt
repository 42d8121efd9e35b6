/*
 * Shows the secret conversations that SecretConversationPresenter loads, and lets the user add or
 * remove them. initEventAndData calls analysisEnter and then asks for the list; renderConversation
 * replaces mDatas and toggles the empty view. Add starts SelectFriendsActivity for a result, and
 * the returned friend's id goes to addSecretConversation. A confirmed long press sends the row's
 * chatId to removeSecretConversation. After either succeeds, the whole list is fetched again
 * rather than patched by id.
 */
package com.jallalia.module.im.ui.secret

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jallalia.im.basic.bean.IMBeanConversation
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.base.BaseMVPActivity
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.extend.getExtraData
import com.jallalia.lib.framework.presenter.factory.RequiresPresenter
import com.jallalia.lib.framework.widget.adapter.CommonAdapter
import com.jallalia.lib.framework.widget.adapter.MultiItemTypeAdapter
import com.jallalia.lib.framework.widget.adapter.base.ViewHolder
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.extend.basic_extend.friendName
import com.jallalia.lib.imageload.ImageLoader
import com.jallalia.lib.utlis.LoadViewHelper
import com.jallalia.lib.widget.CusActionBar
import com.jallalia.module.im.R
import com.jallalia.module.im.presenter.SecretConversationContract
import com.jallalia.module.im.presenter.SecretConversationPresenter
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.friends.SelectFriendsActivity
import com.jallalia.utlis.ToastUtil

/**
 * The secret conversations (chats with the friends marked secret, which the chat list and the
 * search leave out): tap opens the chat, long press takes it off, Add picks a friend to make secret.
 */
@RequiresPresenter(SecretConversationPresenter::class)
class SecretConversationActivity : BaseMVPActivity<SecretConversationPresenter>(), SecretConversationContract.View {

    private val mDatas = mutableListOf<IMBeanConversation>()
    /**
     * Bound to mDatas, which renderConversation refills in place.
     */
    private lateinit var mAdapter: CommonAdapter<IMBeanConversation>
    private lateinit var mLoadView: LoadViewHelper

    override fun getContentViewId() = R.layout.activity_secret_conversation

    override fun initUI() {
        val bar = findViewById<CusActionBar>(R.id.cusActionBar)
        bar.setTitleText(R.string.im_private_conversation)
        bar.setMoreText(getString(R.string.im_add))
        bar.more.setOnClickListener {
            // The answer arrives in onActivityResult under REQUEST_FRIEND.
            startActivityForResult(Intent(this, SelectFriendsActivity::class.java), REQUEST_FRIEND)
        }
        val list = findViewById<RecyclerView>(R.id.rv_secret)
        list.layoutManager = LinearLayoutManager(this)
        mAdapter = object : CommonAdapter<IMBeanConversation>(this, R.layout.item_secret_conversation, mDatas) {
            override fun convert(holder: ViewHolder, t: IMBeanConversation, position: Int) {
                // Each chatId is looked up as a contact id. An unknown one shows the raw id, and
                // loadAvatar gets a null icon.
                val friend = IMFriendsManager.getInstance().getContactInfo(t.chatId)
                holder.setText(R.id.tv_name, friend?.friendName ?: t.chatId.toString())
                // Zero unread shows empty text rather than 0.
                holder.setText(R.id.tv_unread, if (t.unReadCount > 0) t.unReadCount.toString() else "")
                ImageLoader.loadAvatar(friend?.usericon, holder.getView(R.id.iv_head))
            }
        }
        mAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: android.view.View, holder: RecyclerView.ViewHolder, position: Int) {
                // Every row opens as a single chat with the row's chatId.
                ChatActivity.go(this@SecretConversationActivity, mDatas[position].chatId, IMConversationType.Single)
            }

            override fun onItemLongClick(view: android.view.View, holder: RecyclerView.ViewHolder, position: Int): Boolean {
                // The id is read before the dialog opens, so confirming removes the row that was
                // pressed, even if the list reloads in the meantime.
                val id = mDatas[position].chatId
                AlertDialog.Builder(this@SecretConversationActivity)
                    .setMessage(R.string.im_remove_private_conversation)
                    .setPositiveButton(android.R.string.ok) { _, _ -> presenter.removeSecretConversation(listOf(id)) }
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
                return true
            }
        })
        list.adapter = mAdapter
        mLoadView = LoadViewHelper(list)
        mLoadView.setImageEmpty(R.drawable.defaultpage_nosearch, getString(R.string.im_no_private_conversation))
    }

    override fun initEventAndData() {
        presenter.analysisEnter()
        presenter.getConversation()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores other request codes and cancelled picks.
        if (requestCode != REQUEST_FRIEND || resultCode != Activity.RESULT_OK) return
        // The picked friend comes back as the intent's extra data; anything other than a
        // ContactEntity is ignored.
        val friend = data?.getExtraData() as? ContactEntity ?: return
        presenter.addSecretConversation(listOf(friend.friendId))
    }

    override fun renderConversation(list: List<IMBeanConversation>) {
        mDatas.clear()
        mDatas.addAll(list)
        mAdapter.notifyDataSetChanged()
        // An empty list shows the empty view; any other list calls restore().
        if (mDatas.isEmpty()) mLoadView.showEmpty() else mLoadView.restore()
    }

    override fun renderAddSuccess(ids: List<Long>) {
        // Reloads the whole list so the added conversation appears with current data.
        presenter.getConversation()
    }

    override fun renderRemoveSuccess(ids: List<Long>) {
        // Reloads the whole list so the removed conversation drops out.
        presenter.getConversation()
    }

    override fun renderCheckSuccess() {
    }

    override fun renderShareKouling(code: String) {
    }

    override fun renderShareFail(msg: String) {
        ToastUtil.showShort(msg)
    }

    companion object {
        /**
         * The request code that ties the friend pick to onActivityResult.
         */
        private const val REQUEST_FRIEND = 0x51

        fun go(context: Context) = context.startActivity(Intent(context, SecretConversationActivity::class.java).apply {
            // A context that is not an Activity must start the screen in a new task.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }
}
