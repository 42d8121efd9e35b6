/*
 * Presenter for the customer-service chat. It saves each outgoing message to the
 * customerSevManager store, announces it to the chat screen through EventBus, uploads images or
 * videos first when needed, and then either delivers the message to a live agent or asks the
 * keyword auto-reply endpoint. Send progress is written to the store as sendIng, sendSuss,
 * sendFail or sendFailData and mirrored to mView, keyed by the message's dbId, so a message must
 * be saved before it is sent. Shared state lives in KefuAccount (officalId, kefuStaffId,
 * transferDBId). The loading methods read the store and hand reversed lists to mView.
 */
package com.jallalia.module.im.presenter

import android.text.TextUtils
import com.google.gson.Gson
import com.jallalia.im.basic.bean.BeanCustomerSevRsp
import com.jallalia.im.basic.bean.CSAutoContent
import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.bean.MsgVideo
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.im.basic.enums.chat.IMSystemType
import com.jallalia.im.basic.enums.status.SendStatus
import com.jallalia.im.basic.event.EventChatDelMsg
import com.jallalia.im.basic.event.EventReceiveCustomerSevMsg
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.im.dbsel.IMCustomerSevExt
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.OfficialSocketApi
import com.jallalia.lib.im.utils.MessageImageManager
import com.jallalia.lib.im.utils.MessageTextManager
import com.jallalia.lib.im.utils.SystemMsgUtils
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.utils.file.FileUpLoadUtils
import com.jallalia.lib.utlis.EventBusUtils
import com.jallalia.lib.utlis.IntlUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.BaseMessage
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.model.VideoMessage
import com.jallalia.module.im.ui.chat.CustomerSevReceiveMsg
import com.jallalia.utlis.Base64Utils
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger

/**
 * Each send path goes through saveMessageInfo and then sendToCustomer, and sendMessageRenew routes
 * failed messages back into those same paths.
 */
class CustomerServiceChatPresenter : BaseChatPresenter() {

    companion object {
        /**
         * 触发人工客服的关键字，如果用户不是中文，那么一律走系统语言为英文的[KEYWORD_CUSTOMER_SERVICE_OTHER]
         */
        const val KEYWORD_CUSTOMER_SERVICE_OTHER = "Customer service"
        /**
         * Only getKeyAutoReply uses these two keywords; it may swap the English keyword for the
         * Chinese one before querying the server.
         */
        const val KEYWORD_CUSTOMER_SERVICE_CN = "人工客服"
    }

    /**
     * 获取首次进入客服的自动回复内容
     */
    fun getServiceFirstAutoReply() {
        // Both callbacks ignore their arguments, so this request changes neither the store nor the
        // view.
        addSubscribe(OfficialSocketApi.getServiceFirstAutoReply()
                .setOnFail_2 { _, _, _ -> }
                .setOnSuss_2 { _, _ -> }
        )
    }

    /**
     * Called only for text sent while no live agent chat is active. The server answers through
     * failure codes, so the outcome is decided in setOnFail_2.
     */
    fun getKeyAutoReply(dbId: Long, key: String) {
        val manager = IMManagerExt.getInstance().customerSevManager
        Mloger.e("------------------------$key")
        // Example: on a device not set to simplified Chinese, "Customer service" becomes "人工客服".
        // On a simplified-Chinese device the key passes through unchanged, as does any other text.
        val newKey = if (!IntlUtils.isSimplifiedChinese() && key == KEYWORD_CUSTOMER_SERVICE_OTHER) {
            KEYWORD_CUSTOMER_SERVICE_CN
        } else {
            key
        }
        // Code 202 means there is no auto-reply, so the canned reply is shown instead. Code 203
        // means the user was handed to an agent. Any other failure code marks the message failed.
        addSubscribe(OfficialSocketApi.getServiceAutoReplyKey(newKey)
                .setOnFail_2 { code, errMsg, any ->
                    when (code) {
                        //说明没有自动回复
                        202 -> setNotAutoDis(manager, dbId)

                        //转接用户成功的通知
                        203 -> {
                            // Resetting the staff id to 0 before the NONE-type send means that
                            // first request to sendToKf carries staff id 0.
                            KefuAccount.kefuStaffId = 0L
                            manager.updateMessageInfo(dbId, SendStatus.sendSuss)
                            mView?.renderMsgSuss(dbId, null, null)
                            // IMElemType.NONE passes the live-chat check in sendToCustomer, so
                            // this empty message reaches sendToKf. Its dbId of -1 matches no saved
                            // message.
                            sendToCustomer(-1L, "", IMElemType.NONE)
                        }
                        else -> {
                            val msgNew = manager.updateMessageInfo(dbId, SendStatus.sendFail)
                            msgNew?.let {
                                mView?.renderMsgFail(msgNew.dbId, SendStatus.sendFail)
                            }
                        }
                    }
                }.setOnSuss_2 { _, _ ->
                    manager.updateMessageInfo(dbId, SendStatus.sendSuss)
                    mView?.renderMsgSuss(dbId, null, null)
                }
        )
    }

    /**
     * 设置不需要自动回复的消息
     */
    private fun setNotAutoDis(manager: IMCustomerSevExt, dbId: Long) {
        // The success update runs in a main-thread coroutine, while the canned reply below is
        // saved and posted on the calling thread without waiting for that coroutine.
        mLaunch(mMain) {
            manager.updateMessageInfo(dbId, SendStatus.sendSuss)
            mView?.renderMsgSuss(dbId, null, null)
        }

        // The canned reply is a CSFirstAuto message holding a one-item list with the localized
        // im_word_kefu text and a false flag. It is stored through KefuAccount, becomes the
        // conversation's last message, and is posted so the chat screen shows it.
        val msg = KefuAccount.saveCSMessage(JsonUtils.toJsonData(
                CSAutoContent(mutableListOf(Utils.getContext().getString(R.string.im_word_kefu)), false)), IMElemType.CSFirstAuto)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(msg.chatId, msg.type)
        EventBusUtils.post(EventReceiveCustomerSevMsg(msg))
    }

    /**
     * 发送消息
     */
    override fun sendMessage(message: IMBeanMessage) {
        // VIP users get their profile bubbleId, or 0 if the user info or bubbleId is null. Non-VIP
        // users get 0.
        val bubbleId = if (UserInfoUtils.getInstance().isVip()) {
            UserInfoUtils.getInstance().userInfo ?.bubbleId ?: 0
        } else {
            0
        }
        message.bubbleId = bubbleId

        // This assigns message.dbId, which sendToCustomer uses on the next lines to update the
        // stored row.
        saveMessageInfo(message)

        EventBusUtils.post(CustomerSevReceiveMsg(message))
        sendToCustomer(message.dbId, message.msg, message.contentType)
    }

    /**
     * 发送图片消息
     */
    override fun sendImageMess(message: IMBeanMessage) {
        // The content is rewritten into image JSON and the type forced to ImageNew. The URL read
        // back from that JSON is the local file handed to the uploader, or an empty string if
        // parsing gives null.
        message.msg = MessageImageManager.getMsgImageDataStr(message.contentType, message.msg)
        message.contentType = IMElemType.ImageNew
        val msgImageT = MessageImageManager.getMsgImage(message.msg)

        FileUpLoadUtils.getInstance().uploadImageFile(UpEnum.CHATIMG, msgImageT?.url
                ?: "", KefuAccount.officalId, false, object : FileUpLoadUtils.OnUpCallBack {
            // This runs when the upload starts. It keeps the first path in extra, saves the
            // message (which sets sendIng), and returns the dbId the uploader tracks.
            override fun onStartReturnKey(vararg path: String): Long {
                message.sendStatus = SendStatus.sendUpLoadIng
                message.extra = path[0]
                message.dbId = saveMessageInfo(message)

                EventBusUtils.post(CustomerSevReceiveMsg(message))
                return message.dbId
            }

            // The uploaded path replaces the local URL. The view gets the new content before the
            // message is delivered, so the bubble and the sent payload stay the same.
            override fun onSuss(vararg path: String) {
                msgImageT?.url = path[0]
                message.msg = MessageImageManager.getMsgImageDataStr(msgImageT)

                mView ?.renderMsgChange(message.dbId, message.msg)
                sendToCustomer(message.dbId, message.msg, message.contentType)
            }

            // sendFailData marks a failed upload rather than a failed delivery; sendMessageRenew
            // checks this status to decide on uploading again.
            override fun onFail(errMsg: String) {
                Mloger.e("-----------上传失败")
                IMManagerExt.getInstance().customerSevManager.updateMessageInfo(message.dbId, SendStatus.sendFailData)
                mLaunch(mMain) {
                    view.renderMsgFail(message.dbId, SendStatus.sendFailData)
                }
            }
        })
    }

    override fun sendVideoMessage(oldVideoPath: String, time: Int) {
        // The BeanMessage comes from VideoMessage. If its message is null, onStartReturnKey
        // returns -1 and onSuss does nothing.
        val videoMessage = VideoMessage(oldVideoPath, "", time)

        val msgVideo = MsgVideo(oldVideoPath, time, "")
        FileUpLoadUtils.getInstance().uploadLocalVideoFile(oldVideoPath, object : FileUpLoadUtils.OnUpCallBack {
            override fun onStartReturnKey(vararg path: String): Long {
                val message = videoMessage.message ?: return -1L
                message.sendStatus = SendStatus.sendUpLoadIng
                message.dbId = saveMessageInfo(message)

                EventBusUtils.post(CustomerSevReceiveMsg(message))
                return message.dbId
            }

            override fun onSuss(vararg path: String) {
                val message = videoMessage.message ?: return
                // The sent JSON keeps the local video path and the duration and adds the uploaded
                // path[0], so a later retry can still find the local file.
                message.msg = JsonUtils.toJsonData(MsgVideo(msgVideo.videoPath, time, path[0]))

                mView?.renderMsgChange(message.dbId, message.msg)
                sendToCustomer(message.dbId, message.msg, message.contentType)
            }

            override fun onFail(errMsg: String) {
                videoMessage.message?.let {
                    IMManagerExt.getInstance().customerSevManager.updateMessageInfo(it.dbId, SendStatus.sendFailData)
                }
                mLaunch(mMain) {
                    mView?.renderMsgFail(videoMessage.message?.dbId!!, SendStatus.sendFailData)
                }
            }
        })
    }

    /**
     * Loads messages after the given time and builds newList from the last item to the first, so
     * it is the query result reversed.
     */
    fun getSearchMessage(dbId: Long, time: Long) {
        mLaunch(mMain) {
            val manager = IMManagerExt.getInstance().customerSevManager
            val list = manager.getAllMessageAfterTimeAsync(time)

            var newList = ArrayList<BaseMessage>()
            for (i in list.size - 1 downTo 0) {
                val it = list[i]
                // Any message still sendIng more than 10000 ms before server time is marked failed
                // in memory and in the store. Example: created at 50,000 with server time 61,000
                // gives 50,000 < 51,000, so it becomes sendFail.
                if (it.sendStatus == SendStatus.sendIng && it.createTime!! < (TimeUtils.getServerMillis() - 10000)) {
                    it.sendStatus = SendStatus.sendFail
                    IMManagerExt.getInstance().customerSevManager.updateMessageInfo(it.dbId, SendStatus.sendFail)
                }
                newList.add(MessageFactory.getMessage(it)!!)
            }

            // With no results, one ENCRYPTION placeholder with dbId -111 and createTime -100 is
            // rendered, so the list is never empty below.
            if (newList.size == 0) {
                newList.add(
                        MessageFactory.getMessage(IMBeanMessage(dbId = -111, chatId = KefuAccount.officalId,
                                type = IMConversationType.CustomerSev, contentType = IMElemType.ENCRYPTION, createTime = -100
                        ))!!
                )
            }
            mView.renderMsgList(newList)

            if (newList.size > 0) {
                // The message matching the searched dbId is flagged isBreath, and the view scrolls
                // to that id.
                val data = newList.firstOrNull() {it.dbId == dbId }
                data ?.isBreath = true
                mView ?.renderScrollById(dbId)
            }

            //已确认过，所以这里可以放心
            if (newList.size < 20) {
                // With fewer than 20 entries, getMessage is called with the last entry's create
                // time to load more. After a placeholder that time is -100.
                getMessage(newList.last().getCreateTime())
            }
        }
    }

    override fun getMessage(time: Long?) {
        // The store returns the list through a callback, and it is rendered reversed with 0 as the
        // second argument.
        IMManagerExt.getInstance().customerSevManager.getMessage(time) { list ->
            mView?.renderTimeScopeMsgList(list.reversed(), 0)
        }
    }

    /**
     * 获取某个时间点之后的消息，即离线期间收到的消息
     */

    fun getOfflineMsg(after: Long) {
        Mloger.e("离线的消息内容---$after")

        // Nothing is rendered when no messages were stored after the given time.
        mLaunch(mMain) {
            val manager = IMManagerExt.getInstance().customerSevManager
            val list = manager.getMessageByTimeAfterAsync(after)
            if (list.isNotEmpty()) {
                mView.renderOfflineMsgList(list)
            }
        }
    }

    /**
     * 消息重新发送
     */
    override fun sendMessageRenew(oldMsg: IMBeanMessage) {
        // The old row is deleted and a delete event posted first, so the resent message shows up
        // as a new entry.
        IMManagerExt.getInstance().customerSevManager.delMsgByDbIdWithResend(oldMsg.dbId)
        EventBusUtils.post(EventChatDelMsg(oldMsg.chatId, oldMsg.dbId, 1))

        // The new time is set before copy(), so the copy sent below carries the current server
        // time.
        oldMsg.createTime = TimeUtils.getServerMillis()
        val message = oldMsg.copy()
        if (oldMsg.sendStatus == SendStatus.sendFail) {
            //如果在发送图片消息时失败，那么需要从新上传图片
            if (oldMsg.contentType == IMElemType.ImageNew && !oldMsg.msg.contains("https://") && !oldMsg.msg.contains("http://")) {
                // A failed image or video whose content has no http or https URL was never
                // uploaded, so it goes back through the upload path instead of being resent as is.
                sendImageMess(message)
            } else if (oldMsg.contentType == IMElemType.Video && !oldMsg.msg.contains("https://") && !oldMsg.msg.contains("http://")) {
                // 视频发送失败，用本地视频路径重新发送
                val videoMessage = MessageFactory.getMessage(oldMsg) as VideoMessage
                videoMessage.getVideo()?.also {
                    sendVideoMessage(it.videoPath, it.duration)
                }
            } else {
                // A failed message that is neither an unuploaded image nor an unuploaded video is
                // resent as is through sendMessage.
                sendMessage(message)
            }
        } else if (oldMsg.sendStatus == SendStatus.sendFailData) {
            // For sendFailData, images and videos are uploaded again, and any other content type
            // is not resent.
            when (oldMsg.contentType) {
                //针对图片消息上传失败的，从新上传
                IMElemType.ImageNew -> {
                    sendImageMess(message)
                }
                IMElemType.Video -> {
                    // 重传视频链路同上面
                    val videoMessage = MessageFactory.getMessage(oldMsg) as VideoMessage
                    videoMessage.getVideo()?.also {
                        sendVideoMessage(it.videoPath, it.duration)
                    }
                }
                else -> {

                }
            }

        }
    }

    /**
     * 保存消息到本地数据库并更新会话
     */
    private fun saveMessageInfo(msg: IMBeanMessage): Long {
        // The status, chat id, conversation type and read flag are overwritten here, so callers
        // cannot keep values set earlier.
        msg.sendStatus = SendStatus.sendIng
        msg.chatId = KefuAccount.officalId
        msg.type = IMConversationType.CustomerSev
        msg.readStatus = 0
        // The generated dbId is written to msg and also returned. Callers that keep the return
        // value get the same number.
        msg.dbId = IMManagerExt.getInstance().customerSevManager.createMessage(msg)

        //保存会话，更新会话
        IMManagerExt.getInstance().conversationManager.saveConversion(msg.chatId, msg.type)
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(msg.chatId, msg.type)
        return msg.dbId
    }

    /**
     * 把信息发送给相应的客服
     */
    private fun sendToCustomer(dbId: Long, msg: String, type: IMElemType) {
        val manager = IMManagerExt.getInstance().customerSevManager
        // Text goes to an agent while a live customer-service chat is active. NONE always goes,
        // because getKeyAutoReply uses it after an agent transfer.
        if (KefuAccount.isCSChatNow() || type == IMElemType.NONE) {
            Mloger.e("客服to------------$type--------------$msg-----------$dbId")
            addSubscribe(OfficialSocketApi.sendToKf(msg, type.type, KefuAccount.kefuStaffId)
                    .setOnFail_2 { errorCode, errMsg, any ->
                        //如果是自动回复或者正式超时且返回了信息
                        if (errorCode == 201 || errorCode == 400 || errorCode == 2333) {
                            val currentTime = TimeUtils.getServerMillis()
                            val msgNew = manager.updateMessageInfo(dbId, SendStatus.sendSuss, currentTime, null, null,
                                    currentTime)
                            msgNew?.let {
                                mView?.renderMsgSuss(msgNew.dbId, msgNew.serverId, TimeUtils.getServerMillis())
                            }

                            Mloger.e("---------------errMsg--$errMsg ---- any ==>$any")
                            if (any != null) {
                                // The extra payload is Base64 of UTF-8 JSON for
                                // BeanCustomerSevRsp. An empty string or a parse error gives null,
                                // which falls back to a plain text tip.
                                val responsJsonStr = String(Base64Utils.decode(any.toString()), Charsets.UTF_8)
                                val bean = if (!TextUtils.isEmpty(responsJsonStr)) {
                                    try {
                                        Gson().fromJson(responsJsonStr, BeanCustomerSevRsp::class.java)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        null
                                    }
                                } else {
                                    null
                                }
                                bean?.also {
                                    // For VIP users the bean's msg is cleared and the tip text is
                                    // empty, so sendSystemTips adds nothing for them.
                                    if (UserInfoUtils.getInstance().isVip()) {
                                        it.msg = ""
                                    }
                                    addSystemMsg(JsonUtils.toJsonData(it), IMSystemType.NormalRed)
                                } ?: kotlin.run {
                                    sendSystemTips(if (UserInfoUtils.getInstance()
                                                    .isVip()) "" else errMsg, errorCode)
                                }
                            } else {
                                sendSystemTips(if (UserInfoUtils.getInstance()
                                                .isVip()) "" else errMsg, errorCode)
                            }
                        } else {
                            // Any other failure code marks the message sendFail, which
                            // sendMessageRenew resends without uploading again.
                            val msgNew = manager.updateMessageInfo(dbId, SendStatus.sendFail)
                            msgNew?.let {
                                mView?.renderMsgFail(msgNew.dbId, SendStatus.sendFail)
                            }
                        }
                    }
                    .setOnSuss_2 { _, _ ->
                        val currentTime = TimeUtils.getServerMillis()
                        val msgNew = manager.updateMessageInfo(dbId, SendStatus.sendSuss, currentTime, null, null,
                                currentTime)
                        msgNew?.let {
                            mView?.renderMsgSuss(msgNew.dbId, msgNew.serverId, currentTime)
                        }
                    })
        } else {
            //走到这里说明不是和客服聊天状态
            when (type) {
                // With no live agent, text is matched against keyword auto-replies using its full
                // text content, or an empty string.
                IMElemType.TextNew -> {
                    getKeyAutoReply(dbId, MessageTextManager.getInstance().getContentAll(type, msg) ?: "")
                }
                IMElemType.ImageNew, IMElemType.Video -> {
                    // Images and videos cannot match a keyword, so they get the canned reply at
                    // once. Other types do nothing.
                    setNotAutoDis(manager, dbId)
                }
                else -> {

                }
            }
        }

    }


    /**
     * 发送错误信息到对话框
     */
    private fun sendSystemTips(errMsg: String, code: Int) {
        // An empty message adds nothing. Code 201 asks addSystemMsg to store the notice's dbId as
        // the transfer marker.
        if (!TextUtils.isEmpty(errMsg) && !TextUtils.isEmpty(errMsg)) {
            addSystemMsg(errMsg, IMSystemType.Normal, code == 201)
        }
    }

    /**
     * 系统消息，假消息
     */
    private fun addSystemMsg(msg: String, type: IMSystemType, saveDBId: Boolean = false) {
        // Builds a system message that is only stored locally. It is marked as sent by self and
        // successful, shown through the EventReceiveCustomerSevMsg event, and made the
        // conversation's last message.
        val sysMessage = IMBeanMessage()
        sysMessage.msg = SystemMsgUtils.getMsg(msg, type)
        sysMessage.contentType = IMElemType.System
        sysMessage.createTime = TimeUtils.getServerMillis()
        sysMessage.chatId = KefuAccount.officalId
        sysMessage.contactId = 0
        sysMessage.isSelf = true
        sysMessage.sendStatus = SendStatus.sendSuss
        sysMessage.readStatus = 0
        sysMessage.type = IMConversationType.CustomerSev
        sysMessage.dbId = IMManagerExt.getInstance().customerSevManager.createMessage(sysMessage)
        Mloger.d("----------------保存的dbID->${sysMessage.dbId}")
        if (saveDBId) {
            // Only the 201 tip records its dbId in KefuAccount.transferDBId.
            KefuAccount.transferDBId = sysMessage.dbId
        }
        IMManagerExt.getInstance().conversationManager.saveConversationLastMsg(KefuAccount.officalId, IMConversationType.CustomerSev)
        EventBusUtils.post(EventReceiveCustomerSevMsg(sysMessage))
    }

    fun getUnreadNum() {
        val unreadNum = IMManagerExt.getInstance().customerSevManager.allUnReadNum
        // The unread count and the earliest unread message are both read from the store when this
        // is called.
        mView.renderUnreadNum(unreadNum, getEarliestUnreadMsgId())
    }

    private fun getEarliestUnreadMsgId() = IMManagerExt.getInstance().customerSevManager.getEarliestUnreadMsg()

    fun updateAllReaded() {
        // Clearing unread counts runs on the default dispatcher, off the main thread.
        mLaunch(mDefault) {
            IMManagerExt.getInstance()
                .clearUnReadNum(KefuAccount.officalId, IMConversationType.CustomerSev)
        }
    }

    /**
     * 获取指定区间的消息
     * @param start 起始dbID
     * @param end 终止dbID
     */
    fun getMsgByIdScope(start: Long, end: Long) {
        // Loads messages whose dbIds lie between start and end, and renders them reversed, the
        // same way as getMessage.
        mLaunch(mMain) {
            val manager = IMManagerExt.getInstance().customerSevManager
            val list = manager.getMsgByIdScopeAsync(start, end)
            mView.renderTimeScopeMsgList(list.reversed(), 0)
        }
    }

}
