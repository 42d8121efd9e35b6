/*
 * Connects the app's chat red packets, transfers, purchases and wallet screens to two wallet back
 * ends. One is the SX wallet, reached through the WalletPay SDK and cached in WalletInfoUtils. The
 * other is the "mo" wallet, cached in JxWalletInfoUtils. Most entry points first learn whether the
 * wallet exists (isInit or isMoWalletInit: cache first, then the server), then gate on its status
 * (isSeqWallet or checkIsMoWalletInit) before starting a screen. Network results arrive through
 * setOnSuss/setOnFail callbacks, so UI work such as dismissing ProgressDialog is posted to the
 * main thread with mLaunchJob. initWallet registers the SDK listener and the app callback, and
 * reset undoes both.
 */
package com.jallalia.lib.red

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fenretix.sdk.wepay.interfaces.AuthType
import com.fenretix.sdk.wepay.interfaces.WalletPay
import com.jallalia.lib.arouter.AroProviderUtils
import com.jallalia.lib.auth.http.AuthFaceApi
import com.jallalia.lib.bean.ContactEntity
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.extend.toBoolean
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.red.bean.BeanAliPayRed
import com.jallalia.lib.red.bean.BeanMsgRedPacket
import com.jallalia.lib.red.bean.BeanBill
import com.jallalia.lib.red.bean.BeanPayResult
import com.jallalia.lib.red.bean.BeanPrettyNumber
import com.jallalia.lib.red.bean.BeanWalletConfig
import com.jallalia.lib.red.bean.BeanRedDialogInfo
import com.jallalia.lib.red.bean.BeanRedStatusInfo
import com.jallalia.lib.red.callBack.PacketRedStatusBack
import com.jallalia.lib.red.http.RedSocketApi
import com.jallalia.lib.red.interface_.EvokeCallBack
import com.jallalia.lib.red.ui.wallet.AuthWalletActivity
import com.jallalia.lib.red.ui.wallet.UserWalletActivity
import com.jallalia.lib.red.ui.mowallet.WalletActivity
import com.jallalia.lib.red.ui.wallet.bill.BillDetailActivity
import com.jallalia.lib.red.ui.wallet.bill.NewBillDetailActivity
import com.jallalia.lib.red.utils.JxWalletInfoUtils
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.lib.red.utils.WalletInfoUtils
import com.jallalia.lib.red.utils.WalletInfoUtilsV2
import com.jallalia.lib.utlis.MMKVUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.lib.widget.dialog.BaseNiceDialog
import com.jallalia.lib.widget.dialog.ConfirmCancelDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.lib.widget.dialog.NiceDialog
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.lib.widget.dialog.ViewConvertListener
import com.jallalia.lib.widget.dialog.ViewHolder
import com.jallalia.utlis.ToastUtil
import com.payeasenet.service.sdk.instance.ValueAddedServices
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import me.jessyan.autosize.AutoSizeConfig
import org.jetbrains.anko.startActivity

/**
 * Used as a single shared object through the companion's instance; its fields are per-session
 * callbacks that initWallet, sendEvoke and nextOpenGroupRed fill and reset clears.
 */
class WalletClient {


    /**
     * Filled only by nextOpenGroupRed when a new group packet dialog opens, and consumed once by
     * the packetRedStatusBack setter, which then clears it.
     */
    private var mPacketRedStatusBack: PacketRedStatusBack? = null

    /**
     * Replaced on every sendEvoke call, so only the latest SDK request's callback is kept; reset
     * sets it back to null.
     */
    var mEvokeCallBack: EvokeCallBack? = null
        private set
    /**
     * App-side receiver for transfer notices, set by initWallet or setPacketRedResBack and cleared
     * by reset; while it is null, sendTransferNotice and sendTransferQRPwyNotice do nothing.
     */
    private var mPacketRedResBack: IPacketRedResBack? = null

    fun getPacketRedBack(): IPacketRedResBack? {
        return mPacketRedResBack
    }

    /**
     * The default getter for a property named packetRedBack would be getPacketRedBack and clash
     * with the function above, so the getter gets its own JVM name.
     */
    val packetRedBack: IPacketRedResBack? @JvmName("packetRedBack") get() = mPacketRedResBack

    fun setPacketRedResBack(back: IPacketRedResBack) {
        mPacketRedResBack = back
    }

    /**
     * One adapter object lives as long as the client, so the exact instance added in initWallet is
     * the one reset can remove.
     */
    private val listenerAdapter: OnEvokeResultListenerAdapter by lazy { OnEvokeResultListenerAdapter() }

    /**
     * Must run before SDK screens are used. It turns off the SDK's random keyboard, registers the
     * shared listener adapter and stores the app callback.
     */
    fun initWallet(back: IPacketRedResBack) {
        WalletPay.setRandomKeyboard(false)


        WalletPay.addOnEvokeResultListener(listenerAdapter)
        mPacketRedResBack = back
        // Every activity the SDK reports here is excluded from AutoSize density adaptation, so
        // those SDK screens keep their own scaling.
        val collection = WalletPay.notRequiredScreenAdaptList()
        for (c in collection) {
            AutoSizeConfig.getInstance().externalAdaptManager.addCancelAdaptOfActivity(c)
        }

    }

    /**
     * Undoes initWallet and also drops the cached SX wallet data and the SDK cache, so later
     * readiness checks must ask the server again.
     */
    fun reset() {
        WalletInfoUtils.instance.clearWalletData()
        mPacketRedResBack = null
        WalletPay.clearWalletCache()
        WalletPay.removeOnEvokeResultListener(listenerAdapter)
        mEvokeCallBack = null
    }

    /**
     * Reports 1 at once when cached SX wallet data shows a created wallet. Otherwise it asks the
     * server through init. Callers treat 1 as "wallet ready".
     */
    private fun isInit(context: Context, res: (Int) -> Unit) {
        val data = WalletInfoUtils.instance.getSXWalletData()
        if (data != null && !data.noCreateWallet && !TextUtils.isEmpty(data.walletId)) {
            res.invoke(true.toInt())
        } else {
            init(context, res)
        }
    }

    /**
     * Mo-wallet counterpart of isInit, with the same readiness test: data present, wallet created,
     * and walletId not empty. Example: cached data whose walletId is empty is not ready, so
     * initMoWallet queries the server.
     */
    private fun isMoWalletInit(context: Context, res: (Int) -> Unit) {
        val data = JxWalletInfoUtils.instance.getWalletData()
        if (data != null && !data.noCreateWallet && !TextUtils.isEmpty(data.walletId)) {
            res.invoke(true.toInt())
        } else {
            initMoWallet(context, res)
        }
    }

    /**
     * Refreshes the SX wallet cache from the server and reports 1 only for a created wallet with a
     * walletId. A logged-out user gets 0 with no request. A failure shows the server message and
     * reports 0. res is optional, so isSeqWallet and createWallet call this just to refresh the
     * cache.
     */
    fun init(context: Context, res: ((Int) -> Unit)? = null) {
        if (!UserInfoUtils.instance.isLogin()) {
            res?.invoke(false.toInt())
            return
        }
        RedSocketApi.sxWalletInfo().setOnFail { code, msg, _ ->
            ToastUtil.showLong(msg)
            res?.invoke(false.toInt())
        }.setOnSuss { data, _ ->
            WalletInfoUtils.instance.setSXWalletData(data)
            // Uses the same readiness rule as isInit, so a cached answer and a fresh answer agree
            // for the same data.
            res?.invoke((!data.noCreateWallet && !TextUtils.isEmpty(data.walletId)).toInt())
        }
    }

    fun initMoWallet(context: Context, res: ((Int) -> Unit)? = null) {
        if (!UserInfoUtils.instance.isLogin()) {
            res?.invoke(false.toInt())
            return
        }
        // The status is marked 201 before the request goes out; a failed request leaves it at 201.
        JxWalletInfoUtils.instance.walletStatus = 201
        RedSocketApi.moWalletInfo().setOnFail { code, msg, _ ->
            ToastUtil.showLong(msg)
            res?.invoke(false.toInt())
        }.setOnSuss { data, _ ->
            JxWalletInfoUtils.instance.recordWalletData(data)
            res?.invoke((!data.noCreateWallet && !TextUtils.isEmpty(data.walletId)).toInt())
        }
    }

    /**
     * Opens the SX user wallet screen. isSeqWallet runs in non-dialog mode, so status 1 continues
     * here, statuses 201 and 401 open AuthWalletActivity instead, and status 0 shows a network
     * error and refreshes.
     */
    fun openUserWallet(context: Context) {
        isInit(context) {
            if (isSeqWallet(context, false)) {
                // Status 1 is the state isSeqWallet's dialog path presents as "account needs
                // update". Here the update runs first behind a progress dialog, and the wallet
                // screen opens only if updateWallet reports success.
                if (WalletInfoUtils.instance.walletStatus == 1) {
                    ProgressDialog.instance.setContent(context.getString(R.string.red_mo_wallet_updating)).showPro(context)
                    updateWallet { suss, msg ->
                        mLaunchJob(mMain) {
                            ProgressDialog.instance.dismiss()
                            if (!suss) {
                                if (!TextUtils.isEmpty(msg)) {
                                    ToastUtil.showLong(msg)
                                }
                            } else {
                                context.startActivity<UserWalletActivity>()
                            }
                        }

                    }
                } else {
                    context.startActivity<UserWalletActivity>()
                }
            }
        }
    }

    /**
     * Runs block unless the SX wallet is ready and its status is one of the three forbidden-change
     * values; in that case it shows the matching toast instead. A wallet that is not ready still
     * runs block. Example: ready with WALLET_FORBIDDEN_CHANGE_FACE shows red_no_face and skips
     * block.
     */
    fun checkIsChangeWalletInit(context: Context, block: (() -> Unit)? = null) {
        isInit(context, fun(init: Int) {
            if (init == 1) {
                var intent = if (init == 1 && WalletInfoUtils.instance.walletStatus == WalletInfoUtils.WALLET_FORBIDDEN_CHANGE_PWD) {
                    context.getString(R.string.red_no_pwd)
                } else if (init == 1 && WalletInfoUtils.instance.walletStatus == WalletInfoUtils.WALLET_FORBIDDEN_CHANGE_PM) {
                    context.getString(R.string.red_no_pm)
                } else if (init == 1 && WalletInfoUtils.instance.walletStatus == WalletInfoUtils.WALLET_FORBIDDEN_CHANGE_FACE) {
                    context.getString(R.string.red_no_face)
                } else {
                    null
                }
                if (!TextUtils.isEmpty(intent)) {
                    ToastUtil.showLong(intent!!)
                } else
                    block?.invoke()
            } else {
                block?.invoke()
            }
        })
    }

    /**
     * A ready mo wallet opens WalletActivity with the cached token. Otherwise a wallet is created,
     * and on success createMoWallet calls back into this method, which re-queries the server and
     * then opens the screen. onNextPage is only stored on JxWalletInfoUtils here; it is not
     * invoked in this method.
     */
    fun goMoWallet(context: Context, onNextPage: (() -> Unit)? = null) {
        isMoWalletInit(context, fun(init: Int) {
            if (init == 1) {
                if (onNextPage != null)
                    JxWalletInfoUtils.instance.onNextPage = onNextPage
                context.startActivity<WalletActivity>(JxWalletInfoUtils.KEY_JX_TOKEN to JxWalletInfoUtils.instance.getWalletData()!!.token)
            } else {
                //去注册
                if (onNextPage != null)
                    JxWalletInfoUtils.instance.onNextPage = onNextPage
                createMoWallet(context) { suss, msg -> if (!suss) ToastUtil.showLong(msg) }
            }
        })
    }

    /**
     * Runs onInit only when the mo wallet is ready and its status is WALLET_NORMAL. The PM and
     * FACE statuses are tested before the general non-normal case, so they get their own messages.
     * A wallet that is not ready goes through goMoWallet with onInit kept as the next-page action.
     */
    fun checkIsMoWalletInit(context: Context, onInit: (() -> Unit)? = null) {
        isMoWalletInit(context, fun(init: Int) {
            if (init == 1) {
                var intent = if (init == 1 && JxWalletInfoUtils.instance.walletStatus == JxWalletInfoUtils.WALLET_FORBIDDEN_CHANGE_PM) {
                    context.getString(R.string.red_no_pm1)
                } else if (init == 1 && JxWalletInfoUtils.instance.walletStatus == JxWalletInfoUtils.WALLET_FORBIDDEN_CHANGE_FACE) {
                    context.getString(R.string.red_no_face)
                } else if (init == 1 && JxWalletInfoUtils.instance.walletStatus != JxWalletInfoUtils.WALLET_NORMAL) {
                    context.getString(R.string.red_no_account)
                } else {
                    null
                }
                if (!TextUtils.isEmpty(intent)) {
                    ToastUtil.showLong(intent!!)
                } else
                    onInit?.invoke()
            } else {
                goMoWallet(context, onInit)
            }
        })
    }

    /**
     * onNext runs only for non-null config data; a null result is ignored without a message. A
     * failure shows the server message, or ERROR_SOMETHING when it is empty.
     */
    fun checkMoWalletConfig(type: Int, onNext: ((BeanWalletConfig) -> Unit)? = null) {
        RedSocketApi.queryMoWalletConfig(type).setOnSuss { data, _ ->
            if (data != null) {
                onNext?.invoke(data)
            }
        }.setOnFail { code, msg, _ ->
            ToastUtil.showLong(if (!TextUtils.isEmpty(msg)) msg else HttpCons.ERROR_SOMETHING)
        }
    }

    /**
     * Server pre-check of a transfer amount; on success the response body is ignored and onNext
     * runs.
     */
    fun checkSendMoTransfer(amount: Int, onNext: (() -> Unit)? = null) {
        RedSocketApi.checkSendMoTransfer(amount).setOnSuss { _, _ ->
            onNext?.invoke()
        }.setOnFail { code, msg, _ ->
            ToastUtil.showLong(if (!TextUtils.isEmpty(msg)) msg else HttpCons.ERROR_SOMETHING)
        }
    }

    /**
     * Turns the pre-check into a code for onNext: 1 means no password is needed, 0 means a
     * password is needed (both carry redId), 2 means the failure text matched exactly, 3 means
     * code 2222. Any other failure shows a toast. A success with no redId or a status other than 1
     * calls nothing. Example: status 1, redId "R1", payPasswordFree true gives onNext(1, "R1").
     */
    fun checkSendMoRedV2(amount: Int, onNext: ((Int, String?) -> Unit)? = null) {
        RedSocketApi.checkSendSingleRed(amount).setOnSuss { res, _ ->
            if (res != null && !TextUtils.isEmpty(res.redId) && res.status == 1) {
                if (res.payPasswordFree) {
                    onNext?.invoke(1, res.redId)
                } else {
                    onNext?.invoke(0, res.redId)
                }
            }
        }.setOnFail { code, msg, _ ->
            if (msg == "红包领完啦") {
                onNext?.invoke(2, null)
            } else if (code == 2222) {
                onNext?.invoke(3, null)
            } else {
                ToastUtil.showLong(if (!TextUtils.isEmpty(msg)) msg else HttpCons.ERROR_SOMETHING)
            }
        }
    }

    /**
     * Simpler variant of checkSendMoRedV2: onNext runs only for status 1 with a redId, and every
     * failure ends in a toast. The matched text is shown as it is.
     */
    fun checkSendMoRed(amount: Int, onNext: (() -> Unit)? = null) {
        RedSocketApi.checkSendSingleRed(amount).setOnSuss { res, _ ->
            if (res != null && !TextUtils.isEmpty(res.redId) && res.status == 1) {
                onNext?.invoke()
            }
        }.setOnFail { code, msg, _ ->
            if (msg == "红包领完啦") {
                ToastUtil.showLong(msg)
            } else {
                ToastUtil.showLong(if (!TextUtils.isEmpty(msg)) msg else HttpCons.ERROR_SOMETHING)
            }
        }
    }

    /**
     * Does nothing, and never runs block, when there is no user id. Otherwise the face-auth result
     * and block go to JxWalletInfoUtils.setAuthFaceData; a failure only shows the message.
     */
    fun authFace(fromMoWallet: Boolean = false, block: (() -> Unit)? = null) {
        val userId = UserInfoUtils.instance.userId
        if (userId != null) {
            AuthFaceApi.getAuthFaceInfo(userId.toString(), null, null, fromMoWallet).subscribeRes({ code, msg, _ ->
                ToastUtil.showLong(msg)
            }, {
                JxWalletInfoUtils.instance.setAuthFaceData(it, userId, block)
            })
        }
    }

    /**
     * A success with null data is reported as false with an empty message. goUpgradeWallet then
     * shows ERROR_SOMETHING, while openUserWallet shows nothing.
     */
    fun updateWallet(back: ((suss: Boolean, msg: String) -> Unit)) {
        RedSocketApi.sxUpdateWallet().setOnFail { code, msg, _ ->
            back(false, msg)
        }.setOnSuss { data, _ ->
            back(data != null, "")
        }
    }

    /**
     * Returns true when the SX wallet can be used as it is. Status 0 shows a network error,
     * refreshes through init and returns false. Statuses 1, 201 and 401 return false and show the
     * upgrade or real-name dialog in dialog mode; in non-dialog mode, status 1 instead returns
     * true and 201/401 open AuthWalletActivity. Any other status returns true. Example: 401 in
     * dialog mode shows red_no_realname_auth_tip with the button red_go_realname.
     */
    private fun isSeqWallet(context: Context, isDialog: Boolean = true): Boolean {
        val status = WalletInfoUtils.instance.walletStatus
        if (status == 0) {
            ToastUtil.showLong(HttpCons.ERROR_NET)
            init(context)
            return false
        } else if (status == 1 || status == 201 || status == 401) {
            if (isDialog) {
                val sure = context.getString(if (status == 401) R.string.red_no_realname_auth_tip else R.string.red_account_update_tip)
                val tip = if (status == 401) context.getString(R.string.red_plz_go_auth_in_me) else context.getString(R.string.red_account_need_update)
                val go = context.getString(if (status == 401) R.string.red_go_realname else R.string.red_go_update)
                goUpgradeWallet(context, sure, tip, go)
            } else {
                if (status == 1) {
                    return true
                } else
                    context.startActivity<AuthWalletActivity>()
            }
            return false
        }
        return true
    }

    private fun goUpgradeWallet(context: Context, sure: String, tip: String, go: String) {
        // Confirming calls updateWallet. The outcome is only reported by toast on the main thread:
        // the server message or ERROR_SOMETHING on failure, red_upgrading on success.
        ConfirmCancelDialog().setTitle(sure).setContent(tip).setConfirm(go).setConfirmListener {
            instance.updateWallet { suss, msg ->
                mLaunchJob(Dispatchers.Main) {
                    ProgressDialog.instance.dismiss()
                    if (!suss) {
                        if (TextUtils.isEmpty(msg))
                            ToastUtil.showLong(HttpCons.ERROR_SOMETHING)
                        else
                            ToastUtil.showLong(msg)
                    } else {
                        ToastUtil.showLong(R.string.red_upgrading)
                    }
                }
            }
        }.show(context)
    }

    /**
     * An SX wallet that is ready and passes the dialog status check opens the group packet screen
     * directly. Otherwise it takes the mo path: open or create the mo wallet, check the red-packet
     * config, set redType to group, and open the same screen. The listener lambda travels to the
     * screen as the extraData extra.
     */
    fun goCreateGroupRed(context: Activity, groupId: Long, number: Int?, listener: (BeanMsgRedPacket) -> Unit) {
        isInit(context, fun(init: Int) {
            if (init == 1) {
                if (isSeqWallet(context)) {
                    context.startWalletScreen(RED_UI + "CreateGroupCoinsRedActivity", "extraId" to groupId, "extraData" to listener, "extraValue" to number)
                }
            } else {
                goMoWallet(context, {
                    checkMoWalletConfig(JxWalletInfoUtils.MO_CONFIG_RED) {
                        mLaunchJob(Dispatchers.Main) {
                            // redType must be set before the screen starts.
                            JxWalletInfoUtils.instance.redType = JxWalletInfoUtils.PARAM_RED_TYPE_GROUP
                            context.startWalletScreen(RED_UI + "CreateGroupCoinsRedActivity", "extraId" to groupId, "extraData" to listener, "extraValue" to number)
                        }

                    }
                })
            }
        })
    }

    /**
     * Opens the single packet creation screen directly, with no wallet or status checks.
     */
    fun goCreateSingleRed(context: Activity, friendId: Long, listener: (BeanMsgRedPacket) -> Unit) {
        context.startWalletScreen(RED_UI + "CreateSingleCoinsRedActivity", "extraId" to friendId, "extraData" to listener)
    }

    /**
     * Shows the first-time safety tip for this chat first, then splits like goCreateGroupRed. The
     * SX path passes type as extraValue; the mo path sets redType to transfer and passes
     * extraStatus true without type.
     */
    fun goCreateSingleTransfer(context: Activity, chatId: Long, type: Int) {
        checkIsFirstTip(context, chatId, "transfer") {
            isInit(context, fun(init: Int) {
                if (init == 1) {
                    if (isSeqWallet(context)) {
                        context.startWalletScreen(TRANSFER_UI + "NewTransferActivity", "extraId" to chatId, "extraValue" to type)
                    }
                } else {
                    //去转账
                    goMoWallet(context, {
                        checkMoWalletConfig(JxWalletInfoUtils.MO_CONFIG_TRANS) {
                            mLaunchJob(Dispatchers.Main) {
                                JxWalletInfoUtils.instance.redType = JxWalletInfoUtils.PARAM_RED_TYPE_TRANS
                                context.startWalletScreen(TRANSFER_UI + "NewTransferActivity", "extraId" to chatId, "extraStatus" to true)
                            }
                        }
                    })
                }
            })
        }

    }

    /**
     * Keys live in the MMKV group "wallet_red_safe_tips" as type plus friendId. Example: type
     * "transfer" with friendId 42 reads "transfer42", and confirming also sets "red42", so one
     * confirmation covers both kinds for that friend. If the safe tips must be fetched and the
     * request fails, ok never runs.
     */
    private fun checkIsFirstTip(context: Activity, friendId: Long, type: String, ok: (() -> Unit)) {
        fun nextCheck() {
            if (MMKVUtils.getBool("wallet_red_safe_tips", type + friendId, false)) {
                ok()
            } else {
                // The dialog sits at the bottom and cannot be cancelled by tapping outside, so the
                // right button is the only way on to ok.
                var dialog: BaseNiceDialog = NiceDialog().setLayoutId(R.layout.dialog_first_red_tip).setConvertListener(object : ViewConvertListener() {
                    override fun convertView(holder: ViewHolder, dialog: BaseNiceDialog) {
                        // The title is the first line of the safeTips view's text, split on "\n".
                        holder.setText(R.id.title, (holder.getView<View>(R.id.safeTips) as TextView).text.split("\n")[0])
                        holder.setOnClickListener(R.id.btn_right) {
                            dialog.dismiss()
                            // ok runs before the flags are saved, so a failure inside ok does not
                            // stop the dismissal.
                            ok()
                            MMKVUtils.put("wallet_red_safe_tips", type + friendId, true)
                            if (type == "red") (MMKVUtils.put("wallet_red_safe_tips", "transfer" + friendId, true))
                            else (MMKVUtils.put("wallet_red_safe_tips", "red" + friendId, true))
                        }
                    }
                }).setOutCancel(false).setShowBottom(true)
                dialog.show(context)
            }
        }
        // nextCheck runs at once when the tips are already loaded; otherwise only after
        // getSafeTips succeeds. Its response is not read here.
        if (WalletInfoUtils.instance.mSafeTips != null) {
            nextCheck()
        } else
            RedSocketApi.getSafeTips().setOnSuss { _, _ ->
                nextCheck()
            }.setOnFail { code, msg, _ ->
                ToastUtil.showLong(if (!TextUtils.isEmpty(msg)) msg else HttpCons.ERROR_SOMETHING)
            }

    }

    /**
     * Resets both flags so the next packet or transfer to this friend shows the tip again. A null
     * friendId gives the keys "rednull" and "transfernull" through string concatenation.
     */
    fun removeFirstSafeTips(friendId: Long?) {
        MMKVUtils.put("wallet_red_safe_tips", "red" + friendId, false)
        MMKVUtils.put("wallet_red_safe_tips", "transfer" + friendId, false)
    }

    /**
     * Opens NewReceiptDetailActivity only for new receipts whose SX status check passes in
     * non-dialog mode; old receipts open nothing. status is passed as extraStatus and extraType is
     * false.
     */
    fun openSingTransfer(context: Activity, orderNo: String, status: Int, isNew: Boolean = false, listener: (Int) -> Unit) {
        isInit(context, fun(init: Int) {
            if (isSeqWallet(context, false) && isNew) {
                context.startWalletScreen(TRANSFER_UI + "NewReceiptDetailActivity", "extraValue" to orderNo, "extraStatus" to status, "extraType" to false)
            }
        })

    }

    /**
     * OpenMoTransferAction runs only when the mo wallet is ready and normal; otherwise it becomes
     * the next-page action of goMoWallet.
     */
    fun openMoTransfer(context: Activity, orderNo: String, status: Int) {
        // The transfer's receipt, where it is taken or returned, or shown when already taken.
        checkIsMoWalletInit(context, OpenMoTransferAction(context, orderNo, status))
    }

    /**
     * Status 2 goes straight to the detail screen. Otherwise a progress dialog shows while the
     * status is queried: new packets with sxCoinsRedStatusQuery as ONE_TO_ONE, old ones with
     * lookRedStatus type 11. The result handlers take over from there. redNo must be numeric
     * because it is converted with toLong.
     */
    fun openSingleRed(context: Activity, redNo: String, redStatus: Int?, redTitle: String, senderId: Long, listener: PacketRedStatusBack, isNew: Boolean) {
        isInit(context, fun(init: Int) {
            if (isSeqWallet(context, false)) {
                if (redStatus != null && redStatus == 2) {
                    openSingleRedDetail(context, redNo, isNew)
                    return
                }
                ProgressDialog.instance.showPro(context)
                if (isNew) {
                    RedSocketApi.sxCoinsRedStatusQuery(redNo.toLong(), null, "ONE_TO_ONE").setOnFail(OpenSingleRedFailed(this))
                        .setOnSuss(OpenSingleRedInfoAction(this, listener, redNo, context, senderId, redTitle, isNew))
                } else
                    RedSocketApi.lookRedStatus(redNo.toLong(), 11).setOnSuss(OpenSingleRedStatusAction(this, listener, redNo, context, senderId, redTitle, isNew))
                        .setOnFail(OpenSingleRedFailed(this))
            }
        })

    }

    //领取墨红
    fun openMoRed(context: Activity, redNo: String, redStatus: Int?, redTitle: String, senderId: Long, listener: PacketRedStatusBack, isNew: Boolean) {
        // Runs OpenMoRedAction only after checkIsMoWalletInit finds a ready, normal mo wallet;
        // otherwise it follows goMoWallet.
        checkIsMoWalletInit(context, OpenMoRedAction(senderId, redNo, redStatus, this, context, isNew, listener, redTitle))
    }

    /** The mo packet's detail answer (MoRedDetailCallback): passiveToLook is isNew, isArrow isMoRed. */
    @JvmName("nextOpenMoRed")
    internal fun nextOpenSingleRed(resp: Int?, listener: PacketRedStatusBack, redNo: String, context: Activity, senderId: Long, redTitle: String?, passiveToLook: Boolean, isArrow: Boolean) =
        nextOpenSingleRed(resp, listener, redNo, context, senderId, redTitle ?: "", passiveToLook, isArrow)

    /**
     * The listener gets the status first. When the status is not 2 and the current user is not the
     * sender, a new or mo packet opens the open dialog; an old SX packet stops there. Status 2, or
     * the user's own packet, opens the detail screen. Example: resp 1, sender 5, user 7, isNew
     * false, isMoRed false gives a listener update only. A null resp only dismisses the progress
     * dialog.
     */
    internal fun nextOpenSingleRed(resp: Int?, listener: PacketRedStatusBack, redNo: String, context: Activity, senderId: Long, redTitle: String, isNew: Boolean, isMoRed: Boolean = false) {
        // The dismiss is posted to the main thread because this can run inside a network callback.
        mLaunchJob(Dispatchers.Main) {
            ProgressDialog.instance.dismiss()
        }
        if (resp != null) {
            listener.suss(BeanRedStatusInfo(redNo, 0, 0, resp, false, 0, 0, 0, 0))
            if (resp != 2) {
                val userId = UserInfoUtils.instance.userId
                if (userId == null || senderId != userId) {
                    // The first argument is 11, the same value openSingleRed passes to
                    // lookRedStatus for single packets.
                    val info = BeanRedDialogInfo(11, senderId, null, redNo, resp, redTitle, 0, 0, null, null, null, null, isMoRed = isMoRed)
                    if (!isNew && !isMoRed) {
                        return
                    }
                    context.startWalletScreen(RED_UI + "NewCoinsOpenDialogActivity", "extraData" to info)
                    return
                }
            }
            if (isMoRed)
                openMoRedDetail(context, redNo, isNew)
            else
                openSingleRedDetail(context, redNo, isNew)
        }
    }

    var packetRedStatusBack: BeanRedStatusInfo?
        get() = null
        set(data) {
            if (data != null) mPacketRedStatusBack?.suss(data)
            mPacketRedStatusBack = null
        }

    /**
     * Works like openSingleRed for group packets, but an empty redNo stops before any request.
     * Status 2 opens the detail screen directly. Otherwise the status is queried, with a progress
     * dialog, and the result goes to nextOpenGroupRed.
     */
    fun openGroupRed(context: Activity, redNo: String, redStatus: Int?, redTitle: String, fixation: Int, senderId: Long, groupId: Long, listener: PacketRedStatusBack, isNew: Boolean) {
        isInit(context, fun(init: Int) {
            if (isSeqWallet(context, false)) {
                if (TextUtils.isEmpty(redNo)) return
                if (redStatus != null && redStatus == 2) {
                    openGroupRedDetail(context, groupId, redNo, fixation, isNew)
                    return
                }
                ProgressDialog.instance.showPro(context)
                if (isNew) {
                    // For new packets, fixation is turned into the sub-type with
                    // RedUtils.toRedSubType, and the raw status is mapped through
                    // RedUtils.getRedStatus before it is handled.
                    RedSocketApi.sxCoinsRedStatusQuery(redNo.toLong(), groupId, RedUtils.toRedSubType(fixation)).setOnFail { code, msg, _ ->
                        getRedFail(msg)
                    }.setOnSuss { resp, _ ->
                        nextOpenGroupRed(RedUtils.getRedStatus(resp.status), listener, redNo, context, groupId, fixation, senderId, redTitle, isNew)
                    }
                } else
                    RedSocketApi.lookRedStatus(redNo.toLong(), 13, groupId).setOnSuss { resp, _ ->
                        nextOpenGroupRed(resp, listener, redNo, context, groupId, fixation, senderId, redTitle, isNew)
                    }.setOnFail { code, msg, _ ->
                        getRedFail(msg)
                    }
            }
        })
    }

    /**
     * Status 2 opens the detail screen. Any other status opens the open dialog only for new
     * packets, and first stores the listener so the packetRedStatusBack setter can report the
     * final state. Old packets with other statuses only get the listener update.
     */
    private fun nextOpenGroupRed(i: Int?, listener: PacketRedStatusBack, redNo: String, context: Activity, groupId: Long, fixation: Int, senderId: Long, redTitle: String, isNew: Boolean) {
        ProgressDialog.instance.dismiss()
        if (i != null) {
            listener.suss(BeanRedStatusInfo(redNo, 0, 0, i, false, 0, 0, 0, 0))
            if (i == 2) {
                openGroupRedDetail(context, groupId, redNo, fixation, isNew)
            } else {
                val info = BeanRedDialogInfo(13, senderId, groupId, redNo, i, redTitle, fixation)
                if (isNew) {
                    mPacketRedStatusBack = listener
                    context.startWalletScreen(RED_UI + "NewCoinsOpenDialogActivity", "extraData" to info)
                }
            }
        }
    }

    /**
     * The dismiss is posted to the main thread while the toast shows at once.
     */
    internal fun getRedFail(errMsg: String) {
        mLaunchJob(mMain) {
            ProgressDialog.instance.dismiss()
        }
        ToastUtil.showLong(errMsg)
    }

    //查看个人红包
    fun openSingleRedDetail(context: Activity, redNo: String, isNew: Boolean = false, tradeRecordId: String? = null) {
        isInit(context, fun(init: Int) {
            if (isSeqWallet(context, false)) {
                if (isNew) {
                    context.startWalletScreen(RED_UI + "NewSingleCoinsRedInfoActivity", "extraId" to redNo, "extraType" to 0, "extraStatus" to true)
                } else {
                    context.startWalletScreen(RED_UI + "SingleCoinsRedInfoActivity", "extraId" to redNo)
                }
            }
        })
    }

    //查看墨基红包
    fun openMoRedDetail(context: Activity, redNo: String, isNew: Boolean = false, tradeRecordId: String? = null) {
        checkIsMoWalletInit(context, fun() {
            // The id is saved on JxWalletInfoUtils before OpenMoRedDetailAction runs. All of this
            // happens only once the mo wallet is ready and normal.
            JxWalletInfoUtils.instance.moWalletRedDetailId = redNo
            OpenMoRedDetailAction(context, redNo)()
        })
    }

    //查看群红包
    fun openGroupRedDetail(context: Activity, groupId: Long, redNo: String, fixation: Int?, isNew: Boolean = false, tradeRecordId: String? = null) {
        isInit(context, fun(init: Int) {
            if (isSeqWallet(context, false)) {
                if (isNew) {
                    // New group packets pass groupId, fixation and tradeRecordId to the group
                    // detail screen.
                    context.startWalletScreen(RED_UI + "NewGroupCoinsRedInfoActivity", "extraId" to groupId, "extraValue" to redNo, "extraType" to fixation, "tradeRecordId" to tradeRecordId)
                } else {
                    // The first wallet's packets, single or group, show in the one detail with their takers.
                    context.startWalletScreen(RED_UI + "SingleCoinsRedInfoActivity", "extraId" to redNo)
                }
            }
        })
    }

    internal fun goSelectMemberListAct(context: Fragment, groupId: Long, memberId: String) {
        // Does nothing when no IM cache is available.
        AroProviderUtils.instance.getIMCache()?.selectMembers(context, groupId, memberId)
    }

    /**
     * Gets a value-added token for the given service value and hands it to the value-added SDK as
     * ACCESS_MERCHANT; a failure shows a short toast.
     */
    fun goSuning(context: Activity, value: String) {
        RedSocketApi.sxValueAdded(value).setOnFail { code, msg, _ ->
            ToastUtil.showShort(msg)
        }.setOnSuss { data, _ ->
            sendOtherEvoke(context, AuthType.ACCESS_MERCHANT.name, data.token, null)
        }
    }

    /**
     * Same flow as goSuning with the fixed value "OFPAY_MALL".
     */
    fun goRechargeCenter(context: Activity) {
        RedSocketApi.sxValueAdded("OFPAY_MALL").setOnFail { code, msg, _ ->
            ToastUtil.showShort(msg)
        }.setOnSuss { data, _ ->
            sendOtherEvoke(context, AuthType.ACCESS_MERCHANT.name, data.token, null)
        }

    }

    /**
     * Returns null when no IM cache is available.
     */
    fun getContactName(contactId: Long): String? {
        return AroProviderUtils.instance.getIMCache()?.getContactName(contactId)
    }

    fun getContactInfo(contactId: Long, groupId: Long? = null): ContactEntity? {
        return AroProviderUtils.instance.getIMCache()?.getContactInfo(contactId, groupId)
    }

    /**
     * Example: name "nick" with realName "real" gives "nick（real）" with full-width brackets; an
     * empty realName gives "nick". A null name prints as "null" inside the template.
     */
    fun getContactNickAndRealName(contactId: Long, realName: String?): String {
        return "${getContactName(contactId)}${if (TextUtils.isEmpty(realName)) "" else "（$realName）"}"
    }

    fun sendTransferNotice(sId: Long, no: String, status: Int, rName: String, amount: Int, isNew: Boolean = false, isNeedSend: Boolean = true, isMoTransfer: Boolean = false) {
        // Forwarded to the app callback; dropped while none is set.
        getPacketRedBack()?.onTransferGetOrRef(sId, no, status, rName, amount, isNew, isNeedSend, isMoTransfer)
    }

    fun sendTransferQRPwyNotice(no: String, rId: Long, rNickName: String, rRealName: String?, amount: Int, createTime: Long) {
        getPacketRedBack()?.sendTransferQRPwyNotice(no, rId, rNickName, rRealName, amount, createTime)
    }

    fun goUnreceivedCoinsRed(context: Activity, groupId: Long, showRedAmount: Int?) {
        // showRedAmount travels as extraStatus and groupId as extraValue.
        context.startWalletScreen(RED_UI + "UnreceivedGroupCoinsRedActivity", "extraValue" to groupId, "extraStatus" to showRedAmount)
    }

    fun goBillDetail(context: Context, bill: BeanBill? = null, id: String? = null, type: Int? = null, walletType: Int = 0) {
        // walletType 1 opens NewBillDetailActivity and 2 opens the mo bill detail, both only with
        // an id, and type must then be non-null. Any other walletType uses BillDetailActivity, and
        // the bean wins over the id.
        when (walletType) {
            1 -> {
                if (id != null) NewBillDetailActivity.go(context, 1, id, type!!)
            }
            2 -> {
                if (id != null) goMoBillDetail(context, 1, id, type!!)
            }
            else -> {
                if (bill != null) BillDetailActivity.go(context, 1, bill)
                else if (id != null) BillDetailActivity.go(context, 1, id)
            }
        }
    }

    fun goMoBillDetail(context: Context, type: Int, id: String, childType: Int? = null) {
        // Adds a trailing 1 that the non-mo call in goBillDetail does not pass. childType is
        // required despite its null default.
        NewBillDetailActivity.go(context, type, id, childType!!, 1)
    }

    /**
     * Runs only when isRealAuthDialog is true; otherwise nothing happens here. Any payWay other
     * than 1 is handled in full by goWxPay. payWay 1 orders through buyPrettyNumber and passes
     * isNeedCancel true to nextAppPay. Every failure dismisses the dialog, shows a toast and
     * reports BeanPayResult(false, 1, msg).
     */
    fun goBuyLiang(context: Activity, numberId: Long? = null, continuePay: Boolean? = null, renew: Boolean? = null, couponId: Long?, payWay: Int, back: (BeanPayResult) -> Unit) {
        if (UserInfoUtils.instance.isRealAuthDialog) {
            ProgressDialog.instance.setOutCancel(false).showPro(context)
            //返回true 支持微信支付，请求服务器traneNo 否则直接走下一步
            if (goWxPay(context, "pretty_number", numberId, continuePay, renew, couponId, null, true, null, payWay, back)) return

            RedSocketApi.buyPrettyNumber(numberId, continuePay, renew, couponId).setOnSuss { data, _ ->
                nextAppPay(context, data, true, back, couponId)
            }.setOnFail { code, msg, _ ->
                ProgressDialog.instance.dismiss()
                ToastUtil.showLong(msg)
                back(BeanPayResult(false, 1, msg))
            }
        }
    }

    /**
     * Same pattern as goBuyLiang. The direct order path uses nextAppPay's default isNeedCancel,
     * which is true, while the goWxPay path passes false.
     */
    fun goBuyMassCard(context: Activity, cardId: Int, couponId: Long?, payWay: Int, back: (BeanPayResult) -> Unit) {
        if (UserInfoUtils.instance.isRealAuthDialog) {
            ProgressDialog.instance.setOutCancel(false).showPro(context)
            //返回true 支持微信支付，请求服务器traneNo 否则直接走下一步
            if (goWxPay(context, "mass_card", cardId.toLong(), null, null, couponId, null, false, null, payWay, back)) return
            RedSocketApi.buyMassCard(cardId, couponId).setOnSuss { data, _ ->
                nextAppPay(context, data, back = back)
            }.setOnFail { code, msg, _ ->
                ProgressDialog.instance.dismiss()
                ToastUtil.showLong(msg)
                back(BeanPayResult(false, 1, msg))
            }
        }
    }


    /**
     * Same pattern as goBuyMassCard, with groupId sent both to goWxPay and to buySuperGroup.
     */
    fun goBuySuperGroup(context: Activity, groupId: Long, cardId: Long, couponId: Long?, payWay: Int, back: (BeanPayResult) -> Unit) {
        if (UserInfoUtils.instance.isRealAuthDialog) {
            ProgressDialog.instance.setOutCancel(false).showPro(context)
            //返回true 支持微信支付，请求服务器traneNo 否则直接走下一步
            if (goWxPay(context, "super_group", cardId, null, null, couponId, groupId, false, null, payWay, back)) return
            RedSocketApi.buySuperGroup(groupId, cardId, couponId).setOnSuss { data, _ ->
                nextAppPay(context, data, back = back)
            }.setOnFail { code, msg, _ ->
                ProgressDialog.instance.dismiss()
                ToastUtil.showLong(msg)
                back(BeanPayResult(false, 1, msg))
            }
        }
    }

    /**
     * Same pattern, with no coupon and no group.
     */
    fun goBuyVip(context: Activity, productId: Long, payWay: Int, back: (BeanPayResult) -> Unit) {
        if (UserInfoUtils.instance.isRealAuthDialog) {
            ProgressDialog.instance.setOutCancel(false).showPro(context)
            //返回true 支持微信支付，请求服务器traneNo 否则直接走下一步
            if (goWxPay(context, "vip", productId, null, null, null, null, false, null, payWay, back)) return
            RedSocketApi.buyVip(productId).setOnSuss { data, _ ->
                nextAppPay(context, data, back = back)
            }.setOnFail { code, msg, _ ->
                ProgressDialog.instance.dismiss()
                ToastUtil.showLong(msg)
                back(BeanPayResult(false, 1, msg))
            }
        }
    }

    /**
     * payWay 0 always takes goWxPay's sendWxPay branch. There is no isRealAuthDialog check and no
     * progress dialog here, and invitor is passed to the order.
     */
    fun goBuyGroupKnowledge(context: Activity, groupId: Long, invitor: Long? = null, back: (BeanPayResult) -> Unit) {
        //返回true 支持微信支付，请求服务器traneNo 否则直接走下一步
        goWxPay(context, "knowledge", null, null, null, null, groupId, false, invitor, 0, back)
    }

    /**
     * Returns false only for payWay 1, which tells the caller to place its own order. Every other
     * value sends sendWxPay and returns true before the result arrives. On success, out_trade_no,
     * coupon and prepayid are packed into a BeanPrettyNumber for nextAppPay. Example: payWay 2
     * returns true and the caller stops.
     */
    private fun goWxPay(context: Activity, paymentObject: String, productId: Long? = null, continuePay: Boolean? = null, renew: Boolean? = null, couponId: Long? = null, groupId: Long? = null, isNeedCancel: Boolean = false, invitor: Long? = null, payWay: Int, back: (BeanPayResult) -> Unit): Boolean {
        Mloger.d("--------------------支付方式: $payWay")
        return when (payWay) {
            1 -> {
                false
            }
            else -> {
                RedSocketApi.sendWxPay(paymentObject, productId, renew, continuePay, groupId, couponId, invitor).setOnSuss { data, _ ->
                    instance.nextAppPay(context, BeanPrettyNumber(data.out_trade_no, data.coupon, data.prepayid), isNeedCancel, back, couponId)
                }.setOnFail { code, msg, _ ->
                    ProgressDialog.instance.dismiss()
                    ToastUtil.showLong(msg)
                    back(BeanPayResult(false, 1, msg))
                }
                true
            }
        }
    }

    private fun nextAppPay(context: Activity, data: BeanPrettyNumber?, isNeedCancel: Boolean = true, back: (BeanPayResult) -> Unit, couponId: Long? = null) {
        // A null order is reported as a failed payment (status 1). The dismiss and the callback
        // are posted to the main thread because this can run inside a network callback.
        if (data == null) {
            mLaunchJob(mMain) { nextAppPayException(back) }
            return
        }
        val result = BeanPayResult()
        result.suss = true
        result.status = 0
        result.requestId = data.requestId
        result.payWay = 1
        // When the coupon covers the price, the order counts as paid (status 2) and the SDK payment
        // screen is never opened.
        if (data.coupon.toBoolean()) {
            mLaunchJob(mMain) { nextAppPayCouponUsed(result, back) }
            return
        }
        // The caller's back is called twice with the same result object: first right away with
        // suss = true and status 0, then again from the SDK callback (NextAppPayCallback) with the
        // SDK outcome. Callers must handle the second call.
        back(result)
        // The progress dialog closes after the first callback and before the SDK payment screen
        // opens.
        ProgressDialog.instance.dismiss()
        sendEvoke(context, AuthType.APP_PAY, data.token, NextAppPayCallback(result, back, isNeedCancel, data, couponId))
    }

    /**
     * Does nothing without cached SX data. Only a "delResult" entry equal to true counts as
     * deleted; a missing or false entry shows the failure toast.
     */
    fun deleteCer(context: Context) {
        WalletInfoUtils.instance.getSXWalletData()?.apply {
            val delResult = WalletPay.deleteCert("YOUR_MERCHANT_ID", walletId).get("delResult")
            if (delResult == true) {
                ToastUtil.showLong(context.getString(R.string.txt_del_suss))
            } else
                ToastUtil.showLong(context.getString(R.string.txt_del_fail))
        }
    }

    fun withdrawSwitch(context: Context, callBack: () -> Unit, showDialog: ((Boolean) -> Unit), key: String = KEY_TODAY_WHETHER_WITHDRAW_MSG) {
        callBack.invoke()
    }

    /**
     * force hides the close button. In the non-forced case, both close and confirm store true
     * under KEY_TODAY_WHETHER_WITHDRAW_MSG in the KEY_TODAY_WHETHER_WITHDRAW_WALLET group. Tapping
     * outside cannot dismiss it.
     */
    fun showWithdrawDialog(context: Context, force: Boolean) {
        ConfirmDialog().setTitle(context.getString(R.string.txt_plz_withdraw))
                .apply {
                    if (force) {
                        setCloseVisible(false)
                    } else {
                        setCloseVisible(true)
                        setCloseListener {
                            MMKVUtils.put(KEY_TODAY_WHETHER_WITHDRAW_WALLET, KEY_TODAY_WHETHER_WITHDRAW_MSG, true)
                        }
                    }
                }
                .setConfirm(context.getString(R.string.red_go_withdraw)).setConfirmListener {
                    MMKVUtils.put(KEY_TODAY_WHETHER_WITHDRAW_WALLET, KEY_TODAY_WHETHER_WITHDRAW_MSG, true)
                }
                .setOutCancel(false)
                .show(context)
    }

    /**
     * res(true) runs before init refreshes the SX cache, and init is given no callback, so the
     * cache may still be stale when res runs.
     */
    fun createWallet(context: Context, realName: String? = null, idCard: String? = null, res: ((Boolean, String) -> Unit)) {
        RedSocketApi.sxWalletCreate(realName, idCard).setOnFail { code, msg, _ ->
            res(false, msg)
        }.setOnSuss { _, _ ->
            res(true, "")
            init(context)
        }
    }

    /**
     * On success, goMoWallet is posted to the main thread, where it re-checks the new wallet and
     * opens it.
     */
    fun createMoWallet(context: Context, res: ((Boolean, String) -> Unit)) {
        RedSocketApi.moWalletCreate().setOnFail { code, msg, _ ->
            res(false, msg)
        }.setOnSuss { _, _ ->
            res(true, "")
            mLaunchJob(mMain) {
                goMoWallet(context)
            }
        }
    }

    fun getMyCard(activity: Activity) {
        goSxActivityByToken(activity, AuthType.ACCESS_CARDlIST)
    }

    fun goSetting(activity: Activity) {
        goSxActivityByToken(activity, AuthType.ACCESS_SAFETY)
    }

    /**
     * Gets a short-lived SDK token for the AuthType's name and opens that SDK screen with no
     * callback; a failure only shows the message.
     */
    private fun goSxActivityByToken(activity: Activity, name: AuthType) {
        RedSocketApi.sxWalletToken(name.name).setOnFail { code, msg, _ ->
            ToastUtil.showLong(msg)
        }.setOnSuss { data, _ ->
            sendEvoke(activity, name, data.token)
        }
    }

    /**
     * Stores a new EvokeCallBack, replacing any earlier one, then opens the SDK screen. It needs
     * cached SX wallet data for the walletId.
     */
    fun sendEvoke(activity: Activity, name: AuthType, token: String, callBack: ((Boolean, String) -> Unit)? = null) {
        Mloger.d("sendEvoke sdk name:$name")
        mEvokeCallBack = EvokeCallBack(name, callBack)
        WalletPay.evoke("YOUR_MERCHANT_ID", WalletInfoUtils.instance.getSXWalletData()!!.walletId, token, name)
    }

    /**
     * Each call sets the ValueAddedServices result callback, which only logs. It needs cached SX
     * wallet data for the walletId.
     */
    private fun sendOtherEvoke(activity: Activity, name: String, token: String, callBack: ((Boolean, String) -> Unit)? = null) {
        Mloger.d("sendOtherEvoke sdk name:$name")
        ValueAddedServices.setServicePayCallback { arg1, arg2, arg3 ->
            Mloger.i("ServicesActivity", "来源:$arg1" + "处理结果:" + arg2 + "错误原因:" + arg3)
        }
        ValueAddedServices.evoke("YOUR_MERCHANT_ID", WalletInfoUtils.instance.getSXWalletData()!!.walletId, token, name, activity)
    }

    fun destroy() {
    }

    companion object {
        /**
         * Built once on first access; Kotlin's default lazy is synchronized, so concurrent first
         * calls still get one object. The getter's JVM name leaves getInstance free for Java
         * callers.
         */
        @get:JvmName("lazyInstance")
        val instance: WalletClient by lazy { createWalletClient() }

        @JvmStatic
        fun getInstance() = instance

        private fun createWalletClient(): WalletClient {
            return WalletClient()
        }

        /**
         * KEY_TODAY_WHETHER_WITHDRAW_MSG is the flag key and KEY_TODAY_WHETHER_WITHDRAW_WALLET its
         * group in showWithdrawDialog; the former is also withdrawSwitch's default key.
         */
        const val KEY_TODAY_WHETHER_WITHDRAW_MSG = "KEY_TODAY_WHETHER_WITHDRAW_MSG"
        const val KEY_TODAY_WHETHER_WITHDRAW_WALLET = "KEY_TODAY_WHETHER_WITHDRAW_WALLET"
    }
}
