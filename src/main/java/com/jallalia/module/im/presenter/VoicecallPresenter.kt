/*
 * Starts one-to-one voice or video calls and group voice calls after a chain of guards, and loads
 * the voice-call menu, recharge order, bills and records for its view. Single calls pass
 * prohibition and network checks, then an asynchronous permission callback that checks phone
 * calls, a running call, a two-second click debounce and config flags before picking voice or
 * video. Each call kind then requests a token or room through RtcRoomSocketApi, whose callbacks
 * start the call via RtcStarer or show a dialog. Bills and records are paged by separate counters
 * that advance only on success.
 */
package com.jallalia.module.im.presenter

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.bean.BeanSaasPermission
import com.jallalia.lib.cons.SassCons
import com.jallalia.lib.extend.show
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.utlis.ProhibitionUtils
import com.jallalia.lib.utlis.WXUtils
import com.jallalia.lib.widget.dialog.CenterListDialog
import com.jallalia.lib.widget.dialog.ConfirmDialog
import com.jallalia.module.im.R
import com.jallalia.module.im.utils.rtc.RtcRoomSocketApi
import com.jallalia.module.login.utils.ConfigManager
import com.jallalia.module.rtcui.RtcStarer
import com.jallalia.utlis.NetworkUtil
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.jallalia.utlis.extend.string
import com.jallalia.lib.api.arouter.AroProviderApi
import com.tencent.mars.xlog.Mloger

class VoicecallPresenter : XPresenter<VoicecallContract.View>() {
    companion object{
        /**
         * Values for fromType: plus and person refuse any new call while one is running, while
         * session lets through a request that matches the kind of the running call.
         */
        const val FROM_TYPE_PLUS = "plus"
        const val FROM_TYPE_CONTACT_INFO = "person"
        const val FROM_TYPE_SESSION = "session"
    }

    /**
     * context must be an AppCompatActivity by the time a call is sent, since both send paths cast
     * it. type Call asks for voice and CallVideo for video; null or any other value falls to the
     * config-driven choice.
     */
    fun goRtcSingleVoice(context: Context, chatId: Long, fromType: String, type: IMElemType? = null) {
        if (ProhibitionUtils.prohibition) {
            return
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            ConfirmDialog()
                .setConfirm(context.getString(R.string.im_i_got_it))
                .setTitle(context.getString(R.string.im_rtc_network_error_tip))
                .show(context)
            return
        }


        // Everything from here runs inside the permission callback, so the guards, the dispatch
        // and the click-time update happen when it answers, not when this method returns.
        SassCons.checkSassPermission { saas: BeanSaasPermission?, s: String ->
            if (saas?.trtcEnable == true) {
                //判断手机通话
                if (RtcStarer.isTelephonyCalling(context)) {
                    return@checkSassPermission
                }

                //判断当前是否在会议中
                if (fromType == FROM_TYPE_PLUS || fromType == FROM_TYPE_CONTACT_INFO) {
                    if (RtcStarer.isInRealRtc) {
                        ToastUtil.showShort(context.getString(R.string.im_in_dialing_tip))
                        return@checkSassPermission
                    }
                } else if (fromType == FROM_TYPE_SESSION) {
                    // From a session, a running call blocks only a request of the other kind:
                    // during a voice call, type Call passes while CallVideo or null is refused;
                    // during a video call only CallVideo passes.
                    if (RtcStarer.isInRealRtc && ((RtcStarer.isVoiceRtc && type != IMElemType.Call) || (!RtcStarer.isVoiceRtc && type != IMElemType.CallVideo))) {
                        ToastUtil.showShort(context.getString(R.string.im_in_dialing_tip))
                        return@checkSassPermission
                    }
                }

                // Debounce on server time: with mClickTime at 10,000, a click at 11,500 is dropped
                // because 1,500 < 2000, while one at 12,000 goes through.
                if (TimeUtils.getServerMillis() - RtcStarer.mClickTime < 2000) {
                    Mloger.d("Call 多次点击  ${RtcStarer.mClickTime}")
                    return@checkSassPermission
                }
                val isEnableSingleVoice = ConfigManager.getInstance().isRtcSingleVoiceEnable
                val isEnableSingleVideo = ConfigManager.getInstance().isRtcSingleVideoEnable
                // Runs before the type dispatch, so it happens even when the requested kind then
                // turns out to be disabled.
                AroProviderApi.getIMApi()?.initRtcCall()

                when(type) {
                    IMElemType.Call -> {
                        if (!isEnableSingleVoice) {
                            ToastUtil.showLong(string(R.string.im_feature_temporarily_unavailable))
                            return@checkSassPermission
                        } else {
                            sendVoiceCall(
                                context,
                                chatId, fromType)
                        }
                    }

                    IMElemType.CallVideo -> {
                        if (!isEnableSingleVideo) {
                            ToastUtil.showLong(string(R.string.im_feature_temporarily_unavailable))
                            return@checkSassPermission
                        } else {
                            sendVideoCall(
                                context,
                                chatId, fromType)
                        }
                    }
                    else -> {
                        // With no explicit type, a single enabled kind is started directly.
                        // With neither enabled the call is refused; otherwise a one-entry list
                        // offering the voice call is shown.
                        if (!isEnableSingleVoice && isEnableSingleVideo) {
                            sendVideoCall(
                                context,
                                chatId, fromType)
                        } else if (isEnableSingleVoice && !isEnableSingleVideo) {
                            sendVoiceCall(
                                context,
                                chatId, fromType)
                        } else if (!isEnableSingleVoice && !isEnableSingleVideo) {
                            ToastUtil.showLong(string(R.string.im_feature_temporarily_unavailable))
                            return@checkSassPermission
                        } else {
                            // The item listener ignores both of its arguments, so any selection in
                            // this dialog sends a voice call.
                            CenterListDialog(true)
                                .setContent(
                                    *arrayListOf(
                                        Pair(" ${string(R.string.rtc_ui_encrypt_voice_rtc)}", R.drawable.chat_icon_voicecall),
                                    ).toTypedArray()
                                )
                                .setItemProListener { _, _ ->
                                    sendVoiceCall(context, chatId, fromType)
                                }
                                .show(context)
                        }
                    }
                }
               
                // Reached only after a call was sent or the choice dialog shown; the
                // disabled-feature returns skip it, so they do not start the two-second window.
                RtcStarer.mClickTime = TimeUtils.getServerMillis()
            } else {
                // Reached when the permission result is null or its trtcEnable is not true.
                ToastUtil.showLong("功能未开通")
            }
        }
    }

    private fun sendVideoCall(
        context: Context,
        chatId: Long,
        fromType: String,
    ) {

        // The network check gets true only while no call is running (isNowInRtc false); the token
        // request waits for both this check and the permission check to call back.
        RtcStarer.checkNetWorkData(context, !RtcStarer.isNowInRtc) {
            // Throws ClassCastException if context is not an AppCompatActivity.
            RtcStarer.checkPermission(context as AppCompatActivity, {
                RtcRoomSocketApi.rtcVideoCall(chatId)
                    .setOnSuss_2(VideoCallTokenSuccess(context, chatId))
                    .setOnFail_2(VideoCallTokenFailure(context))
            })
        }
    }

    /**
     * Unlike sendVideoCall, this skips RtcStarer.checkNetWorkData and goes straight to the
     * permission check, with the token request deferred inside aciton until permission is granted.
     */
    private fun sendVoiceCall(
        context: Context,
        friendId: Long,
        fromType: String,
    ) {

        val aciton: () -> Unit = {
            RtcRoomSocketApi.rtcVoiceCall(friendId)
                .setOnSuss_2(VoiceCallTokenSuccess(context, friendId))
                .setOnFail_2(VoiceCallTokenFailure(context))
        }

        RtcStarer.checkPermission(context as AppCompatActivity, aciton)

    }

    /**
     * Unlike the single-call path, there is no prohibition, permission, busy or debounce check
     * here; only network availability is tested before the room request.
     */
    fun goRtcGroupVoice(context: Context, chatId: Long, fromType: String, friendIds: List<Long>) {

        if (!NetworkUtil.isNetworkAvailable()) {
            ConfirmDialog()
                .setConfirm(context.getString(R.string.im_i_got_it))
                .setTitle(context.getString(R.string.im_rtc_network_error_tip))
                .show(context)
            return
        }

        // The true flag and the member list go with the room request, and the same friendIds are
        // handed to startRtc on success.
        RtcRoomSocketApi.getRtcRoom(chatId, true, fromType, friendIds)
            .setOnSuss_2 { result, mess ->
                Mloger.d("Rtc data = $result, mess = ${mess}")
                if (result != null) {
                    // A null result or null room ends silently with no dialog; otherwise the room
                    // is turned into the channel name string, and no token is passed.
                    result.room?.let {
                        RtcStarer.startRtc(context, chatId, it.toString(), result.voiceLen, true, friendIds, false, null)
                    }
                }
            }
            .setOnFail_2 { code, errMsg, errObj ->
                Mloger.d("Rtc code $code, errMsg = ${errMsg}, errObj = ${errObj}")
                ConfirmDialog().setConfirm(Utils.getContext().getString(R.string.im_i_konw))
                    .setTitle(errMsg.toString())
                    .show(context)
            }
    }

    /**
     * Page counter for getVoicecallBills, starting at 1 and advanced only after a successful load,
     * so a failed page is requested again on the next call; nothing here resets it.
     */
    var page = 1
    var recordPage = 1

    fun voicecallMenu() {
        // Failure only tells the view; on success the loaded menu goes to renderMenuList, and the
        // subscription is registered with the presenter through addSubscribe.
        val subscribe = subscribeRes(IMApi.getInstance().voicecallMenu(), { _, _, _ ->
            mView.renderMenuListFail()
        }) {
            mView.renderMenuList(it)
        }
        addSubscribe(subscribe)
    }

    /**
     * avid is sent to rechargeVoicecall; the view hears orderSuccess before the WeChat payment
     * starts, so that call does not mean payment has finished.
     */
    fun rechargeOrder(avid: Long) {
        val subscribe = subscribeRes(IMApi.getInstance().rechargeVoicecall(avid), { _, _, _ ->
            mView?.orderFail()
        }) {
            mView?.orderSuccess()

            // The view must be an Activity for this cast. The pay callback is set before
            // payToWeChat so the result reaches it; status 0 shows the success toast, and
            // onDestroy runs for every status.
            WXUtils(mView as Activity).apply {
                init()
                setOnWXPayCallback { status, msg ->
                    if (status == 0) {
                        ToastUtil.showShort(Utils.getContext().getString(R.string.base_recharge_success))
                    }
                    onDestroy()
                }
                payToWeChat(it)
            }
        }

        addSubscribe(subscribe)
    }

    fun getVoicecallBills() {
        val subscribe = subscribeRes(IMApi.getInstance().voicecallBills(page), { _, _, _ ->
            mView.renderVoicecallBillsFail()
        }) {
            page++
            mView.renderVoicecallBills(it)
        }
        addSubscribe(subscribe)
    }

    fun getVoicecallRecords() {
        val subscribe = subscribeRes(IMApi.getInstance().voicecallRecords(recordPage), { _, _, _ ->
            mView.renderVoicecallRecordsFail()
        }) {
            // The records keep their own page counter, apart from the bills list.
            recordPage++
            mView.renderVoicecallRecords(it)
        }
        addSubscribe(subscribe)
    }
}
