/*
 * Pulls offline history quietly in the background, one chat and one time segment at a time, with a
 * random 3–5 s wait before each request. getOfflineMsgData picks a chat from IMOfflineTimerUtils
 * and sends it to the single or group chain. Each chain takes the chat's newest pending segment,
 * pages backwards through it, marks it done, then starts over on the same chat until no segment is
 * left. When a chat is finished, its last unread message is noticed and the next chat is chosen.
 * The shared IMManager flag isGetOfflineDataByErr marks a running loop; endGetOffline clears it
 * whenever the loop stops.
 */
package com.jallalia.lib.im.offline

import com.google.gson.JsonElement
import com.jallalia.im.basic.bean.BeanOfflineTime
import com.jallalia.im.basic.enums.chat.IMConversationType
import com.jallalia.im.basic.event.EventPushOffline
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mDelay
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.im.IMConfig
import com.jallalia.lib.im.IMManager
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.lib.im.http.ImOfflineApi
import com.jallalia.lib.im.websocket.MsgResolve
import com.jallalia.lib.im.websocket.model.WsSendBody
import com.jallalia.lib.im.websocket.receive.MakeMsg
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.module.im.service.PushService
import com.tencent.mars.xlog.Mloger

class IMOfflineIdleManager {
    companion object {
        @JvmStatic
        val instance by lazy { IMOfflineIdleManager() }

        /**
         * Page size for history requests; any page shorter than this is taken as the last one of
         * its segment.
         */
        const val DEFAULT_SIZE = 30
    }

    private var delayTime = 3000
    /**
     * Only one background loop can run: it returns while the normal offline pull is running or
     * while a loop already holds the flag.
     */
    @Synchronized
    fun startGetOffline(){
        if (IMManager.getInstance().isGetOfflineData){
            log("正在拉取正常离线消息,不继续")
            return
        }
        log("开始定时拉取---")
        if (IMManager.getInstance().isGetOfflineDataByErr){
            return
        }
        // The flag is set before the chain starts, so a repeated call returns at the check above
        // until endGetOffline clears it.
        IMManager.getInstance().isGetOfflineDataByErr = true
        getOfflineMsgData()
    }

    /**
     * Called on every stop path: failed requests, no data left and failed pre-checks. The loop
     * stays idle until startGetOffline is called again.
     */
    fun endGetOffline(){
        IMManager.getInstance().isGetOfflineDataByErr = false
    }

    /**
     * Returns true when the pull may go on; each false result also clears the loop flag. It stops
     * when the normal pull is running, when no user id is set (null counts as 0), when this chat
     * is the open conversation, or when another chat is being pulled but the connection is down.
     */
    private fun isStopGetOffline(chatId:Long,type: IMConversationType):Boolean{
        if (IMManager.getInstance().isGetOfflineData){//正在拉取其他离线,不继续
            endGetOffline()
            return false
        }
        val userId = UserInfoUtils.getInstance().userId
        if ((userId ?: 0L) == 0L){
            endGetOffline()
            return false//没有登录,不继续
        }
        val chatid = IMConfig.CHATID
        // The open conversation is matched by both id and type, so a single chat and a group with
        // the same id count as different chats.
        if (chatid == null || chatid != chatId || IMConfig.TYPE != type){
            if (!IMManager.getInstance().isConnect){
                log("------------已断开,不继续")
                endGetOffline()
                return false
            }
        }else{
            log("------------正在当前会话,不继续")
            endGetOffline()
            return false
        }
        return true
    }

    /**
     * Picks the next chat to drain from the pending chatId→type map. When the map is null or
     * empty, the loop ends.
     */
    private fun getOfflineMsgData(){
        val data = IMOfflineTimerUtils.getOfflineMsgWithChatId()//获取所有离线需要拉取的消息
        log("开始静默随机拉历史消息1---$data")
        if (data != null){
            // Takes an entry with the smallest type value, so chats of that type are drained
            // before the others. The map key is a string and is parsed to Long below.
            val next = data.minByOrNull { it.value }
            if (next != null){
                log("开始静默随机拉历史消息2---id:$next")
                if (next.value == IMConversationType.Single.type){//单聊
                    getSingleOfflineMsg(next.key.toLong())
                }else{//群聊
                    getGroupOfflineMsg(next.key.toLong())
                }
            }else{
                log("开始静默随机拉历史消息3---没数据,离线没有")
                endGetOffline()
            }
        }else{
            log("开始静默随机拉历史消息2---结束")
            endGetOffline()
        }
    }

    /**
     * A chat's offline messages are all in: its last unread one is noticed (PushService).
     */
    private fun noticeOffline(chatId: Long, type: IMConversationType) {
        val messages = IMManagerExt.getInstance().messageManager
        // signed out while the pull waited: the messages went with the user
        if (messages.newDB == null) return
        // When the chat has no unread message, no notice is sent.
        val last = messages.getLastUnReadByChatId(chatId, type) ?: return
        PushService().sendOfflineMsgNotice(EventPushOffline(listOf(EventPushOffline.Tag(chatId, last.createTime)), type))
    }

    /**
     * 获取随机延时时间(3-5s 毫秒)
     */
    private fun getDelayTime():Long{
        // Shuffles the 2001 values of the inclusive range and keeps one, which gives a random
        // delay between 3000 and 5000 ms.
        val delay = (3000L..5000L).shuffled().last()
        log("开始静默拉取延时 delay:$delay")
        return delay
    }

    /**
     *   获取单聊离线消息
     */
    internal fun getSingleOfflineMsg(chatId:Long){
        // Runs on the default dispatcher. Each later page or segment starts a new coroutine from
        // its callback instead of looping here.
        mLaunchJob(mDefault) {
            log("开始静默拉取离线单聊---$chatId")
            if (!isStopGetOffline(chatId,IMConversationType.Single)){
                return@mLaunchJob
            }
            val delay = getDelayTime()
            mDelay(delay)
            val it = IMOfflineTimerUtils.getOfflineTimerData(chatId)//获取当前会话的时间段
            // The newest segment is pulled first. A chat has no segments left only after each of
            // them was passed to recordOfflineNotTimeData.
            val timeData = it?.maxByOrNull { s->s.endTime }
            // Only at this point is the chat removed from the pending map, so getOfflineMsgData
            // moves on to another chat.
            if (timeData == null){//已经拉取完毕了
                IMOfflineTimerUtils.removeOfflineMsgWithChatId(chatId)//把ChatId也移除
                noticeOffline(chatId, IMConversationType.Single)
                getOfflineMsgData()
                return@mLaunchJob
            }
            log("开始静默拉取离线单聊---chatId=$chatId startTime:${timeData.startTime}, lastTime:${timeData.endTime} isAsc:false")
            // The single-chat request only gives an end time, newest first. The segment's start is
            // checked on the client in the callback.
            ImOfflineApi.getInstance().getSingleChatHistory(chatId,timeData.endTime,false)
                .setOnFail{ i, s, t ->
                    Mloger.e("单聊离线数据请求失败 i=${i};s=${s}")
                    // A failed request ends the whole loop, not just this chat. The segment stays
                    // pending and is retried on the next start.
                    endGetOffline()
                }
                .setOnSuss{t, msg->
                    log("单聊($chatId)静默离线数据请求成功 数据:(${t?.size})")
                    // A null page closes the segment, and the chat is called again to pick its
                    // next segment.
                    t ?: run {
                        Mloger.e("单聊($chatId)数据已经拉取完毕群聊------------------")
                        IMOfflineTimerUtils.recordOfflineNotTimeData(chatId,timeData,false)
                        getSingleOfflineMsg(chatId)
                        return@setOnSuss
                    }
                    makeSingleMsg(chatId,t,false){ newTime ->
                        // 不足一页时当前时间段已拉完,否则从最早的消息时间继续往前拉
                        if (t.size < DEFAULT_SIZE || newTime.startTime <= timeData.startTime){
                            IMOfflineTimerUtils.recordOfflineNotTimeData(chatId,timeData,false)
                            getSingleOfflineMsg(chatId)
                        }else{
                            // Example: segment 1000..9000 and a full page of 30 whose oldest
                            // message is at 6000 → the next page asks for messages before 6000. A
                            // page of 12, or an oldest time ≤ 1000, closes the segment instead.
                            nextSingleOfflineMsg(chatId,timeData,newTime.startTime)
                        }
                    }
                }
        }
    }

    /**
     *  下一页 单聊离线消息
     */
    internal fun nextSingleOfflineMsg(chatId:Long,timeData:BeanOfflineTime,realEndTime:Long){
        // Same page loop as getSingleOfflineMsg, but it skips the segment lookup and pages from
        // the given end time. timeData is passed along only so the segment can be closed.
        mLaunchJob(mDefault) {
            if (!isStopGetOffline(chatId,IMConversationType.Single)){
                return@mLaunchJob
            }
            val delay = getDelayTime()
            mDelay(delay)
            // realEndTime is the oldest message time from the last page, so each request goes
            // further back.
            ImOfflineApi.getInstance().getSingleChatHistory(chatId,realEndTime,false)
                .setOnFail { i, s, t ->
                    Mloger.e("单聊($chatId)离线数据请求失败(需要继续拉取) i=${i};s=${s}")
                    endGetOffline()
                }
                .setOnSuss { t, msg ->
                    Mloger.e("单聊($chatId)离线数据请求成功(需要继续拉取) 数据:(${t?.size})")
                    t ?: run {
                        Mloger.e("单聊($chatId)数据已经拉取完毕群聊(需要继续拉取)------------------")
                        IMOfflineTimerUtils.recordOfflineNotTimeData(chatId,timeData,false)
                        getSingleOfflineMsg(chatId)
                        return@setOnSuss
                    }
                    makeSingleMsg(chatId,t,false){ newTime ->
                        // 不足一页时当前时间段已拉完,否则从最早的消息时间继续往前拉
                        if (t.size < DEFAULT_SIZE || newTime.startTime <= timeData.startTime){
                            IMOfflineTimerUtils.recordOfflineNotTimeData(chatId,timeData,false)
                            getSingleOfflineMsg(chatId)
                        }else{
                            nextSingleOfflineMsg(chatId,timeData,newTime.startTime)
                        }
                    }
                }

        }

    }


    /**
     *  获取群聊离线消息
     */
    internal fun getGroupOfflineMsg(chatId:Long){
        // Group version of the segment loop. Unlike single chats, the request is bounded by both
        // ends of the segment and asks for DEFAULT_SIZE messages.
        mLaunchJob(mDefault) {
            log("开始拉取离线群聊---$chatId")
            if (!isStopGetOffline(chatId,IMConversationType.Group)){
                return@mLaunchJob
            }
            val delay = getDelayTime()
            mDelay(delay)
            val it = IMOfflineTimerUtils.getOfflineTimerData(chatId)//获取当前会话的时间段
            val timeData = it?.maxByOrNull { s->s.endTime }//从最新的开始拉取
            if (timeData == null){//已经拉取完毕了
                IMOfflineTimerUtils.removeOfflineMsgWithChatId(chatId)//把ChatId也移除
                noticeOffline(chatId, IMConversationType.Group)
                getOfflineMsgData()
                return@mLaunchJob
            }
            log("开始拉取离线群聊---${it}")
            //分页获取 剩余时间段的消息
            log("群离线定时拉取请求参数 chatId=$chatId;start=${timeData.startTime};end=${timeData.endTime};isAsc=false;size=80")
            // The server limits the range to the segment's start, so only the page length decides
            // below whether the segment is done.
            ImOfflineApi.getInstance().getGroupChatHistory(chatId,timeData.startTime,timeData.endTime,false, DEFAULT_SIZE)
                .setOnFail { i, s, t ->
                    Mloger.e("群聊离线数据请求失败 i=${i};s=${s}")
                    endGetOffline()//请求失败暂停拉取
                }
                .setOnSuss { t, msg ->
                    Mloger.e("群聊离线数据请求成功 数据:${t?.size})")
                    t ?: run {
                        Mloger.e("数据已经拉取完毕群聊------------------")
                        IMOfflineTimerUtils.recordOfflineNotTimeData(chatId,timeData,false)
                        getGroupOfflineMsg(chatId)
                        return@setOnSuss
                    }
                    makeGroupMsg(chatId,t){ newTime ->//消息返回后,拿到新的时间截取,再重新递归继续拉取
                        if (t.size < DEFAULT_SIZE){
                            IMOfflineTimerUtils.recordOfflineNotTimeData(chatId,timeData,false)
                            getGroupOfflineMsg(chatId)
                        }else{
                            // Example: segment 1000..9000 and 30 messages, the oldest at 7000 →
                            // the next request covers 1000..7000.
                            nextGroupOfflineMsg(chatId,timeData,newTime.startTime)
                        }
                    }
                }
        }
    }

    /**
     * Next page of a group segment. It keeps the segment's start and moves the end back to the
     * oldest time seen so far.
     */
    internal fun nextGroupOfflineMsg(chatId:Long,timeData:BeanOfflineTime,realEndTime:Long){
        mLaunchJob(mDefault) {
            if (!isStopGetOffline(chatId,IMConversationType.Group)){
                return@mLaunchJob
            }
            val delay = getDelayTime()
            mDelay(delay)
            ImOfflineApi.getInstance().getGroupChatHistory(chatId,timeData.startTime,realEndTime,false, DEFAULT_SIZE)
                .setOnFail { i, s, t ->
                    Mloger.e("群聊离线数据请求失败(需要继续拉取) i=${i};s=${s}")
                    endGetOffline()//请求失败暂停拉取
                }
                .setOnSuss { t, msg ->
                    Mloger.e("群聊离线数据请求成功(需要继续拉取) 数据:(${t?.size})")
                    t ?: run {
                        Mloger.e("数据已经拉取完毕群聊(需要继续拉取)------------------")
                        IMOfflineTimerUtils.recordOfflineNotTimeData(chatId,timeData,false)
                        getGroupOfflineMsg(chatId)
                        return@setOnSuss
                    }
                    makeGroupMsg(chatId,t){ newTime ->//消息返回后,拿到新的时间截取,再重新递归继续拉取
                        if (t.size < DEFAULT_SIZE){
                            IMOfflineTimerUtils.recordOfflineNotTimeData(chatId,timeData,false)
                            getGroupOfflineMsg(chatId)
                        }else{
                            nextGroupOfflineMsg(chatId,timeData,newTime.startTime)
                        }
                    }
                }
        }
    }

    /**
     * 组装群聊消息
     */
    internal fun makeGroupMsg(groupId:Long, it: List<JsonElement>, back:(BeanOfflineTime)->Unit){
        // Converts every element first, then hands each one to MakeMsg. Each processing callback
        // reports its date and status, and back runs after the last message is counted.
        mLaunchJob(mDefault) {
            val msgSingleJsons = ArrayList<WsSendBody<JsonElement>>()
            val dateLists = ArrayList<IMOfflineManager.TimeData>()
            it.forEach { its ->
                msgSingleJsons.add(MsgResolve.fromBodyReceiveJson(its))
            }
            log("准备开始-------------$groupId")
            val makeMsg = MakeMsg()
            msgSingleJsons.forEachIndexed { index, wsSendBody ->
                makeMsg.dealWithWsBody(wsSendBody,true,false,false){ msgBack ->
                    mLaunchJob(mDefault) {
                        log("继续中--位置:($index)---$wsSendBody")
                        // These coroutines run in parallel, so the list is added to and counted
                        // under its lock.
                        synchronized(dateLists) {
                            // Each message adds exactly one entry, so the count reaches the total
                            // only after every callback has run.
                            dateLists.add(IMOfflineManager.TimeData(msgBack.date, msgBack.status))
                            if (dateLists.size == msgSingleJsons.size){//处理后的消息数量和消息总数量一致
                                //根据新的时间截取,再重新递归继续拉取
                                log("数量相同,开始换时间")
                                // back is called while the lock is held. It starts the next
                                // request, which runs in a new coroutine.
                                back.invoke(endMsgSave(groupId, dateLists))
                            }else{
                                log("数量不相同=====(${dateLists.size}) : (${msgSingleJsons.size})")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 组装后时间截取处理
     * 群聊用
     * groupId:chatId
     */
    internal fun endMsgSave(groupId:Long, dates:MutableList<IMOfflineManager.TimeData>):BeanOfflineTime{
        // dates must not be empty, because minBy and maxBy throw on an empty list. The result
        // carries the earliest and latest message time, e.g. 500, 200, 800 → 200..800.
        log("转时间---开始数量 ${dates.size}")
        var startTime = dates.minBy { it.time }.time
        var endTime = dates.maxBy { it.time }.time
        val data = BeanOfflineTime(0,0,startTime,endTime)
        log("转时间---移除后数量 ${dates.size} ")
        if (dates.isNotEmpty()){
            startTime = dates.minBy { it.time }.time
            endTime = dates.maxBy { it.time }.time
            data.startTime = startTime
            data.endTime = endTime
            return data
        }
        return data
    }

    /**
     * 组装单聊消息并执行方法
     * isAsc:true=从老到新 false=从新到老
     */
    internal fun makeSingleMsg(friendId:Long,data:MutableList<JsonElement>,isAsc:Boolean,back:(BeanOfflineTime)->Unit){
        // Collects each message's "date" before processing it. makeSingleBack compares that list
        // with the page size to decide when the page is complete.
        val dateList = ArrayList<Long>()
        val makeMsg = MakeMsg()
        if (!isAsc){
            // Reverses the caller's list in place, so the rest of this method sees the messages
            // from oldest to newest.
            data.reverse()//需要倒置数组 才能从老到新
        }
        data.forEach {
            val msgBody = MsgResolve.fromBodyReceiveJson(it)
            log("单聊（friendId=$friendId）处理中:${msgBody}")
            // A message without a numeric "date" adds nothing. The counts then never match, and
            // back is not called for this page.
            val date = it.asJsonObject?.get("date")?.asLong
            date?.let { it1 -> dateList.add(it1) }
            makeMsg.dealWithWsBody(msgBody,true,false){
                makeSingleBack(dateList,data,friendId,back)
            }
        }
    }

    @Synchronized
    internal fun makeSingleBack(dates:MutableList<Long>,data: List<JsonElement>,friendId:Long,back:(BeanOfflineTime)->Unit){
        // back fires only when a callback finds one date for every message, for example 30 dates
        // for a 30-message page. It passes their min and max as the page's time span.
        if (dates.isNotEmpty() && dates.size == data.size){//时间数量和总的数量对应起来才开始换新时间
            val startTime = dates.minOrNull()!!
            val endTime = dates.maxOrNull()!!
            back(BeanOfflineTime(startTime,endTime))
        }
    }

    /**
     * Every line is written at debug level with a shared prefix, so this loop's logs can be
     * filtered together.
     */
    fun log(v:String){
        Mloger.d("离线定时消息----($v)")
    }
}
