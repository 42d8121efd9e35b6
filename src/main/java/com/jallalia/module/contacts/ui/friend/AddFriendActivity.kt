/*
 * Shows the add-friend screen as an activity. It lays out activity_add_friend, shows the current
 * user's account so it can be copied, and sends each entry row to friend search, QR scan, sharing
 * or the foreign search screen. The overrides give BaseActivity the layout, the view setup and the
 * click handlers, and initEventAndData is left empty. Both copy targets use one masterId that
 * initUI reads once.
 */
package com.jallalia.module.contacts.ui.friend

import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.common.utils.ShareUtils
import com.jallalia.lib.cons.ShareCons
import com.jallalia.lib.extend.setOnDebouncedClickListener
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.contacts.R
import com.jallalia.module.contacts.ui.search.SearchForeignActivity
import com.jallalia.utlis.ClipboardUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.extend.color
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_add_friend.*
import org.jetbrains.anko.startActivity

/**
 * desc   :添加朋友界面
 */
class AddFriendActivity : BaseActivity() {
    /**
     * Share callbacks: onStart does nothing, while result, error and cancel each show one short
     * toast, and the media and throwable arguments are ignored.
     */
    val shareListener: UMShareListener = object : UMShareListener {
        override fun onStart(share_media: SHARE_MEDIA?) {
        }

        override fun onResult(share_media: SHARE_MEDIA?) {
            ToastUtil.showShort(R.string.im_share_succ)
        }

        override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
            ToastUtil.showShort(R.string.im_share_failed)
        }

        override fun onCancel(share_media: SHARE_MEDIA?) {
            ToastUtil.showShort(R.string.im_share_canceled)
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_add_friend
    }

    override fun initEventAndData() {
    }

    override fun initUI() {
        // The isLiang flag makes the account label green text with the liang_logo_green icon at
        // its end; otherwise all four compound drawables are cleared and the text color stays as
        // the layout sets it.
        if (UserInfoUtils.getInstance().isLiang) {
            tv_account_id_copy.setTextColor(R.color.green_00d394.color())
            tv_account_id_copy.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.liang_logo_green, 0)
        } else {
            tv_account_id_copy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        // This is read once when the UI is built. When getUserInfo() returns null, the safe call
        // yields null and toString() turns it into the text "null".
        val masterId: String = UserInfoUtils.getInstance().getUserInfo()?.account.toString()
        tv_account_id_copy.text = masterId
        // Tapping the label or the icon copies the same masterId and confirms with a toast.
        tv_account_id_copy.setOnDebouncedClickListener {
            ClipboardUtils.copyText(masterId)
            ToastUtil.showShort(R.string.copy_success)
        }
        iv_copy.setOnDebouncedClickListener {
            ClipboardUtils.copyText(masterId)
            ToastUtil.showShort(R.string.copy_success)
        }
    }

    /**
     * Answers true to the base class's isUmengStatistics hook for this screen.
     */
    override fun isUmengStatistics(): Boolean {
        return true
    }

    override fun initViewClick() {
        tv_search.setOnClickListener {
            startActivity<SearchFriendsActivity>()
        }
        item_scan.setOnClickListener {
            // A call in progress blocks scanning. If getCallApi() returns null, then null == true
            // is false and the scanner still opens.
            if (AroProviderApi.getCallApi()?.isRtcCallIng() == true) {
                return@setOnClickListener
            }
            AroUtils.goQrScan()
        }
        item_weixin.setOnClickListener {
            // Builds the share from the invite text, the app title and a share URL made from the
            // single parameter st=405, then shows it with type 1.
            ShareUtils(mActivity).setContent(getString(R.string.txt_wx_share))
                .setTitle(mActivity.getString(R.string.app_share_title))
                .setWebUrl(ShareCons.getShareUrl(hashMapOf("st" to 405)))
                .show(type = 1)
        }
        item_foreign.setOnClickListener {
            startActivity<SearchForeignActivity>()
        }
    }

}
