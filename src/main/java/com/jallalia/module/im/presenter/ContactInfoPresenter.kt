package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.IMFriendsManager
import com.jallalia.lib.im.http.FriendSocketApi

/**
 * The contact's actions over the long socket; the stored contact follows each answer.
 */
class ContactInfoPresenter : XPresenter<ContactInfoContract.View>() {

    /** Takes friendId off the user's black list. */
    fun removeBlackList(friendId: Long) {
        FriendSocketApi.removeBlackList(friendId)
            .setOnSuss { _, _ ->
                IMFriendsManager.getInstance().updateFriendBlack(friendId, false)
                mView?.renderRemoveBlackSuss()
            }
            .setOnFail { _, msg, _ -> mView?.renderAddBlackFail(msg) }
    }
}
