package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.constants.IMConstant
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.im.dbsel.IMGroupMExt
import com.jallalia.lib.im.http.IMApi
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils
import com.jallalia.utlis.TimeUtils
import com.tencent.mars.xlog.Mloger
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The user's groups: pulled from the server (group/pullGroup) into the local database, and read
 * back through a cache that a change of a group replaces.
 */
class IMGroupManager private constructor() {

    val groupManager = IMGroupMExt()

    // a group as read at time
    private class Cached(val time: Long, val group: IMBeanGroup)

    private val groupCache = ConcurrentHashMap<Long, Cached>()

    /**
     * The whole group list: new groups are stored, known ones updated, and a stored group the
     * server no longer lists is marked as left.
     */
    fun getServerGroups() {
        pullGroups(null) { groups -> groupManager.createGroupList(groups.toMutableList(), null) }
    }

    /**
     * The groups that changed since the last pull are stored.
     */
    fun updateSessionGroupList() {
        pullGroups(SPUtils.get(IMConstant.SP_IM, syncKey(), 0L).takeIf { it > 0 }) { groups ->
            groups.forEach { groupManager.updateGroupInfo(it) }
        }
    }

    private fun pullGroups(updateTime: Long?, save: (List<IMBeanGroup>) -> Unit) {
        val time = TimeUtils.getServerMillis()
        IMApi.getInstance().getGroupList(updateTime).subscribeRes({ code, msg, _ ->
            Mloger.e("群列表获取失败 $code $msg")
        }) { groups ->
            save(groups)
            groupCache.clear()
            SPUtils.put(IMConstant.SP_IM, syncKey(), time)
        }
    }

    private fun syncKey() = "group_sync_${UserInfoUtils.getInstance().userId}"

    suspend fun getGroupInfoById(groupId: Long?): IMBeanGroup? {
        groupId ?: return null
        groupCache[groupId]?.let { return it.group }
        val time = TimeUtils.getServerMillis()
        return withContext(Dispatchers.IO) { groupManager.getGroupDBById(groupId) }
            ?.also { groupCache[groupId] = Cached(time, it) }
    }

    /**
     * The group's members are stored, with its member count and ids.
     */
    suspend fun updateGroupInfoAndMember(groupId: Long, data: List<IMBeanGroupMember>) {
        groupManager.addGroupMembers(data, groupId)
        groupManager.updateGroupStatus(groupId, peopenum = data.size, memberIds = ArrayList(data.mapNotNull { it.id }))
    }

    /**
     * The group changed at changeTime: a cached copy read before then is read again.
     */
    fun updateGroupInfoByCache(groupId: Long, changeTime: Long) {
        val cached = groupCache[groupId]
        if (cached != null && cached.time >= changeTime) return
        val group = groupManager.getGroupDBById(groupId)
        if (group == null) groupCache.remove(groupId) else groupCache[groupId] = Cached(changeTime, group)
    }

    companion object {
        private val instance = lazy { IMGroupManager() }

        @JvmStatic
        fun getInstance() = instance.value
    }
}
