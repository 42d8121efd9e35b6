/*
 * Saves a group's member data through IMGroupManager. It then updates the cached group info, using
 * the current server time as its change time.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger

internal class GroupMemberInfoUpdate(
    private val imGroupManager: IMGroupManager,
    private val groupId: Long,
    private val data: List<IMBeanGroupMember>
) {
    suspend operator fun invoke() {
        imGroupManager.updateGroupInfoAndMember(groupId, data)
        // The logged time and the stored changeTime are read by separate calls, so they can differ
        // slightly.
        Mloger.e("[addGroupMemberInfo]updateGroupInfoByCache changeTime:${TimeUtils.getServerMillis()}")
        imGroupManager.updateGroupInfoByCache(groupId, changeTime = TimeUtils.getServerMillis())
    }
}
