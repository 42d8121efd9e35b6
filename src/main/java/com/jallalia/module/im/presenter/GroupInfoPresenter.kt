/*
 * Loads a group's details and member list for the view and edits the group name or the user's own
 * nickname in that group. Group details come from GroupSocketApi; each success is written into
 * IMGroupManager's local store on an IO coroutine and only then handed to the view on the main
 * thread. Members are fetched from the server or read from cache depending on how the caller's
 * changeTime compares with the stored one. Both edit methods first run local checks that can stop
 * the request, then report success or failure through the view, and the nickname path also updates
 * the local remark and posts a system message.
 */
package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.http.SocketLiveData
import com.jallalia.lib.im.IMDataCallBack
import com.jallalia.lib.im.IMGroupManager
import com.jallalia.lib.im.http.GroupSocketApi
import com.jallalia.lib.im.websocket.send.ChatMsgManager
import com.jallalia.lib.im.websocket.send.GroupManager
import com.jallalia.lib.utlis.SensitiveWordManager
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.R
import com.jallalia.module.im.model.SystemMessageFactory
import com.jallalia.utlis.JsonUtils
import com.jallalia.utlis.TimeUtils
import com.jallalia.utlis.ToastUtil
import com.jallalia.utlis.Utils
import com.tencent.mars.xlog.Mloger
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 1、获取群组信息
 * 2、编辑群名
 * 3、自己编辑群昵称
 *
 */
class GroupInfoPresenter : SocketLiveData<GroupInfoContract.View>() {


    fun getGroupInfo(groupId: Long) {
        // startTime and now are vars captured by the success closure, so the logged duration spans
        // from this request to its answer, and startTime is moved forward afterwards for any later
        // measurement.
        var startTime = TimeUtils.getServerMillis()
        var now = TimeUtils.getServerMillis()

        Mloger.d("[getGroupInfo][startTime]")
        addSubscribe(

            GroupSocketApi.getGroupInfo(groupId).setOnFail { _, _, _ ->
            }.setOnSuss { obj, _ ->
                obj ?: return@setOnSuss // an answer without the group is ignored like a failure
                // The local write runs off the main thread, and the switch to Main happens only
                // after updateGroupInfo returns, so the view always renders data that is already
                // stored.
                mLaunchJob(Dispatchers.IO) {
                    now = TimeUtils.getServerMillis()
                    // For example, startTime 1000 and now 1350 log a duration of 350 ms.
                    Mloger.d("[getGroupInfo][setOnSuss]22[duration]"+(now - startTime).toDuration(DurationUnit.MILLISECONDS).toString())
                    startTime = now
                    // 本地更新群信息
                    IMGroupManager.getInstance().updateGroupInfo(
                        groupId = obj.id, groupname = obj.groupname, status = obj.status,
                        owner = obj.owner, peoplenum = obj.peoplenum, fixGroupName = obj.protect,
                        groupicon = obj.groupicon,
                        destroy = obj.destroy, screen = obj.screen,
                        last_clear = obj.last_clear, timer_clear = obj.timer_clear, unRecvPacket = obj.unRecvPacket,
                        isGroupMember = obj.isManager.toInt(), joinTime = obj.joinTime,
                        current_am = obj.current_am, updateTime = com.jallalia.utlis.TimeUtils.getServerMillis(),
                        superExpired = obj.superExpired,
                        superAccount = obj.superAccount, superTag = obj.superTag, showRedAmount = obj.showRedAmount,
                        managerAuthority = JsonUtils.toJsonData(obj.managerAuthority), shutUp = obj.shutUp, shutUpTime = obj.shutUpTime,
                        punishment = obj.punishment, knowledge = obj.knowledge, nameUpdate = obj.nameUpdate,
                        groupMemberCountHide = obj.groupMemberCountHide,
                        albumAdminLimit = obj.albumAdminLimit, //  相册权限
                        maxNumber = obj.maxNumber, superMaxNumber = obj.superMaxNumber,
                            messageInterval=obj.messageInterval,
                            showGroupMember = obj.showGroupMember,
                            showGroupMemberCount = obj.showGroupMemberCount
                    )
                    // The view is reached here through view, not the null-checked mView used
                    // elsewhere.
                    withContext(Dispatchers.Main) {
                        // 本地更新之后刷新页面
                        view.renderGroupInfo(obj)
                    }
                 }
            }
        )
    }

    /**
     * 获取群成员
     */
    fun getGroupMemberList(obj: IMBeanGroup) {
        // 先比较本地的changeTime，有变化才请求接口，否则直接从缓存查询
        val local: IMBeanGroup? = IMGroupManager.getInstance().getGroupInfoById(obj.id)

        // A missing local record or an older local changeTime triggers a server fetch: local 5
        // against obj 7 fetches, while local 7 against obj 7 reads the cache.
        if (local == null || local.changeTime < obj.changeTime) {
            Mloger.d("getGroupMemberList local.changeTime:${local?.changeTime} obj:${obj.changeTime}")
            getGroupMember(obj)
        } else if (local.changeTime >= obj.changeTime) {
            // An equal or newer local changeTime serves members from cache without a request.
            getGroupMemberCache(obj.id)
        }

    }

    /**
     * 群成员列表调用ISDK接口
     */
    private fun getGroupMember(obj: IMBeanGroup) {
        IMGroupManager.getInstance().getGroupMember(obj.id, callBack = object :
            IMDataCallBack<List<IMBeanGroupMember>> {
            // This obj is the member list and shadows the group parameter; rendering is moved to
            // the main dispatcher because the callback thread is not fixed here.
            override fun onSuccess(obj: List<IMBeanGroupMember>) {
                mLaunchJob(mMain) {
                    mView?.renderGroupMemberData(obj)
                }
            }
            override fun onError(errCode: Int, errMsg: String) {}
        })
    }

    /**
     * 从缓存中获取群成员
     */
    fun getGroupMemberCache(id: Long) {
        mLaunchJob(mDefault) {
            // A null result from the cache ends the coroutine without calling the view.
            val result: List<IMBeanGroupMember> = IMGroupManager.getInstance().getGroupMemberByCache(id).await()?: return@mLaunchJob
            withContext(mMain) { view.renderGroupMemberData(result) }
        }
    }


    /**
     * 编辑群名
     */
    fun editGroupName(groupId: Long, nn: String, oldName: String?,sucHint:String?=null) {
        // An empty name shows the input hint, and renderFail gets an empty message so the view can
        // reset its state.
        if (nn.isEmpty()) {
            ToastUtil.showShort(Utils.getContext().getString(R.string.im_input_group_name_hint))
            mView?.renderFail("")
            return
        }
        // An unchanged name sends no request, yet the view receives both renderFail and
        // editGroupNameSuccess with the same name.
        if (nn == oldName) {
            mView?.renderFail("")
            mView?.editGroupNameSuccess(nn)
            return
        }
        // 敏感词检查
        if (SensitiveWordManager.getInstance().checkWordAndToast(nn)) {
            // A true result from the sensitive-word check means it has already toasted, so the
            // edit stops here.
            mView?.renderFail("")
            return
        }
        // A fresh GroupManager is made per call, and its callback is attached before
        // updateGroupName so that the result reaches this call's nn and sucHint.
        val groupManager = GroupManager()
        groupManager.setIMDataCallBack(object : IMDataCallBack<Long> {
            override fun onSuccess(obj: Long) {
                // A caller-supplied sucHint replaces the default success text.
                if (sucHint!= null){
                    ToastUtil.showCenterShort(sucHint)
                }else{
                    ToastUtil.showCenterShort(Utils.getContext().getString(R.string.im_change_succ))
                }
                mView?.editGroupNameSuccess(nn)
            }

            override fun onError(errCode: Int, errMsg: String) {
                // The server's error text is both toasted and passed on to the view.
                ToastUtil.showCenterShort(errMsg)
                mView?.renderFail(errMsg)
            }

        })
        groupManager.updateGroupName(groupId, nn)

    }

    /**
     * 编辑自己在群里的昵称
     */
    fun editGroupNickname(groupId: Long, nn: String) {

        // 敏感词检查
        if (SensitiveWordManager.getInstance().checkWordAndToast(nn)) {
            // Unlike group names, nicknames are not checked for being empty or unchanged; only the
            // sensitive-word check can stop them.
            mView?.renderFail("")
            return
        }
            // 更改群昵称
            GroupSocketApi.modifyGroupRemark(groupId, nn)
                .setOnFail { code, msg, status ->
                    ToastUtil.showShort(msg)
                    // The failure message is passed to the view as well as toasted.
                    mView?.renderFail(msg)
                }.setOnSuss { _, _ ->
                    ToastUtil.showShort(Utils.getContext().getString(R.string.im_change_nickname_succ))
                    // 本地更新
                    IMGroupManager.getInstance().createOrUpdateGroupMemberRemark(
                        groupId,
                        UserInfoUtils.getInstance().userId!!,
                        nn
                    )
                    // Once the server accepts the nickname, a system message announcing it is sent
                    // into the group conversation through a ChatMsgManager created just for that
                    // message.
                    ChatMsgManager(groupId, IMConversationType.Group).apply {
                        sendMessageSystem(SystemMessageFactory.newChangeGroupNick(nn).message!!)
                        unRegister() // 只用于发消息，发完即注销
                    }

                    // 刷新页面
                    mView?.editNicknameSuccess(nn)

                }
        }

}
