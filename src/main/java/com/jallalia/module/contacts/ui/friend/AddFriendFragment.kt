/*
 * Hosts the same add-friend screen as a fragment, using fragment_add_friend. The account label,
 * copy actions, search, scan, share and foreign search behave as they do in AddFriendActivity.
 * Unlike the activity, it declares no share listener, and its share builder also calls
 * setInviteSuc(true) before show.
 */
package com.jallalia.module.contacts.ui.friend

import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseFragment
import com.jallalia.lib.common.utils.ShareUtils
import com.jallalia.lib.cons.ShareCons
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.ui.search.SearchForeignActivity
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.color
import kotlinx.android.synthetic.main.fragment_add_friend.*
import org.jetbrains.anko.support.v4.startActivity

/**
 * desc   :添加朋友界面
 */
class AddFriendFragment : BaseFragment() {
    override fun getContentViewId(): Int {
        return R.layout.fragment_add_friend
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        if(UserInfoUtils.getInstance().isLiang){
            tv_account_id_copy.setTextColor(R.color.green_00d394.color())
            tv_account_id_copy.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.liang_logo_green, 0)
        }else{
            tv_account_id_copy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // As in the activity, a null user info becomes the string "null" through toString() on the
        // nullable account. The value is captured once, and both click handlers share it.
        val masterId : String = UserInfoUtils.getInstance().getUserInfo()?.account.toString()
        tv_account_id_copy.text = masterId
        tv_account_id_copy.setOnDebouncedClickListener {
            ClipboardUtils.copyText(masterId)
            ToastUtil.showShort(R.string.copy_success)
        }
        iv_copy.setOnDebouncedClickListener {
            ClipboardUtils.copyText(masterId)
            ToastUtil.showShort(R.string.copy_success)
        }
    }

    override fun initViewClick() {
        tv_search.setOnClickListener {
            // Uses Anko's support-fragment startActivity extension, which is why the import
            // differs from the activity's.
            startActivity<SearchFriendsActivity>()
        }
        item_scan.setOnClickListener {
            // Same guard as the activity: a reported call in progress makes the click do nothing,
            // while a null call API lets the scan open.
            if (AroProviderApi.getCallApi()?.isRtcCallIng() == true) {
                return@setOnClickListener
            }
            AroUtils.goQrScan()
        }
        item_weixin.setOnClickListener {
            // Differs from the activity's share only by setInviteSuc(true). The URL still carries
            // st=405, and show still uses type 1.
            ShareUtils(mActivity).setContent(getString(R.string.txt_wx_share))
                .setTitle(mActivity.getString(R.string.app_share_title))
                .setWebUrl(ShareCons.getShareUrl(hashMapOf("st" to 405)))
                .setInviteSuc(true)
                .show(type = 1)
        }
        item_foreign.setOnClickListener {
            startActivity<SearchForeignActivity>()
        }
    }


    /**
     * Only delegates to the base onDestroy; no cleanup specific to this fragment happens here.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
