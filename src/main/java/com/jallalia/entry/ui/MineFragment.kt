package com.jallalia.entry.ui

import android.widget.TextView
import com.jallalia.entry.R
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseFragment

/** The main screen's "me" tab: the way into the encrypted album. */
class MineFragment : BaseFragment() {

    override fun getContentViewId() = R.layout.fragment_mine

    override fun initViewClick() {
        requireView().findViewById<TextView>(R.id.tv_encrypt_album).setOnClickListener { AroUtils.goEncryptAlbum(mActivity) }
    }

    override fun initEventAndData() {
    }
}
