/*
 * Loads image and video messages of one conversation for a media history screen and hands each
 * list to the contract view. getChatMediaFirstPage builds a first page around a tapped message,
 * nextChatMediaByTime pages onward from a timestamp, and getChatMediaForTime loads by calendar
 * month. For the KefuAccount.officalId chat, the first-page and by-month paths skip the message
 * manager. They take all media from the customer service manager instead.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanMessage
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.utils.offical.KefuAccount
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

class ChatImageHistoryPresenter : XPresenter<ChatImageHistoryContract.View>() {
    private val view get() = mView

    /**
     * Resulting order with isAsc true is listDecs reversed, then the tapped message, then listAsc.
     * With isAsc false it is listAsc reversed, the tapped message, then listDecs. When pinImg is
     * true, only the tapped message is returned.
     */
    fun getChatMediaFirstPage(chatId: Long, type: IMConversationType, firstDbId: Long, size: Int, isAsc: Boolean = false, pinImg: Boolean = false) {
        val result = mutableListOf<IMBeanMessage>()
        if (chatId != KefuAccount.officalId) {
            val firstMsg = IMManagerExt.instance.getMessageManager().getMessageByDBId(firstDbId) //查询点击到的 消息
            var firstTime = 0L
            if (firstMsg != null) {

                result.add(firstMsg)
                // If the message is not found or has no createTime, firstTime stays 0 and is used
                // as the anchor for both queries.
                firstTime = firstMsg.createTime ?: 0
            }

            if (!pinImg) {
                val listDecs = IMManagerExt.instance.getMessageManager().getMessageMedia(chatId, type, firstTime, false, size, IMConfig.LOOKHE) //最新的页数
                if (isAsc) {
                    result.addAll(0, listDecs.reversed())
                } else {
                    result.addAll(listDecs)
                }
                val listAsc = IMManagerExt.instance.getMessageManager().getMessageMedia(chatId, type, firstTime, true, size, IMConfig.LOOKHE) //第一页
                if (isAsc) {
                    result.addAll(listAsc)
                } else {
                    result.addAll(0, listAsc.reversed())
                }
            }


        } else {
            result.addAll(IMManagerExt.instance.getCustomerSevManager().getImgAndVideoMsg(chatId))
        }
        //查询最新的size 和查询第一页

        view?.renderImageFirst(result)
    }

    /**
     * Relies on the default page size of getMessageMedia and passes isAsc on to the view together
     * with the page.
     */
    fun nextChatMediaByTime(chatId: Long, type: IMConversationType, fistOrLastTime: Long, isAsc: Boolean) {
        val result = IMManagerExt.instance.getMessageManager().getMessageMedia(chatId, type, fistOrLastTime, isAsc, lookHe = IMConfig.LOOKHE).toMutableList()
        view.renderImageNext(result, isAsc)
    }

    fun getChatMediaForTime(chatId: Long, currShowItemFistTime: Long) {

        // A time of 0 means loading from the start of the current month up to now. Any other value
        // loads from the start of the month before that timestamp up to the timestamp itself.
        var currTiem = if (currShowItemFistTime == 0L) {
            TimeUtils.getMonthStartTime(TimeUtils.getServerMillis())
        } else {
            TimeUtils.getPreMonthStartTime(currShowItemFistTime)
        }

        val endTime = if (currShowItemFistTime == 0L) {
            TimeUtils.getServerMillis()
        } else {
            currShowItemFistTime
        }

        var preTiem: Long
        val result = mutableListOf<IMBeanMessage>()
        Mloger.e("-------------------------------------monthStartTime==$currTiem----endTime==$endTime")
        if (chatId != KefuAccount.officalId) {
            result.addAll(IMManagerExt.instance.getMessageManager().getMessageMediaForTime(chatId, currTiem, endTime))
            // keep stepping back month by month until enough media is loaded or the lower time bound is reached
            while (result.size < 100) {
                // Each step prepends the month before currTiem, so earlier months sit ahead of
                // later ones. The loop stops at 100 or more items, or once currTiem is no longer
                // above this bound.
                if ((currTiem > 1514736000000)) {
                    preTiem = currTiem
                    currTiem = TimeUtils.getPreMonthStartTime(currTiem)
                    result.addAll(0,IMManagerExt.instance.getMessageManager().getMessageMediaForTime(chatId, currTiem, preTiem))
                } else {
                    break
                }

            }
        } else {
            result.addAll(IMManagerExt.instance.getCustomerSevManager().getImgAndVideoMsg(chatId))
        }


        view?.renderImageFirst(result)
    }
}
