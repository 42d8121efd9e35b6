/*
 * Declares the HTTP calls the chat client makes for announcements, groups, contacts, offline
 * messages, customer service, open-red permissions, voice calls and sign-in, as a Retrofit
 * interface. Most methods return an RxJava Observable, which sends its request only when
 * subscribed. getContactCall and offlineMsgGroup return a Retrofit Call, which the caller must
 * execute or enqueue. Annotation paths resolve against the base URL given to Retrofit, while a
 * @Url parameter names the full address, so those calls can reach other hosts. Parameters travel
 * either as form fields from a @FieldMap or as a @Body map turned into the request body by the
 * Retrofit converter, and the interface keeps no state between calls.
 */
package com.jallalia.lib.im.http

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanCSAuto
import com.jallalia.im.basic.bean.BeanCustomerSevRsp
import com.jallalia.im.basic.bean.BeanDestroyInvite
import com.jallalia.im.basic.bean.BeanGroupLimit
import com.jallalia.im.basic.bean.BeanGroupQr
import com.jallalia.im.basic.bean.BeanGroupTop
import com.jallalia.im.basic.bean.BeanKoulingUser
import com.jallalia.im.basic.bean.BeanNewSysNotice
import com.jallalia.im.basic.bean.BeanOfflineChatId
import com.jallalia.im.basic.bean.BeanOfflineMsg
import com.jallalia.im.basic.bean.BeanSaveMoneyGreet
import com.jallalia.im.basic.bean.BeanSaveMoneyMenu
import com.jallalia.im.basic.bean.BeanSysNotice
import com.jallalia.im.basic.bean.BeanTaokouling
import com.jallalia.im.basic.bean.BeanToken
import com.jallalia.im.basic.bean.BeanVoicecallBalance
import com.jallalia.im.basic.bean.BeanVoicecallBillItem
import com.jallalia.im.basic.bean.BeanVoicecallMenu
import com.jallalia.im.basic.bean.BeanVoicecallRecordItem
import com.jallalia.im.basic.bean.GroupNotice
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember
import com.jallalia.im.basic.bean.IMBeanGroupStatus
import com.jallalia.im.basic.bean.OfficeMsg
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanResponse
import com.jallalia.lib.bean.BeanUnopenRedMember
import com.jallalia.lib.bean.BeanWxPayBody
import com.jallalia.lib.bean.HelpProblem
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.cons.ServerEndpoint

import io.reactivex.Observable

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

@Suppress("unused", "SpellCheckingInspection")
interface IMService {

    // infa 相关

    @FormUrlEncoded
    @POST("index/anns")
    fun getAnns(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<List<BeanSysNotice>>>

    @POST("index/newAnn")
    fun getNewAnns(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<List<BeanNewSysNotice>>>

    /**
     * Takes no arguments, so every call asks for the same list.
     */
    @GET("index/help/noob")
    fun getTutorialList(): Observable<BeanResponse<List<HelpProblem>>>

    // group 相关

    @FormUrlEncoded
    @POST("group/nCreate")
    fun groupCreate(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanGroupLimit>>

    /**
     * Returns the same BeanGroupLimit as groupCreate but hits a different endpoint and sends the
     * map as a body rather than form fields. Which one runs is the caller's choice.
     */
    @POST("group/latest_create")
    fun groupCreate2130(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanGroupLimit>>

    @FormUrlEncoded
    @POST("group/groupInfo")
    fun getGroupInfo(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<IMBeanGroup>>

    @FormUrlEncoded
    @POST("group/groupStatus")
    fun getGroupStatus(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<IMBeanGroupStatus>>

    @FormUrlEncoded
    @POST("group/groupSub")
    fun groupSub(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<List<IMBeanGroupMember>>>

    @FormUrlEncoded
    @POST("group/nInvite")
    fun groupInvite(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanGroupLimit>>

    /**
     * Pairs with groupInvite the same way groupCreate2130 pairs with groupCreate: same result
     * type, different endpoint, body instead of form fields.
     */
    @POST("group/latest_invite")
    fun groupInvite2130(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanGroupLimit>>

    /**
     * Returns only BeanBase, while groupInviteByManagerAgree returns BeanResponse<BeanGroupLimit>,
     * so code handling both agree paths must read their results differently.
     */
    @POST("group/agree")
    fun groupInviteByInviteeAgree(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @POST("group/g_agree")
    fun groupInviteByManagerAgree(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanGroupLimit>>

    /**
     * Posts to the same group/change endpoint as removeGroupMember. The only difference is that
     * this map type admits null values, which Retrofit still refuses as form fields.
     */
    @FormUrlEncoded
    @POST("group/change")
    fun groupChange(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/pullGroup")
    fun getGroupList(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<List<IMBeanGroup>>>

    @FormUrlEncoded
    @POST("group/setManager")
    fun groupSetManager(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/remManager")
    fun groupRemoverManager(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/star")
    fun setGroupStar(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/mute")
    fun setGroupMute(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/protect")
    fun setGroupProtect(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    /**
     * Map values are non-null Any here, unlike most group setters, so the compiler rules out the
     * null entries Retrofit would reject.
     */
    @FormUrlEncoded
    @POST("group/head")
    fun setGroupAvatar(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/auth")
    fun setGroupAuth(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/auto")
    fun setGroupAutoRed(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/mswitch")
    fun groupPaySwitch(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/fallow")
    fun getGroupNoActiveMember(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<List<IMBeanGroupMember>>>

    @FormUrlEncoded
    @POST("group/nCopy")
    fun setGroupCopy(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanGroupLimit>>

    @FormUrlEncoded
    @POST("group/ann")
    fun getGroupNotice(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<GroupNotice>>

    @FormUrlEncoded
    @POST("group/t")
    fun groupKill(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<Long>>

    /**
     * The key comes back as a bare String. getGroupInfoByKey takes a map, so the caller decides
     * which field carries that key.
     */
    @FormUrlEncoded
    @POST("group/groupCmd")
    fun getGroupKey(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<String>>

    @FormUrlEncoded
    @POST("group/groupCmdInfo")
    fun getGroupInfoByKey(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<IMBeanGroup>>

    /**
     * Unlike the other group setters, this reads an Int payload from the response rather than a
     * plain BeanBase.
     */
    @FormUrlEncoded
    @POST("group/is")
    fun setGroupIs(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<Int>>

    @FormUrlEncoded
    @POST("group/shutup")
    fun setGroupShutUp(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/nGqr")
    fun getGroupQrScan(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanGroupQr>>

    /**
     * addGroupStick, getGroupStick and delGroupStick use three separate endpoints, and only
     * getGroupStick returns data (BeanGroupTop).
     */
    @FormUrlEncoded
    @POST("group/stick")
    fun addGroupStick(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    /**
     * The type string replaces {type}, so the caller picks the endpoint under group/ on each call.
     * The map must hold non-null values.
     */
    @FormUrlEncoded
    @POST("group/{type}")
    fun getGroupExitedMemberRecord(
        @Path("type") type: String,
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>
    ): Observable<BeanResponse<List<IMBeanGroupMember>>>

    /**
     * Same endpoint as groupChange, but the map type forbids null values, so nothing null reaches
     * Retrofit's field encoder.
     */
    @FormUrlEncoded
    @POST("group/change")
    fun removeGroupMember(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/quite")
    fun quiteGroup(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/qStick")
    fun getGroupStick(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanGroupTop>>

    @FormUrlEncoded
    @POST("group/delStick")
    fun delGroupStick(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/letyin")
    fun transferGroup(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/mdRemark")
    fun modifyGroupSelfCard(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("group/funcs")
    fun manageGroupFuncs(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("index/complaint")
    fun groupComplaint(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @POST
    fun groupScan(@Url path: String): Observable<BeanResponse<IMBeanGroup>>

    // friend 相关

    @FormUrlEncoded
    @POST("subscription/info")
    fun getContactCall(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Call<BeanResponse<IMBeanFriend>>

    @FormUrlEncoded
    @POST("subscription/confirm")
    fun confirmFriends(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("index/user/complaint")
    fun friendComplaint(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("subscription/star")
    fun setContactStar(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("subscription/mute")
    fun setContactMute(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BeanBase>

    /**
     * Takes a MutableMap, but Retrofit only reads the entries to build form fields. It posts to
     * user/funcs, while manageGroupFuncs posts to group/funcs.
     */
    @FormUrlEncoded
    @POST("user/funcs")
    fun setFriendBurningAfterReading(@FieldMap map: MutableMap<String, @JvmSuppressWildcards Any>): Observable<BeanBase>

    @FormUrlEncoded
    @POST("subscription/clear")
    fun friendClear(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<BeanBase>

    /**
     * Built the same way as groupScan, with the address given whole or relative, but the result is
     * read as IMBeanFriend instead of IMBeanGroup.
     */
    @POST
    fun qrScan(@Url path: String): Observable<BeanResponse<IMBeanFriend>>

    /** The web client's sign-in that a scanned QR code names: its nonce. */
    @POST
    fun webLoginInfo(@Url url: String): Observable<BeanResponse<String>>

    /** Lets the web client of nonce sign in (confirm 1) or not (0). */
    @FormUrlEncoded
    @POST
    fun webLoginSub(@Url url: String, @Field("nonce") nonce: String, @Field("confirm") confirm: Int): Observable<BeanResponse<Any>>

    // offlineMsg 相关

    @FormUrlEncoded
    @POST
    fun getAllOfflineMsgWithChatId(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>,
        @Url url: String = HttpCons.httpOfflineAddr + "/offlinemsg/offPre"
    ): Observable<BeanResponse<BeanOfflineChatId>>

    /**
     * The offline-message methods put the map first and the url last with a default, so callers
     * can pass just the map by position. Each default appends a path starting with '/' to
     * HttpCons.httpOfflineAddr, so that value must not end in '/' or the URL gets a double slash.
     */
    @FormUrlEncoded
    @POST
    fun getNewOfflineMsgBySingle(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>,
        @Url url: String = HttpCons.httpOfflineAddr + "/offlinemsg/pullSm"
    ): Observable<BeanResponse<BeanOfflineMsg>>

    @FormUrlEncoded
    @POST
    fun delOfflineMsgBySingle(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>,
        @Url url: String = HttpCons.httpOfflineAddr + "/offlinemsg/delSm"
    ): Observable<BeanResponse<Int>>

    /**
     * The payload is a raw List<JsonElement>, so each element must be parsed by the caller.
     * getNewOfflineMsgByGroupWithFirst instead returns a typed BeanOfflineMsg.
     */
    @FormUrlEncoded
    @POST
    fun getNewOfflineMsgByGroupWithTiming(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>,
        @Url url: String = HttpCons.httpOfflineAddr + "/offlinemsg/gContext"
    ): Observable<BeanResponse<List<JsonElement>>>

    @FormUrlEncoded
    @POST
    fun getNewOfflineMsgByGroupWithFirst(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>,
        @Url url: String = HttpCons.httpOfflineAddr + "/offlinemsg/gFirst"
    ): Observable<BeanResponse<BeanOfflineMsg>>

    /**
     * Returns raw JsonElement items like getNewOfflineMsgByGroupWithTiming, at the gNext path.
     */
    @FormUrlEncoded
    @POST
    fun getNewOfflineMsgByGroupWithNext(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>,
        @Url url: String = HttpCons.httpOfflineAddr + "/offlinemsg/gNext"
    ): Observable<BeanResponse<List<JsonElement>>>

    @FormUrlEncoded
    @POST
    fun getNewOfflineMsgSinge(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>,
        @Url url: String = HttpCons.httpOfflineAddr + "/offlinemsg/newPullMsg"
    ): Observable<BeanResponse<OfficeMsg>>

    /**
     * Unlike the other offline-message calls, repealMsg uses an annotation path, so it goes to the
     * Retrofit base URL and not to HttpCons.httpOfflineAddr.
     */
    @FormUrlEncoded
    @POST("offlinemsg/repeal")
    fun repealMsg(@FieldMap map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanBase>

    /**
     * The url default comes before the required body, so Kotlin callers must pass the map by name
     * (map = ...) to keep the default. That default is an absolute address on the backend that the
     * chat.backend setting names; it does not depend on the Retrofit base URL.
     */
    @POST
    fun markGroupMsgAllRead(
        @Url url: String = ServerEndpoint.getDefaultUrl() + "/test/batch_group_mark_read",
        @Body map: Map<String, @JvmSuppressWildcards Any?>
    ): Observable<BeanBase>

    /**
     * Shares the pullgmsg address with offlineMsgGroup. This one yields an Observable, while
     * offlineMsgGroup yields a Call that can run only once and must be cloned to repeat the
     * request.
     */
    @FormUrlEncoded
    @POST
    fun offlineMsgGroup2(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>,
        @Url url: String = HttpCons.httpOfflineAddr + "/offlinemsg/pullgmsg"
    ): Observable<BeanResponse<OfficeMsg>>

    @FormUrlEncoded
    @POST
    fun offlineMsgGroup(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any>,
        @Url url: String = HttpCons.httpOfflineAddr + "/offlinemsg/pullgmsg"
    ): Call<BeanResponse<OfficeMsg>>

    // 客服
    @FormUrlEncoded
    @POST
    fun sendMsgToCustomer(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any?>,
        @Url url: String = HttpCons.HTTP_ADDR_CUSTOMER_SEV + "/customer/send"
    ): Observable<BeanResponse<BeanCustomerSevRsp>>

    /**
     * Replies come back as raw JsonElement items, like the group offline calls, so parsing is the
     * caller's job.
     */
    @FormUrlEncoded
    @POST
    fun getCustomerMsgByOffline(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any?>,
        @Url url: String = HttpCons.HTTP_ADDR_CUSTOMER_SEV + "/customer/msg"
    ): Observable<BeanResponse<List<JsonElement>>>

    // alipay 相关

    @FormUrlEncoded
    @POST
    fun allowMemberOpenRed(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any?>,
        @Url url: String = HttpCons.httpAliPayAddr + "/alipay/group/rmDeny"
    ): Observable<BeanBase>

    /**
     * The counterpart of allowMemberOpenRed: addDeny versus rmDeny on the HttpCons.httpAliPayAddr
     * host. getGroupDisallowRedMember reads the resulting list.
     */
    @FormUrlEncoded
    @POST
    fun disallowMemberOpenRed(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any?>,
        @Url url: String = HttpCons.httpAliPayAddr + "/alipay/group/addDeny"
    ): Observable<BeanBase>

    @FormUrlEncoded
    @POST
    fun getGroupDisallowRedMember(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any?>,
        @Url url: String = HttpCons.httpAliPayAddr + "/alipay/group/denys"
    ): Observable<BeanResponse<List<BeanUnopenRedMember>>>

    // sm 相关
    @GET
    fun saveMoneyMenu(@Url url: String = HttpCons.httpSm + "/app/menu"): Observable<BeanResponse<BeanSaveMoneyMenu>>

    /**
     * Calling with no arguments uses the default address, and the GET carries no parameters.
     */
    @GET
    fun saveMoneyGreet(@Url url: String = HttpCons.httpSm + "/app/greet"): Observable<BeanResponse<BeanSaveMoneyGreet>>

    /**
     * The url default comes before the required tkl, so Kotlin callers must name tkl. It is sent
     * as the tkl query parameter, URL-encoded by Retrofit.
     */
    @GET
    fun queryTaokouling(
        @Url url: String = HttpCons.httpSm + "/tkl/query",
        @Query("tkl") tkl: String
    ): Observable<BeanResponse<BeanTaokouling>>

    /**
     * Same shape as queryTaokouling: name key when keeping the default url. Its value goes out as
     * the code query parameter.
     */
    @GET
    fun obtainFriendBySaveMoneyKey(
        @Url url: String = HttpCons.httpSm + "/relation/promotion_code/user_info",
        @Query("code") key: String
    ): Observable<BeanResponse<BeanKoulingUser>>

    /**
     * A parameterless GET to the customer-service host. getServiceAutoReplyKey returns a single
     * BeanCSAuto, while this returns a list.
     */
    @GET
    fun getServiceFirstAutoReply(@Url url: String = HttpCons.HTTP_ADDR_CUSTOMER_SEV + "/question/auto"): Observable<BeanResponse<List<BeanCSAuto>>>

    @FormUrlEncoded
    @POST
    fun getServiceAutoReplyKey(
        @FieldMap map: Map<String, @JvmSuppressWildcards Any?>,
        @Url url: String = HttpCons.HTTP_ADDR_CUSTOMER_SEV + "/question/key"
    ): Observable<BeanResponse<BeanCSAuto>>

    /**
     * No parameters and no body come from this method, so the request is identical on every call.
     * The result is read as a String.
     */
    @POST("user/loginByToken")
    fun loginByToken(): Observable<BeanResponse<String>>

    /**
     * Same no-argument POST shape as loginByToken, but the payload is read as BeanToken.
     */
    @POST("user/loginByTokenDc")
    fun loginByTokenDc(): Observable<BeanResponse<BeanToken>>

    @POST("subscription/func/destroy/invite")
    fun destroyInvite(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanDestroyInvite>>

    /**
     * The payload type is BeanBase wrapped inside BeanResponse, unlike destroyInvite, which reads
     * BeanDestroyInvite.
     */
    @POST("subscription/func/destroy/choice")
    fun destroyChoice(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanBase>>

    // 语音聊天

    @POST("pay/av/list")
    fun voicecallMenu(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanVoicecallMenu>>

    /**
     * The voice-call methods all post a map body. Their paths differ in prefix: pay/av for the
     * menu and recharge, av for balance, records and bills.
     */
    @POST("av/balance")
    fun checkVoicecallRemain(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanVoicecallBalance>>

    /**
     * The recharge response is read as BeanWxPayBody rather than a voice-call type.
     */
    @POST("pay/av/recharge")
    fun rechargeVoicecall(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<BeanWxPayBody>>

    @POST("av/records")
    fun voicecallRecords(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<List<BeanVoicecallRecordItem>>>

    @POST("av/bills")
    fun voicecallBills(@Body map: Map<String, @JvmSuppressWildcards Any?>): Observable<BeanResponse<List<BeanVoicecallBillItem>>>

    /**
     * A parameterless GET whose response is read only as BeanBase.
     */
    @GET("user/login_notification")
    fun loginNotification(): Observable<BeanBase>
}
