/*
 * Routes the text of a scanned QR code by its content. A friend code opens a contact page, a group
 * code opens the chat or a join page, and transfer or web-login links go to their AroUtils
 * screens. Anything else opens as a web page. Requests for friend and group codes go through
 * IMApi, and their error and success callbacks choose the next screen. After dispatch, onFinish
 * closes both QRCodeScanActivity and this activity. result is set in initUI and read in
 * initEventAndData, so initUI must run first or the lateinit access throws.
 */
package com.jallalia.module.im.ui

import android.net.Uri
import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.app.AppManager
import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.base.BaseActivity
import com.jallalia.lib.bean.EventStartSpot
import com.jallalia.lib.extend.getExtraValue
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.extend.basic_extend.getFriendName
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.m.qrcode.ui.QRCodeScanActivity
import com.jallalia.module.im.R
import com.jallalia.module.im.ui.chat.ChatActivity
import com.jallalia.module.im.ui.contact.NewContactInfoActivity
import com.jallalia.module.im.ui.group.GroupDismissActivity
import com.jallalia.module.im.ui.group.JoinGroupActivity
import com.jallalia.utlis.ToastUtil
import com.tencent.mars.xlog.Mloger
import org.jetbrains.anko.startActivity

class ScanReActivity : BaseActivity() {

    /**
     * The scanned text; it may be replaced by the URI's data parameter before routing.
     */
    private lateinit var result: String

    override fun getContentViewId(): Int {
        return R.layout.activity_scan_re
    }

    override fun initUI() {
        initImmersionBar()
        // The cast throws if the extra is not a non-null String.
        result = intent.getExtraValue() as String
    }

    override fun initEventAndData() {
        try {
            // getQueryParameter throws for non-hierarchical URIs such as mailto:x, and the catch
            // below turns that into a web page for the raw text.
            val parsedUrl = Uri.parse(result)
            val typeStr = parsedUrl.getQueryParameter("type")
            val id = typeStr?.toIntOrNull()
            val dataStr = parsedUrl.getQueryParameter("data") ?: ""

            // For example, ?type=402&data=X routes on X, while a missing, non-numeric or different
            // type keeps the original text.
            if (id == 402) {
                if (!TextUtils.isEmpty(dataStr)) {
                    result = dataStr
                }
            }
            Mloger.e("result==>$result")
            // Branches are checked in order by substring, so text containing both subscription/hqr
            // and group/hgqr is treated as a friend code.
            when {
                result.contains("subscription/hqr") -> {
                    subscribeRes(
                        IMApi.getInstance().qrScan(result),
                        fun(code: Int, msg: String, any: Any) {
                            ToastUtil.showShort(msg)
                            // Code 400 posts EventStartSpot(true) and closes only this screen,
                            // skipping onFinish, so QRCodeScanActivity is not closed; other errors
                            // go through onFinish.
                            if (code == 400) {
                                EventBusUtils.post(EventStartSpot(true))
                                finish()
                            } else {
                                onFinish()
                            }
                        },
                        fun(friend: IMBeanFriend) {
                            NewContactInfoActivity.go(
                                mActivity,
                                4,
                                friend.friendId,
                                friend.getFriendName(),
                                friend.usericon,
                                getString(R.string.add_friend_way_scan),
                                source = "fri_qr"
                            )
                            mLaunchJob(mMain) { onFinish() }
                        }
                    )
                }
                result.contains("group/hgqr") -> {
                    subscribeRes(IMApi.getInstance().getGroupGqr(result),
                        fun(code: Int, msg: String, any: Any) {
                            // Code 609 opens GroupDismissActivity instead of showing the message,
                            // and both paths then call onFinish.
                            if (code == 609) {
                                startActivity<GroupDismissActivity>()
                            } else {
                                ToastUtil.showShort(msg)
                            }
                            onFinish()
                        },
                        fun(group: IMBeanGroup) {
                            // When killStatus is true, the group chat opens directly; otherwise
                            // JoinGroupActivity receives the group.
                            if (group.killStatus.toBoolean()) {
                                ChatActivity.go(mActivity, group.id, IMConversationType.Group)
                                onFinish()
                            } else {
                                JoinGroupActivity.go(mActivity, group)
                                onFinish()
                            }
                        }
                    )
                }
                result.contains("transfer/link") -> {
                    AroUtils.goWalletTransferActivity(result)
                    onFinish()
                }
                result.contains("okweb/link") -> {
                    AroUtils.goLoginActivityByWeb(result)
                    onFinish()
                }
                else -> {
                    AroUtils.goWebActivity(result)
                    onFinish()
                }
            }
        } catch (exception: Exception) {
            // Any exception during parsing or routing falls back to a web page; result may already
            // hold the data parameter if the exception came after that replacement.
            AroUtils.goWebActivity(result)
            onFinish()
        }
    }

    /**
     * This is the shared exit for every route except the code-400 error. It closes the scanner
     * through AppManager first, then this activity.
     */
    fun onFinish() {
        AppManager.getInstance().finishFinishActivity(QRCodeScanActivity::class.java)
        finish()
        doNotUseJavaAnim()
    }
}
