/*
 * Adds friend and friend-request operations on top of the inherited friend database manager. Most
 * methods pass straight through to inherited calls. saveOrUpdateContactInfo looks up the stored
 * contact by friendId, inserts it if none exists, and otherwise overwrites every listed field.
 * saveFriendApply stores or updates a request and records a non-empty greeting through the greet
 * message manager on IMManagerExt's shared instance, keyed by the request's database id.
 */
package com.jallalia.lib.im.dbsel

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanFriendApply
import com.jallalia.im.basic.bean.IMBeanGreetMsg
import com.jallalia.lib.db.mgr.FriendsDBManager
import com.tencent.mars.xlog.Mloger

class IMFriendsMExt : FriendsDBManager() {


    fun delFriend(contactId: Long) {
        delFriendById(contactId)
    }


    fun getFriendApplyById(contactId: Long): IMBeanFriendApply? {
        return getFriendApply(contactId)
    }


    fun delFriendApply(contactId: Long) {
        delFriendApplyById(contactId)
    }


    fun saveFriend(friend: IMBeanFriend) {
        createFriend(friend)
    }


    fun saveOrUpdateContactInfo(friend: IMBeanFriend) {
        // The stored row only decides between insert and update. On update, every listed field is
        // taken from the incoming bean, even when its value is empty.
        val dbFriend = getFriend(friend.friendId)
        if (dbFriend == null) {
            saveFriend(friend)
        } else {
            updateFriendStatus(
                friendId = friend.friendId,
                usericon = friend.usericon,
                nickname = friend.nickname,
                remark = friend.remark,
                gender = friend.gender,
                account = friend.account,
                relation = friend.relation,
                riskStatus = friend.riskStatus,
                riskTime = friend.riskTime,
                destroy = friend.destroy,
                screen = friend.screen,
                privateConversation = friend.privateConversation,
                privateTime = friend.privateTime,
                loveStar = friend.loveStar,
                vip = friend.vip,
                vipExpireTime = friend.vipExpireTime,
                vipColor = friend.vipColor,
                vipExperience = friend.vipExperience,
                pendantId = friend.pendantId,
                signType = friend.signType,
                lPunishment = friend.lPunishment,
                rPunishment = friend.rPunishment,
                remarkIcon = friend.remarkIcon,
                logOut = friend.logOut

            )
        }
    }


    /**
     * An empty greet skips the greeting entirely, and bubbleId defaults to 0. The two greeting
     * blocks cover opposite cases, so a non-empty greet produces exactly one greeting per call.
     */
    fun saveFriendApply(friend: IMBeanFriendApply, greet: String, bubbleId: Int = 0, isNew: Boolean = false) {
        val dbFriend = getFriendApply(friend.contactId)
        Mloger.d("----------saveFriendApply----------1>$dbFriend")
        if (dbFriend == null) {
            // The insert's return value becomes the greeting's dbId, tying the greeting to the new
            // request row.
            val result = saveFriendApply(friend)
            if (!TextUtils.isEmpty(greet)) {
                IMManagerExt.instance.greetMsgManager
                    .createGreetMsg(
                        IMBeanGreetMsg(
                            dbId = result,
                            contactId = friend.contactId,
                            sendContent = greet,
                            bubbleId = bubbleId
                        )
                    )
            }
            Mloger.d("----------saveFriendApply-----------2>$result")
        } else {
            // redStatus is 1 when the stored request passes day3check or isNew is true; with isNew
            // false and day3check false it is 0. The incoming status is passed only when isNew is
            // true, and null otherwise.
            val result = if (dbFriend.day3check() || isNew) 1 else 0
            updateFriendApply(dbFriend.contactId, status = if (isNew) friend.status else null, redStatus = result, method = friend.method, lastTime = friend.createTime, way = friend.way, whoShare = friend.whoShare, bubbleId = bubbleId)
        }

        // This covers an existing request: the greeting uses the stored row's dbId and contactId
        // rather than the incoming bean's.
        if (!TextUtils.isEmpty(greet) && dbFriend != null) {
            IMManagerExt.instance.greetMsgManager
                .createGreetMsg(IMBeanGreetMsg(
                    dbId = dbFriend.dbId,
                    contactId = dbFriend.contactId,
                    sendContent = greet,
                    bubbleId = bubbleId))
        }
    }


    companion object {
        /**
         * This helper passes null for lastTime, way, whoShare and bubbleId, so callers set only
         * status, redStatus and method.
         */
        fun updateFriendApplyStatus(manager: IMFriendsMExt, contactId: Long, status: Int? = null, redStatus: Int? = null, method: String? = null) {
            manager.updateFriendApply(contactId, status = status, redStatus = redStatus, method = method, lastTime = null, way = null, whoShare = null, bubbleId = null)
        }
    }


}
