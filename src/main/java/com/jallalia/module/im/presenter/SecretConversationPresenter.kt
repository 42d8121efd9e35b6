package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.isNoticeForConversationIcon
import com.jallalia.im.basic.event.EventChatNumChange
import com.jallalia.lib.api.arouter.AroProviderApi
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.SecretConversationApi
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.widget.contact.pinyin.CharacterParser
import com.jallalia.lib.widget.dialog.ProgressDialog
import com.jallalia.module.im.utils.ChatInfoUtils
import com.tencent.mars.xlog.Mloger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SecretConversationPresenter :
    SocketLiveData<SecretConversationContract.View>() {

    val mCharacterParser = CharacterParser.getInstance()

    fun getConversation() {
        mLaunchJob(mMain) {
            val lConversations =
                withContext(Dispatchers.Default)
                {
                    IMManagerExt.getInstance()
                            .conversationManager.getPrivateConversation()
                }
            val filterConversation = lConversations.filter { !isNoticeForConversationIcon(it.notice) }
            val lUnReadNum =
                filterConversation.sumOf {
                    ChatInfoUtils.getUnReadNum(
                        it.unReadCount,
                        it.unReadCountCustomer
                    )
                }

            EventBusUtils.post(
                EventChatNumChange(
                    lUnReadNum, false,
                    isCurrentPrivate = true
                )
            )
            mView?.renderConversation(
                lConversations
            )
        }
    }

    fun getSecretConversationSize(): Int {
        return IMFriendsManager.getInstance().getSecretFriendSize()
    }

    /**
     * conversationID 集合
     */
    fun addSecretConversation(ids: List<Long>) {
        addSubscribe(
            SecretConversationApi.secretConversation(true, ids)
                .setOnFail { _, _, _ -> }
                .setOnSuss { t, msg ->
                    mLaunch(mMain) {
                        AroProviderApi.getRedApi()?.addVipExperience(17)

                        ProgressDialog.getInstance().dismiss()

                        withContext(Dispatchers.Default) {
                            for (conversationId in ids) {
                                IMFriendsManager.getInstance().updateFriendStatus(
                                    conversationId,
                                    isSecretConversation = 1,
                                    secretConversationTimes = t?.privateTime
                                )
                            }
                        }
                        mView?.renderAddSuccess(ids)
                    }
                }
        )
    }

    fun removeSecretConversation(ids: List<Long>) {
        addSubscribe(SecretConversationApi.secretConversation(false, ids)
            .setOnFail { _, _, _ -> }
            .setOnSuss { t, msg ->
                mLaunch(mMain) {
                    ProgressDialog.getInstance().dismiss()

                    withContext(Dispatchers.Default) {
                        for (conversationId in ids) {
                            IMFriendsManager.getInstance().updateFriendStatus(
                                conversationId,
                                isSecretConversation = 0,
                                secretConversationTimes = 0L
                            )
                        }
                    }
                    mView?.renderRemoveSuccess(ids)
                }
            })
    }

    fun checkKouling(kl: String) {
        addSubscribe(SecretConversationApi.checkPrivateKouling(kl)
            .setOnSuss { t, msg ->
                if (t == 1) {
                    mView?.renderCheckSuccess()
                }
            })
      }

      fun analysisEnter() {
        addSubscribe(SecretConversationApi.analysisEnter()
            .setOnSuss { _, _ -> })
      }

      fun sharePrivateCode() {
        addSubscribe(SecretConversationApi.sharePrivateCode()
            .setOnSuss { t, s ->
                Mloger.e("----------data==>$t")
                mView?.renderShareKouling(t?.code ?: "")
            }.setOnFail{
                    code, msg, json ->
                mView?.renderShareFail(msg)
            })
      }
}
