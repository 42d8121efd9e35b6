/*
 * Binds one click listener to each row of fragment_mine. The album opens with the host activity as
 * context. The wallets, favourites and black list go through AroUtils by route constant, and the
 * @-me and starred lists start IM activities by class. No data is loaded.
 */
package com.jallalia.entry.ui

import android.widget.TextView
import com.jallalia.entry.R
import com.jallalia.lib.arouter.AroConstants
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseFragment

/** The main screen's "me" tab: the ways into the encrypted album, the two wallets, the @-me list, the starred messages, the favourites and the black list. */
class MineFragment : BaseFragment() {

    override fun getContentViewId() = R.layout.fragment_mine

    /**
     * requireView throws if the fragment has no view, so this must run after the layout is
     * inflated.
     */
    override fun initViewClick() {
        requireView().findViewById<TextView>(R.id.tv_encrypt_album).setOnClickListener { AroUtils.goEncryptAlbum(mActivity) }
        requireView().findViewById<TextView>(R.id.tv_wallet).setOnClickListener { AroUtils.goActivity(AroConstants.ARO_WALLET_MAIN) }
        requireView().findViewById<TextView>(R.id.tv_mo_wallet).setOnClickListener { AroUtils.goActivity(AroConstants.ARO_MO_WALLET) }
        requireView().findViewById<TextView>(R.id.tv_at_message).setOnClickListener {
            startActivity(android.content.Intent(mActivity, com.jallalia.module.im.ui.chat.AtMessageActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_important).setOnClickListener {
            startActivity(android.content.Intent(mActivity, com.jallalia.module.im.ui.ImportantMsgActivity::class.java))
        }
        requireView().findViewById<TextView>(R.id.tv_favorite).setOnClickListener { AroUtils.goActivity(AroConstants.ARO_IM_FAVORITE) }
        requireView().findViewById<TextView>(R.id.tv_black_list).setOnClickListener { AroUtils.goActivity(AroConstants.ARO_IM_BLACK_LIST) }
    }

    /**
     * Empty, because the page holds only fixed entries.
     */
    override fun initEventAndData() {
    }
}
