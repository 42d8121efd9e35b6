/*
 * Turns IM, group, offline-message, scan, complaint and voice-call server calls into methods that
 * each build a parameter map and pass it to one IMService endpoint. Each method picks one of two
 * providers: provideAppService with camelCase keys, or provideAppJsonService with snake_case keys.
 * Most methods return an Observable run through RxUtils compose(); getGroupList and
 * getAllOfflineMsgWithChatId use composeThread(), getContactCall returns the service result as is,
 * and offlineMsgGroup runs synchronously. Optional arguments are added to the map only when
 * non-null, so the server gets no key rather than a null value. Callers reach a shared instance
 * through getInstance().
 */
package com.jallalia.lib.im.http

import com.jallalia.im.basic.bean.BeanCSAuto
import com.jallalia.im.basic.bean.BeanDestroyInvite
import com.jallalia.im.basic.bean.GroupNotice
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.enums.chat.IMElemType
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.framework.rxjava.RxUtils.compose
import com.jallalia.lib.framework.rxjava.RxUtils.composeThread
import com.jallalia.lib.http.BaseApi
import com.jallalia.lib.utlis.UserInfoUtils

import io.reactivex.Observable

import java.io.IOException
import java.util.HashMap

import okhttp3.Interceptor

class IMApi : BaseApi<IMService>() {

    /**
     * BaseApi uses this class to build the IMService behind both providers.
     */
    override fun getService(): Class<IMService> = IMService::class.java

    /**
     * Timeout value handed to BaseApi; BaseApi decides its unit and how it is applied.
     */
    override fun getOutTime(): Long = 3000

    /**
     * Gives BaseApi the shortInterceptor for this API's client; the nullable return type lets a
     * subclass supply no interceptor.
     */
    override fun getInterceptor(): Interceptor? = shortInterceptor

    /**
     * Has no parameters, so it goes through the JSON provider with no map.
     */
    fun loginNotification() = provideAppJsonService().loginNotification().compose(compose())
    /**
     * Sends the same two fixed entries as getNewAnns, but through the form-style provider and a
     * different endpoint.
     */
    fun getAnns() = provideAppService().getAnns(mutableMapOf("new" to 1, "os" to 2)).compose(compose())
    /**
     * Same fixed map as getAns, sent to the JSON provider's getNewAnns endpoint.
     */
    fun getNewAnns() = provideAppJsonService().getNewAnns(mutableMapOf("new" to 1, "os" to 2)).compose(compose())

    companion object {
        // Kotlin's default lazy is synchronized, so the first getInstance call creates one IMApi
        // and later calls reuse it; the constructor is still public, so other instances can be
        // made directly.
        private val instance = lazy { IMApi() }
        fun getInstance(): IMApi = instance.value
    }

    //根据最后一条消息时间拉取会话列表
    fun getCustomerMsgByOffline(lastTime:Long) = provideAppService().getCustomerMsgByOffline(
        mutableMapOf("lastTime" to  lastTime)).compose(compose())

    //创建群组
    fun groupCreate(userIds:String,groupName:String?=null) = provideAppService().groupCreate(
        mutableMapOf<String,Any>()
            .apply {
                // groupName is optional; userIds is one string that is passed through unchanged,
                // so the caller formats it.
                if(groupName!= null)put("groupName",groupName)
                put("userIds",userIds)
            }
    ).compose(compose())

    fun groupCreate2130(userIds:List<Long>, groupName:String?=null) = provideAppJsonService().groupCreate2130(
        mutableMapOf<String,Any>()
            .apply {
                // Unlike groupCreate, this sends the ids as a List<Long> under snake_case keys
                // through the JSON provider.
                if(groupName!= null)put("group_name",groupName)
                put("user_ids",userIds)
            }
    ).compose(compose())

    //群邀请
    fun groupInvite(groupId:Long,userIds:String,senderId:String?=null,notify:String?=null) = provideAppService().groupInvite(
        mutableMapOf<String,Any>()
            .apply {
                put("groupId",groupId)
                put("userIds",userIds)
               // senderId and notify are sent only when given; groupId and userIds are always
               // sent.
               if(senderId != null) put("senderId",senderId)
                if(notify != null) put("notify",notify)
            }
    ).compose(compose())

    //2130 版本入群接口
    fun groupInvite2130(userIds:List<Long>, groupId:Long,groupName: String,avatar:String?,avatarType:Int=1,notify:String?=null)
    = provideAppJsonService().groupInvite2130(
        mutableMapOf<String,Any>()
            .apply {
                // avatar is the only optional field besides notify; avatar_type defaults to 1 when
                // the caller passes none.
                put("group_id",groupId)
                put("user_ids",userIds)
                put("group_name",groupName)
                if(avatar != null) put("avatar",avatar)
                put("avatar_type",avatarType)
                if(notify != null) put("notify",notify)
            }
    ).compose(compose())

    //被邀请人对入群同意
    fun groupInviteByInviteeAgree(groupId: Long,inviterId: Long, notify: String?=null) =provideAppJsonService().groupInviteByInviteeAgree(
        mutableMapOf<String,Any>().apply {
            // Only notify is optional; both ids are required.
            put("group_id",groupId)
            put("inviter_id",inviterId)
            if(notify != null) put("notify",notify)
        }
    ).compose(compose())

    //管理员同意入群
    fun groupInviteByManagerAgree(groupId: Long, userIds:List<Long>, inviterId:Long, joinType:Int, groupName:String, avatar:String, type:Int, notify:String?= null, notifyId:Long) =
        provideAppJsonService().groupInviteByManagerAgree(
            mutableMapOf<String,Any>().apply {
                // Every field except notify is required, and the type parameter is sent under the
                // key avatar_type.
                put("group_id",groupId)
                put("user_ids",userIds)
                put("inviter_id",inviterId)
                put("join_type",joinType)
                put("notify_id",notifyId)
                put("group_name",groupName)
                put("avatar",avatar)
                put("avatar_type",type)
                if(notify != null) put("notify",notify)
            }
        ).compose(compose())

    //群踢人
    fun groupKill(groupId:Long,userIds:String) = provideAppService().groupKill(
        mutableMapOf<String,Any>()
            .apply {
                // userIds is a single string passed through as given, the same form used by
                // groupCreate and groupInvite.
                put("groupId",groupId)
                put("userIds",userIds)
            }
    ).compose(compose())

    //获取所有群列表
    fun getGroupList(updateTime:Long?=null) =  provideAppService().getGroupList(
        mutableMapOf<String, Any>().apply {
            // The key is all lowercase, unlike most keys in this class; with updateTime null an
            // empty map is sent, and the result uses composeThread() instead of compose().
            if(updateTime != null) put("updatetime",updateTime)
        }
    ).compose(composeThread())

    //获取群信息
    fun getGroupInfo(id:Long) =  provideAppService().getGroupInfo(mutableMapOf<String, Any>().apply {
        // The group id is sent under the key id, not groupId.
        put("id",id) }).compose(compose())

    //群主转让
    fun transferGroup(groupId: Long,userId: Long) = provideAppService().transferGroup(mutableMapOf<String,Any>().apply {
        put("groupId", groupId)
        put("userId",userId)
    }).compose(compose())

    //获取群成员
    fun getGroupMember(id:Long, pageNo:Int, pageSize:Int) =  provideAppService().groupSub(
        mutableMapOf<String, Any>().apply {
            // Paging keys come from the PAGENO and PAGESIZE constants available in this scope, not
            // from string literals.
            put("id",id)
            put(PAGENO, pageNo)
            put(PAGESIZE, pageSize)
        }).compose(compose())

    //根据群组获取加群key
    fun getGroupKey(id: Long) = provideAppService().getGroupKey(mutableMapOf<String, Any>().apply { put("groupId",id) }).compose(compose())

    //根据加群key获取群信息
    fun getGroupInfoByKey(key: String) = provideAppService().getGroupInfoByKey(mutableMapOf<String, Any>().apply { put("cmd",key) }).compose(compose())

    //群聊修改群设置
    fun groupChange(groupId: Long,userId: Long,status: Int) = provideAppService().groupChange(mutableMapOf<String,Any>().apply {
        // Key order in the map does not matter; all three values are always sent.
        put("userId", userId)
        put("groupId",groupId)
        put("status",status)
    }).compose(compose())

    //群聊踢人
    fun removerGroup(groupId: Long, userId: Long) = provideAppService().removeGroupMember(mutableMapOf<String,Any>().apply {
        // Calls the removeGroupMember endpoint, not groupKill, and sends one userId instead of a
        // string of ids.
        put("userId",userId)
        put("groupId",groupId)
    }).compose(compose())

    //退出群
    fun quiteGroup(groupId: Long) = provideAppService().quiteGroup(mutableMapOf("groupId" to groupId)).compose(compose())

    //修改群成员群备注
    fun modifyGroupSelfCard(groupId: Long,remark:String) = provideAppService().modifyGroupSelfCard(mutableMapOf<String, Any>().apply {
        // remark is sent exactly as given, including an empty string.
        put("groupId",groupId)
        put("remark",remark)
    }).compose(compose())

    //确认添加好友接口
    fun confirmFriends(sendId:Long,tokenId:String): Observable<BeanBase> {
        val map = HashMap<String, Any>()
        map["sendId"] = sendId
        map["tokenId"] = tokenId
        //只提交 sendId
        return provideAppService().confirmFriends(mutableMapOf("sendId" to sendId)).compose(compose())
    }

    //同步通讯录
    fun getContactCall(userId:Long) = provideAppService().getContactCall(mutableMapOf<String, Any>().apply { put("userId",userId) })

    //群设置推荐级别0推荐 1不推荐
    fun getGroupInStatus(groupId:Long,t:Int) = provideAppService().setGroupIs(mutableMapOf<String, Any>().apply {
        put("groupId",groupId)
        put("t",t)
    }).compose(compose())

    //获取群打开状态
    fun getGroupStatus(groupId:Long) = provideAppService().getGroupStatus(mutableMapOf<String, Any>().apply {
        // Sends the group id under the key id.
        put("id",groupId)
    }).compose(compose())

    //群成员全体禁言
    fun setGroupShutUp(groupId:Long,status:Int) = provideAppService().setGroupShutUp(mutableMapOf<String, Any>().apply {
        put("groupId",groupId)
        put("status",status)
    }).compose(compose())

    //群公告权限
    fun setGroupAuth(groupId:Long,status:Int) = provideAppService().setGroupAuth(mutableMapOf<String, Any>().apply {
        put("groupId",groupId)
        // The status argument is sent under the key auth.
        put("auth",status)
    }).compose(compose())

    //复制群
    fun setGroupCopy(groupId:Long) = provideAppService().setGroupCopy(mutableMapOf<String, Any>().apply {
        // Only the group id is needed to trigger the copy.
        put("groupId",groupId)
    }).compose(compose())

    //群等级推荐
    fun setGroupStar(groupId:Long,status:Int) = provideAppService().setGroupStar(mutableMapOf<String, Any>().apply {
        put("groupId",groupId)
        put("status",status)
    }).compose(compose())

    //消息免打扰
    fun setGroupMute(groupId:Long,status:Int) = provideAppService().setGroupMute(mutableMapOf<String, Any>().apply {
        put("groupId",groupId)
        put("status",status)
    }).compose(compose())

    //自动抢红包
    fun setGroupAutoRed(groupId:Long,status:Int) = provideAppService().setGroupAutoRed(mutableMapOf<String, Any>().apply {
        put("groupId",groupId)
        // The status argument is sent under the key auto.
        put("auto",status)
    }).compose(compose())

    //保护内容
    fun setGroupProtect(groupId:Long,protect:Int) = provideAppService().setGroupProtect(mutableMapOf<String, Any>().apply {
        // Sends the group id under id and the protect value as given.
        put("id",groupId)
        put("protect",protect)
    }).compose(compose())


    /**
     * 获取离线消息
     *
     * @param [size] 拉取条数
     * @return [OfficeMsg?]
     */
    @Throws(IOException::class)
    fun offlineMsgGroup(size: Int,idT:String?) =
        provideAppService()
            .offlineMsgGroup(mutableMapOf<String, Any>().apply{
                // Blocks the calling thread through execute(), so it must not run on the main
                // thread; network failure throws IOException, and a missing body gives null
                // instead of data.
                put("size",size)
                if(idT != null) put("idT",idT)})
            .execute().body()?.data

    /**
     * 获取新的离线消息
     *
     * @param [size] 拉取条数
     * @return [Observable<BeanResponse<OfficeMsg>>]
     */
    fun getNewOfflineMsgSinge(page: Int, size: Int, sendId: String?) =
        provideAppService()
            .getNewOfflineMsgSinge(mutableMapOf<String, Any>().apply{
                // Paged by page and size; the single sendId string goes under the plural key
                // sendIds.
                put("page",page)
                put("size",size)
                if(sendId != null) put("sendIds",sendId)})
            .compose(compose())

    //获取新版离线消息
    /**
     * 获取新的离线消息
     *
     * @param [size] 拉取条数
     * @return [Observable<BeanResponse<OfficeMsg>>]
     */
    fun offlineMsgGroup2(size: Int, idT:String?,lt:Long?=null) =
        provideAppService()
            .offlineMsgGroup2(mutableMapOf<String, Any>().apply{
                // lt is sent only when it is neither null nor 0, so 0 means the same as absent;
                // for example size=20, idT=null, lt=0 sends only size=20.
                put("size",size)
                if(idT != null) put("idT",idT)
                if(lt != null && lt != 0L) put("lt",lt)})
            .compose(compose())

    //获取所有离线消息带群聊id
    fun getAllOfflineMsgWithChatId(lastTime: Long) = provideAppService().getAllOfflineMsgWithChatId(
        mutableMapOf<String,Any>().apply {   put("lastTime", lastTime)}
    ).compose(composeThread())

    //扫一扫(用户二维码扫描)
    fun qrScan(path: String) = provideAppService().qrScan(path).compose(compose())

    //扫码登录网页端
    fun webLoginInfo(url: String) = provideAppService().webLoginInfo(url).compose(compose())

    /**
     * The Boolean is sent as an integer: confirm=true becomes 1 and false becomes 0.
     */
    fun webLoginSub(url: String, nonce: String, confirm: Boolean) =
        provideAppService().webLoginSub(url, nonce, if (confirm) 1 else 0).compose(compose())

    //扫一扫(群二维码扫描)
    fun getGroupGqr(path: String): Observable<BeanResponse<IMBeanGroup>> {
        // A path that already starts with "http" is used unchanged; any other path gets
        // HttpCons.httpAddr in front.
        var p = path
        if(!path.startsWith("http")){
            // A leading slash is kept and no second one is added; for example "g/1" and "/g/1"
            // both become httpAddr + "/g/1".
            p = if(path.startsWith("/")) HttpCons.httpAddr+path
                else HttpCons.httpAddr+"/"+path
        }
        // Sends the resolved full address to the groupScan endpoint.
        return provideAppService().groupScan(p).compose(compose())
    }

    //扫一扫(通过群组获取二维码)
    fun getGroupQrScan(id: Long) = provideAppService().getGroupQrScan(mutableMapOf<String,Any>().apply { put("id",id) }).compose(compose())

    //添加聊天置顶
    fun addGroupStick(senderId: Long, sendTime: Long, contentType: IMElemType, content: String, groupId: Long, msgId:Long) =
        provideAppService().addGroupStick(mutableMapOf<String,Any>().apply {
            // Pins one message by sending its sender, time, content and ids together.
            put("senderId",senderId)
            put("sendTime",sendTime)
            // Sends the enum's type value, not the enum itself.
            put("contentType",contentType.type)
            put("content",content)
            put("groupId",groupId)
            put("msgId",msgId)
        }).compose(compose())

    //返回群聊置顶列表
    fun getGroupStick(groupId: Long)=
        provideAppService().getGroupStick(mutableMapOf<String,Any>().apply {
            // The list is selected only by group id.
            put("groupId",groupId)
        }).compose(compose())

    //根据群聊置顶id删除
    fun delGroupStick(groupId: Long) =
        provideAppService().delGroupStick(mutableMapOf<String,Any>().apply {
            // Sends groupId; the endpoint is reached through delGroupStick.
            put("groupId",groupId)
        }).compose(compose())

    //获取已退出成员记录
    fun getGroupExitedMemberRecord(type_path:String,groupId: Long, page: Int) =
        provideAppService().getGroupExitedMemberRecord(type_path,mutableMapOf<String, Any>().apply {
            // type_path is passed to the service as a separate argument beside the map.
            put("groupId", groupId)
            put("page", page)
            // Page size is fixed at 30 records.
            put("size", 30)

        }).compose(compose())

    //群成员中的僵尸粉丝
    fun getGroupNoActiveMember(groupId: Long, type: Int) =
        provideAppService().getGroupNoActiveMember(mutableMapOf<String, Any>().apply {
            // The type argument is sent under the key days.
            put("groupId", groupId)
            put("days", type)
        }).compose(compose())

    //token登录
    fun loginByTokenDc() = provideAppService().loginByTokenDc().compose(compose())


    //发送消息给客服
    fun sendMsgToCustomer(msg: String, contentType:Int, customerNum: Long) =
        provideAppService().sendMsgToCustomer(mutableMapOf<String, Any>().apply {
            // msg, contentType and customerNum come from the caller; the sender's name and icon
            // are read from the current user here.
            put("msg", msg)
            put("contentType", contentType)
            put("customerNum", customerNum)
            // Uses an empty string when there is no user info or the field is null, so both keys
            // are always present.
            put("nickName",UserInfoUtils.instance.userInfo?.nickname ?:"")
            put("usericon",UserInfoUtils.instance.userInfo?.userIcon ?:"")
        }).compose(compose())

    /**
     * 群投诉
     *
     * @param groupId  群编号
     * @param content  投诉内容
     * @param pic      图片地址
     * @param t        标识号
     */
    fun groupComplaint(groupId: Long, content: String, pic: String, t: String) =
        provideAppService().groupComplaint(mutableMapOf<String, Any>().apply {
            // All four complaint fields are required and sent as given.
            put("groupId", groupId)
            put("content", content)
            put("pic", pic)
            put("t", t)
        }).compose(compose())

    /**
     * 好友投诉
     *
     * @param userId  用户编号
     * @param content  投诉内容
     * @param pic      图片地址
     * @param t        标识号
     */
    fun friendComplaint(userId: Long, content: String, pic: String, t: String) =
        provideAppService().friendComplaint(mutableMapOf<String, Any>().apply {
            // Same fields as groupComplaint, keyed by userId instead of groupId.
            put("userId", userId)
            put("content", content)
            put("pic", pic)
            put("t", t)
        }).compose(compose())

    //不允许开红包成员
    fun getGroupDisallowRedMember(groupId: Long) =
        provideAppService().getGroupDisallowRedMember(mutableMapOf<String, Any>().apply {
            // Only the group id is sent; the member list comes back from the server.
            put("groupId", groupId)
        }).compose(compose())

    //禁言多人红包
    fun disallowMemberOpenRed(groupId: Long, ids: String) =
        provideAppService().disallowMemberOpenRed(mutableMapOf<String, Any>().apply {
            // ids is one string passed through as given.
            put("groupId", groupId)
            put("ids", ids)
        }).compose(compose())

    //解禁多人红包
    fun allowMemberOpenRed(groupId: Long, ids: String) =
        provideAppService().allowMemberOpenRed(mutableMapOf<String, Any>().apply {
            // Sends the same map shape as disallowMemberOpenRed, but to the endpoint that lifts
            // the restriction.
            put("groupId", groupId)
            put("ids", ids)
        }).compose(compose())

    //教程接口
    fun getTutorialList() = provideAppService().getTutorialList().compose(compose())

    /**
     * 设置群头像
     *
     * @param [groupId] 群编号
     * @param [url] 群头像地址
     * @return [Observable<BeanBase>]
     */
    fun setGroupAvatar(groupId: Long, url: String) =
        provideAppService().setGroupAvatar(mutableMapOf<String, Any>().apply {
            // The url argument is sent under the key headUrl.
            put("groupId", groupId)
            put("headUrl", url)
        }).compose(compose())

    //获取群公告
    fun getGroupNotice(groupId: Long): Observable<BeanResponse<GroupNotice>> =
        provideAppService().getGroupNotice(mutableMapOf<String, Any>().apply {
            // The declared return type fixes the result to a GroupNotice response.
            put("groupId", groupId)
        }).compose(compose())


    //添加管理员 userIds 多个用","隔开
    fun groupSetManager(groupId: Long, userIds: String) =
        provideAppService().groupSetManager(mutableMapOf<String, Any>().apply {
            // Several ids go in one string separated by ",", as the existing comment says.
            put("groupId", groupId)
            put("userIds", userIds)
        }).compose(compose())

    //移除管理员 userIds 多个用","隔开
    fun groupRemoveManager(groupId: Long, userIds: String) =
        provideAppService().groupRemoverManager(mutableMapOf<String, Any>().apply {
            // Takes the same parameters as groupSetManager, sent to the groupRemoverManager
            // endpoint.
            put("groupId", groupId)
            put("userIds", userIds)
        }).compose(compose())

    //加好友时用的时间清除接口
    fun destroyInvite(rid:Long,destroy:Int?):Observable<BeanResponse<BeanDestroyInvite>> =
        provideAppJsonService().destroyInvite(mutableMapOf<String, Any>().apply {
            // rid is sent as user_id, and destroy is sent under t only when non-null.
            put("user_id", rid)
            if(destroy != null) put("t",destroy)
        }).compose(compose())

    //接受阅后即焚(定时清除)邀请
    fun destroyChoice(inviteId: Any?, time: Int?): Observable<BeanResponse<BeanBase>> =
        provideAppJsonService().destroyChoice(mutableMapOf<String, Any?>().apply {
            // The map's value type allows null, so invite_id is always sent, even when inviteId is
            // null; t is added only when time is non-null.
            put("invite_id", inviteId)
            if (time != null) put("t", time)
        }).compose(compose())

    //群管理功能总开关
    fun manageGroupFuncs(groupId: Long, clear:Int?=null,timeTime:Int?=null,burn:Int?=null,shot:Int?=null,showAmount:Int?=null,unRecvPacket:Int?=null):Observable<BeanBase> =
        provideAppService().manageGroupFuncs(mutableMapOf<String, Any>().apply {
            // Only groupId is required, and each switch is sent only when non-null; so
            // manageGroupFuncs(5, burn = 1) sends just groupId=5 and destroy=1.
            put("groupId", groupId)
            if(clear != null) put("timeClear",clear)
            if(timeTime != null) put("timeTime",timeTime)
            // Argument names differ from keys here: burn goes to destroy, shot to screenN and
            // showAmount to amountShow.
            if(burn != null) put("destroy",burn)
            if(shot != null) put("screenN",shot)
            if(showAmount != null) put("amountShow",showAmount)
            if(unRecvPacket != null) put("unRecvPacket",unRecvPacket)
        }).compose(compose())

    //群付费，进群发送和查看群内容功能开关
    fun groupPaySwitch(groupId: Long, t:String, status : Int):Observable<BeanBase> =
        provideAppService().groupPaySwitch(mutableMapOf<String, Any>().apply {
            // t is a string that selects which switch status applies to.
            put("groupId", groupId)
            put("t",t)
            put("status",status)
        }).compose(compose())

    //好友编辑时间清除和开关
    fun friendClear(userId: Long, clearSwitch:Int,clearTime:Int?):Observable<BeanBase> =
        provideAppService().friendClear(mutableMapOf<String, Any>().apply {
            // clearTime is optional and is left out when null; clearSwitch is always sent.
            put("userId", userId)
            put("clearSwitch",clearSwitch)
            if(clearTime != null) put("clearTime",clearTime)
        }).compose(compose())

    //新人发第一条消息时串发消息
    fun getServiceFirstAutoReply():Observable<BeanResponse<List<BeanCSAuto>>> =
        provideAppService().getServiceFirstAutoReply().compose(compose())

    //根据关键字获取消息
    fun getServiceAutoReplyKey(keyword:String):Observable<BeanResponse<BeanCSAuto>> =
        provideAppService().getServiceAutoReplyKey(mutableMapOf<String,Any>().apply {
            // Sends the keyword as given to fetch one BeanCSAuto reply.
            put("keyword",keyword)
        }).compose(compose())

    //充值会员（微信）
    fun rechargeVoicecall(avid: Long) =
        provideAppJsonService().rechargeVoicecall(mutableMapOf<String,Any>().apply {
            // pay_type, os and gen_order are fixed here; only av_id comes from the caller.
            put("pay_type",2)
            put("os",2)
            put("av_id",avid)
            put("gen_order",1)
        }).compose(compose())
    //查看会员充值菜单
    fun voicecallMenu() =
        provideAppJsonService().voicecallMenu(mutableMapOf<String,Any>().apply {
            // Sends the same fixed os value as rechargeVoicecall.
            put("os",2)
        }).compose(compose())

    //通话账单
    fun voicecallBills(page: Int) =
        provideAppJsonService().voicecallBills(mutableMapOf<String,Any>().apply {
            put("page",page)
            // Page size is fixed at 10, so page selects successive groups of 10 bills.
            put("size",10)
        }).compose(compose())

    //通话记录
    fun voicecallRecords(page: Int) =
        provideAppJsonService().voicecallRecords(mutableMapOf<String,Any>().apply {
            put("page",page)
            // Uses the same paging as voicecallBills: the caller's page with a fixed size of 10.
            put("size",10)
        }).compose(compose())

    //查询可通话时长
    fun checkVoicecallRemain(recvId: Long)=
        provideAppJsonService().checkVoicecallRemain(mutableMapOf<String,Any>().apply {
            // Queries the remaining time for the receiver given by recvId.
            put("recv_id",recvId)
        }).compose(compose())

    //存钱口令获取用户信息
    fun obtainFriendBySaveMoneyKey(key: String) =
        provideAppService().obtainFriendBySaveMoneyKey(key = key).compose(compose())

    //获取存钱充值菜单
    fun saveMoneyMenu() =
        provideAppService().saveMoneyMenu().compose(compose())

    //获取存钱对面文案
    fun saveMoneyGreet() =
        provideAppService().saveMoneyGreet().compose(compose())

    //获取淘口令详情
    fun queryTaokouling(tkl: String) =
        provideAppService().queryTaokouling(tkl = tkl).compose(compose())

    //标记群消息全部读
    fun markGroupMsgAllRead(groupId: Long, msgIds:List<Long>) =
        provideAppJsonService().markGroupMsgAllRead(map = mutableMapOf<String,Any>().apply {
            // msg_id carries the whole list of message ids in one request.
            put("group_id",groupId)
            put("msg_id",msgIds)
            // user_id is always sent as an empty list.
            put("user_id", emptyList<Any>())
        }).compose(compose())
}
