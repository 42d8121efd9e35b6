package com.jallalia.lib.im.websocket.send

import com.jallalia.lib.http.BaseTaskWrapper
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.scoket.SocketClient
import com.jallalia.utlis.TimeUtils

/**
 * Changes made to a group over the long socket; the result goes to the callback (the group id),
 * on the main thread.
 */
class GroupManager {

    private var callBack: IMDataCallBack<Long>? = null

    fun setIMDataCallBack(callBack: IMDataCallBack<Long>?) {
        this.callBack = callBack
    }

    /**
     * Renames the group ("/group/name"); once the server took it, the stored group has the name.
     */
    fun updateGroupName(groupId: Long, name: String) {
        BaseTaskWrapper("/group/name", hashMapOf("group_id" to groupId, "group_name" to name), 15000L, CMD_OP, true)
            .setOnSuss { _, _ ->
                IMGroupManager.getInstance().groupManager.updateGroupStatus(groupId, groupName = name)
                IMGroupManager.getInstance().updateGroupInfoByCache(groupId, TimeUtils.getServerMillis())
                callBack?.onSuccess(groupId)
            }.setOnFail { code, msg, _ ->
                callBack?.onError(code, msg ?: "")
            }.let { SocketClient.sendTask(it) }
    }

    companion object {
        // the long socket's op for plain JSON answers
        private const val CMD_OP = 1
    }
}
