/*
 * Builds the request maps for group red-packet permissions, red packets, wallets, transfers,
 * recharges, withdrawals, purchases, payment status and record history, and returns the typed
 * SocketDataBack that BaseSocketApi's helpers produce. Each method fills a HashMap, or the map
 * from getMap, with fixed keys. Optional keys are added only when their argument is non-null, and
 * the map is handed to one of three helpers. Most "/mo_wallet", "/index" and "/wx" paths go
 * through sendSocketTask or send with 252 as the third argument. The "/wallet", "/packet",
 * "/record", "/history", "/recharge", "/transfer" and "/withdraw" paths go through
 * sendIMSocketTask, and the short m_ and p_ commands go through sendSocketTask with only two
 * arguments. The object holds no field besides cmdOP, so no request depends on a call made earlier
 * through it.
 */
package com.jallalia.lib.red.http

import com.blankj.utilcode.util.EncryptUtils
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.bean.BeanUnopenRedMember
import com.jallalia.lib.bean.BeanWxPayBody
import com.jallalia.lib.extend.toInt
import com.jallalia.lib.http.BaseSocketApi
import com.jallalia.lib.http.SocketDataBack
import com.jallalia.lib.red.bean.BeanBill
import com.jallalia.lib.red.bean.BeanBillV2
import com.jallalia.lib.red.bean.BeanCreateRedPacket
import com.jallalia.lib.red.bean.BeanEnableRedMember
import com.jallalia.lib.red.bean.BeanGroupCoinsRedInfo
import com.jallalia.lib.red.bean.BeanGroupRedDetail
import com.jallalia.lib.red.bean.BeanMoBankCard
import com.jallalia.lib.red.bean.BeanMoBindCard
import com.jallalia.lib.red.bean.BeanMoRecord
import com.jallalia.lib.red.bean.BeanMoRedDetail
import com.jallalia.lib.red.bean.BeanMoRedRecode
import com.jallalia.lib.red.bean.BeanMoTransferDetail
import com.jallalia.lib.red.bean.BeanMoTransferInfo
import com.jallalia.lib.red.bean.BeanMoTransferUser
import com.jallalia.lib.red.bean.BeanMoWalletOrder
import com.jallalia.lib.red.bean.BeanMyReceiveRed
import com.jallalia.lib.red.bean.BeanNewSXStatistics
import com.jallalia.lib.red.bean.BeanOpenMoRed
import com.jallalia.lib.red.bean.BeanOpenWallter
import com.jallalia.lib.red.bean.BeanOrderStatus
import com.jallalia.lib.red.bean.BeanPrettyNumber
import com.jallalia.lib.red.bean.BeanRedPacketRecordList
import com.jallalia.lib.red.bean.BeanRedSafeTips
import com.jallalia.lib.red.bean.BeanSX
import com.jallalia.lib.red.bean.BeanSXWalletInfo
import com.jallalia.lib.red.bean.BeanSingleRedDetail
import com.jallalia.lib.red.bean.BeanSxBill
import com.jallalia.lib.red.bean.BeanSxRedInfo
import com.jallalia.lib.red.bean.BeanSxTransferInfo
import com.jallalia.lib.red.bean.BeanTransferInfo
import com.jallalia.lib.red.bean.BeanUnreceivedCoinsRed
import com.jallalia.lib.red.bean.BeanUserTransferInfo
import com.jallalia.lib.red.bean.BeanWalletConfig
import com.jallalia.lib.red.bean.BeanWalletConfigV2
import com.jallalia.lib.red.bean.BeanWalletInfo
import com.jallalia.lib.red.bean.BeanWalletItem
import com.jallalia.lib.red.bean.BeanWalletPhone
import com.jallalia.lib.red.bean.BeanWithDrawRecord
import com.jallalia.lib.red.bean.GroupReceiveInfo
import com.jallalia.lib.red.utils.RedUtils
import com.jallalia.utlis.AppUtils
import java.util.HashMap
import java.util.Locale

/**
 * A Kotlin object, so there is exactly one instance; every caller shares its cmdOP and the send
 * machinery it inherits from BaseSocketApi.
 */
object RedSocketApi : BaseSocketApi() {

    /**
     * Declared as var on a singleton, so a reassignment at runtime is seen by every caller of this
     * object, not just the one that changed it.
     */
    override var cmdOP = 120


    /**
     * 列出群内禁止开红包的成员
     */
    fun getGroupDisallowRedMember(groupId: Long): SocketDataBack<List<BeanUnopenRedMember>> {
        val map = HashMap<String, Any>()
        map["group_id"] = groupId
        // Only the group id goes into the request, and the reply is read as a list of
        // BeanUnopenRedMember entries.
        return sendSocketTask<List<BeanUnopenRedMember>>("m_deny_list", map)

    }


    /**
     * 添加群成员到不能开红包列表
     */
    fun disallowMemberOpenRed(
        groupId: Long, ids: Array<Long>,
        isAll: Boolean
    ): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        map["group_id"] = groupId
        // ids is stored as an Array<Long>, and turning it into wire format is left to the send
        // helper; an empty array still puts the key in the map.
        map["ids"] = ids
        // The Boolean passes through the toInt extension here. allowMemberOpenRed writes a literal
        // 0 for the same key, and delRedRecord sends its all flag as a raw Boolean, so each
        // request keeps its own encoding of the flag.
        map["all"] = isAll.toInt()
        return sendSocketTask<Any>("m_deny_add", map)
    }


    /**
     * 从不能开红包列表移除
     */
    fun allowMemberOpenRed(groupId: Long, ids: Array<Long>): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        map["group_id"] = groupId
        map["ids"] = ids
        // Removal always sends all as 0, so this call has no counterpart to the isAll switch of
        // disallowMemberOpenRed; only the listed ids are named in the request.
        map["all"] = 0

        return sendSocketTask<Any>("m_deny_rm", map)
    }


    /**
     * 红包状态查询
     */

    fun lookRedStatus(
        pid: Long,
        rt: Int,
        groupId: Long? = null
    ): SocketDataBack<Int> {

        // Starts from getMap instead of a new HashMap. packet_id and rt are always set, and
        // group_id is set only when groupId is non-null, so a call without a group sends two keys.
        val map = getMap()
        map["packet_id"] = pid
        map["rt"] = rt
        if (groupId != null) {
            map["group_id"] = groupId
        }
        return sendSocketTask<Int>("p_status", map)
    }


    /**
     * 单个普通红包详情
     */

    fun getPackeRedDetail(packetId: Long, rt: Int): SocketDataBack<BeanGroupCoinsRedInfo> {
        val map = getMap()
        map["packet_id"] = packetId
        map["rt"] = rt

        // Uses the same packet_id and rt pair as lookRedStatus but never sends a group_id, and
        // reads the reply as BeanGroupCoinsRedInfo.
        return sendSocketTask<BeanGroupCoinsRedInfo>("p_detail", map)
    }


    /**
     * 删除单个或多个或所有完成或过期的红包
     */

    fun delRedRecord(
        type: Int? = null,
        redId: Long? = null,
        allDel: Boolean = false
    ): SocketDataBack<Any> {
        val map = getMap()
        // t and id are each optional and all is always present; for example delRedRecord(redId =
        // 5) sends id = 5 and all = false with no t, and a call with no arguments sends only all =
        // false.
        if (type != null) {
            map["t"] = type
        }
        if (redId != null) {
            map["id"] = redId
        }
        map["all"] = allDel

        return sendSocketTask<Any>("p_del", map)
    }


    /**
     *
     *    我收到的红包
     */
    fun getMyReceiveRed(page: Int): SocketDataBack<BeanMyReceiveRed> {
        val map = getMap()
        map["page"] = page
        // The page size is fixed at 30 and only the page number varies between calls.
        map["size"] = 30
        return sendSocketTask<BeanMyReceiveRed>("p_recvs", map)
    }


    /**
     *
     * 我发出的红包
     */

    fun getMySendRed(page: Int): SocketDataBack<BeanMyReceiveRed> {
        val map = getMap()
        map["page"] = page
        map["size"] = 30
        // Same fixed size and same BeanMyReceiveRed reply type as getMyReceiveRed; only the
        // command name differs, p_sends instead of p_recvs.
        return sendSocketTask<BeanMyReceiveRed>("p_sends", map)
    }

    /**
     *
     * 创建钱包
     */

    fun sxWalletCreate(name: String?, id: String?): SocketDataBack<BeanOpenWallter> {
        val map = HashMap<String, Any>()
        map["mac"] = ""
        // name and id are each added only when non-null, so passing null for both leaves mac as
        // the only key.
        name?.apply {
            map["name"] = this
        }
        id?.apply {
            map["id"] = this
        }
        return sendIMSocketTask<BeanOpenWallter>("/wallet/create", map)
    }

    /**
     * 获取账户信息
     * BeanSXWalletInfo
     */

    fun sxWalletInfo(): SocketDataBack<BeanSXWalletInfo> {
        val map = getMap()
        // The map from getMap goes out with nothing added, so the reply depends on whatever getMap
        // supplies.
        return sendIMSocketTask<BeanSXWalletInfo>("/wallet/query", map)
    }

    /**
     * 获取Token
     * @param type String  业务类型
     */
    fun sxWalletToken(type: String): SocketDataBack<BeanSX> {
        val map = HashMap<String, Any>()
        // The business type string is passed through unchanged under business_type.
        map["business_type"] = type
        return sendIMSocketTask<BeanSX>("/wallet/token", map)
    }


    /**
     * 获取增值标记
     * BeanSX
     */
    fun sxValueAdded(type: String): SocketDataBack<BeanSX> {
        val map = HashMap<String, Any>()
        map["item_code"] = type
        return sendIMSocketTask<BeanSX>("/wallet/value_added", map)
    }

    /**
     * 创建充值任务
     * BeanSX
     */
    fun sxCreateReChange(amount: Int): SocketDataBack<BeanSX> {
        val map = HashMap<String, Any>()
        // The recharge amount is an Int here, while the transfer and withdrawal builders below
        // take a Long amount.
        map["amount"] = amount

        return sendIMSocketTask<BeanSX>("/recharge/create", map)
    }

    /**
     * 充值查询
     * BeanSxBill
     */
    fun sxReChangeQuery(requestId: String): SocketDataBack<BeanSxBill> {
        val map = HashMap<String, Any>()
        // toLong throws NumberFormatException for a non-numeric requestId before anything is sent;
        // when it succeeds, the server receives a number rather than the original string.
        map["request_id"] = requestId.toLong()
        return sendIMSocketTask<BeanSxBill>("/recharge/query", map)
    }

    /**
     * 创建转账
     * @param target_user_id  目标用户id
     * @param  amount           转账金额
     * BeanSX
     */
    fun sxCreateCoinsTransfer(target_user_id: Long, amount: Long): SocketDataBack<BeanSX> {
        val map = HashMap<String, Any>()
        // Both the target user and the amount are Longs and both are required, so this request
        // always has exactly two keys.
        map["target_user_id"] = target_user_id
        map["amount"] = amount

        return sendIMSocketTask<BeanSX>("/transfer/create", map)
    }

    /**
     * 转账查询任务
     * @param requestId String
     * BeanSxTransferInfo
     */
    fun sxTransferQuery(requestId: String): SocketDataBack<BeanSxTransferInfo> {
        val map = HashMap<String, Any>()
        // Same string-to-Long conversion as sxReChangeQuery, with the same exception on a
        // non-numeric id.
        map["request_id"] = requestId.toLong()
        return sendIMSocketTask<BeanSxTransferInfo>("/transfer/query", map)
    }

    /**
     * 转账查询任务（按订单号）
     * @param requestId String
     * BeanMoTransferInfo
     */
    fun moTransferQuery(requestId: String): SocketDataBack<BeanMoTransferInfo> {
        val map = HashMap<String, Any>()
        // Same /transfer/query path as sxTransferQuery, but the converted id goes under order_no
        // instead of request_id, and the reply is read as BeanMoTransferInfo.
        map["order_no"] = requestId.toLong()
        return sendIMSocketTask<BeanMoTransferInfo>("/transfer/query", map)
    }


    /**
     * 接收转账
     */

    fun sxConfirmTransfer(data: Long): SocketDataBack<BeanSX> {
        val map = HashMap<String, Any>()
        // Receiving and refusing (sxReturnTransfer) build the identical single-key map and differ
        // only in path.
        map["request_id"] = data
        return sendIMSocketTask<BeanSX>("/transfer/recv", map)
    }

    /**
     * 拒收或退回
     */

    fun sxReturnTransfer(data: Long): SocketDataBack<BeanSX> {
        val map = HashMap<String, Any>()
        map["request_id"] = data
        return sendIMSocketTask<BeanSX>("/transfer/refuse", map)
    }

    /**
     * 金额提现
     *  /withdraw/create
     */
    fun sxCreateWithdraw(amount: Long): SocketDataBack<BeanSX> {
        val map = HashMap<String, Any>()
        // The amount is sent as a Long under amount, with no account or password key.
        map["amount"] = amount

        return sendIMSocketTask<BeanSX>("/withdraw/create", map)
    }

    /**
     * 查询金币提现任务
     */
    fun sxWithdrawQuery(requestId: Long): SocketDataBack<BeanSxBill> {
        val map = HashMap<String, Any>()
        // moWithdrawQuery below builds an identical request to the same path and reads the same
        // BeanSxBill type.
        map["request_id"] = requestId
        return sendIMSocketTask<BeanSxBill>("/withdraw/query", map)
    }


    /**
     * 查询提现任务
     */
    fun moWithdrawQuery(requestId: Long): SocketDataBack<BeanSxBill> {
        val map = HashMap<String, Any>()
        map["request_id"] = requestId
        return sendIMSocketTask<BeanSxBill>("/withdraw/query", map)
    }

    /**
     * 创建红包   BeanSX
     * @param packetType   红包类型
     * @param amount       总金额
     * @param title        红包标题
     * @param groupId      群组id
     * @param receiverId   接收者id
     * @param count        红包数量
     * @return BeanSX
     */

    fun sxCreateCoinsRed(
        packetType: String,
        amount: Int,
        title: String,
        groupId: Long? = null,
        receiverId: String? = null,
        count: Int = 1
    ): SocketDataBack<BeanSX> {
        val map = HashMap<String, Any>()
        map["packet_type"] = packetType
        map["amount"] = amount
        map["title"] = title
        // group_id is added only for a non-null groupId; unlike sxCoinsRedQuery, a value of 0 is
        // sent as 0.
        groupId?.apply {
            map["group_id"] = this
        }
        // isNullOrEmpty skips both null and empty ids and smart-casts receiverId to String inside
        // the block, so receiver_id appears only with a non-empty value.
        if (!receiverId.isNullOrEmpty()) {
            map["receiver_id"] = receiverId
        }
        // count is always sent and defaults to 1 when the caller leaves it out.
        map["count"] = count
        return sendIMSocketTask<BeanSX>("/packet/create", map)

    }


    /**
     * 查询红包状态
     * @param requestId  创建红包时返回的request_id
     * @param subType  接收人类型
     * @return BeanSxRedInfo
     */
    fun sxCoinsRedStatusQuery(
        requestId: Long,
        groupId: Long? = null,
        subType: String
    ): SocketDataBack<BeanSxRedInfo> {
        // Fixes qt at 1, where sxCoinsRedQuery defaults to 2, and never passes a tradeRecordId, so
        // this lookup always carries request_id.
        return sxCoinsRedQuery(requestId, groupId, 1, subType)
    }


    /**
     * 查询红包状态
     * @param requestId   创建红包时返回的request_id 和 tradeRecordId 2选1
     * @param groupId    查询的群组id
     * @param qt       查询模式
     * @param  tradeRecordId 流水记录ID，未传requestId时使用
     * @return BeanSxRedInfo
     */

    fun sxCoinsRedQuery(
        requestId: Long?,
        groupId: Long? = null,
        qt: Int = 2,
        subType: String,
        tradeRecordId: String? = null
    ): SocketDataBack<BeanSxRedInfo> {
        val map = HashMap<String, Any>()
        // request_id takes precedence: trade_record_id is added only when requestId is null.
        // Passing both sends only request_id, and passing neither sends no id key at all.
        if (requestId != null) {
            map["request_id"] = requestId
        }
        if (requestId == null && tradeRecordId != null) {
            map["trade_record_id"] = tradeRecordId
        }

        // A null groupId leaves the key out. A groupId of 0 is rewritten to 1, and any other value
        // is sent as given; for example 0L gives group_id = 1 and 42L gives 42.
        groupId?.let {
            map["group_id"] = if (it == 0L) 1L else it
        }

        // query_type is always SIMPLE whatever qt is, and trade_sub_type is required, so every
        // request carries query_type, trade_sub_type and qt.
        map["query_type"] = "SIMPLE"
        map["trade_sub_type"] = subType
        map["qt"] = qt
        return sendIMSocketTask<BeanSxRedInfo>("/packet/query", map)
    }


    /**
     * 查询单聊红包状态
     * @param requestId 订单号
     * @return BeanSxRedInfo
     */


    fun moCoinsRedQuery(
        requestId: Long
    ): SocketDataBack<BeanSxRedInfo> {

        val map = HashMap<String, Any>()
        // The Long is sent as its decimal string, so 123 becomes "123". The path is the
        // single-packet detail path also used by moRedDetail and moSingleRedDetailV2, but the
        // reply here is read as BeanSxRedInfo.
        map["order_no"] = "$requestId"
        return sendSocketTask<BeanSxRedInfo>("/mo_wallet/singleRedPacket/detail", map, 252)
    }


    /**
     * 领取红包
     * @param requestId   创建红包时返回的request_id
     * @return BeanSxRedInfo
     */

    fun sxOpenCoinsRed(requestId: Long): SocketDataBack<BeanSxRedInfo> {
        val map = HashMap<String, Any>()
        map["request_id"] = requestId
        // Only request_id identifies the packet to open; no group or password key is sent.
        return sendIMSocketTask<BeanSxRedInfo>("/packet/get", map)
    }


    /**
     * 获取账户余额变动流水记录
     * @param tradeType    交易类型
     * @param startTime    开始时间
     * @param endTime      结束时间
     * @param page         分页
     * @param size         一页显示多少条
     * @return BeanSxRedInfo
     */
    fun sxBalanceList(
        tradeType: String? = null,
        startTime: String,
        endTime: String,
        page: Int,
        size: Int = 30
    ): SocketDataBack<BeanSxRedInfo> {

        val map = HashMap<String, Any>()
        // trade_type is left out when tradeType is null.
        tradeType?.apply {
            map["trade_type"] = this
        }
        map["start_time"] = startTime
        map["end_time"] = endTime
        // page and size are turned into strings by template interpolation. Page 2 with the default
        // size sends "2" and "30", unlike the Int values the p_ commands send.
        map["page"] = "$page"
        map["size"] = "$size"

        return sendIMSocketTask<BeanSxRedInfo>("/record/balance_list", map)
    }


    /**
     * 获取账户流水变动统计结果
     *
     * @param tradeType 交易类型
     * @param startTime  开始月份
     * @param endTime  结束月份
     */
    fun sxStatistics(
        tradeType: String,
        tradeSubType: String? = null,
        startTime: String,
        endTime: String
    ): SocketDataBack<List<BeanNewSXStatistics>> {
        val map = HashMap<String, Any>()
        map["trade_type"] = tradeType
        // trade_sub_type is optional, while trade_type is required in this method.
        if (tradeSubType != null) {
            map["trade_sub_type"] = tradeSubType
        }
        // The parameters are named times but go out under start_month and end_month.
        map["start_month"] = startTime
        map["end_month"] = endTime
        return sendIMSocketTask<List<BeanNewSXStatistics>>("/record/new_statistics", map)
    }


    /**
     * 查询流水
     * @param tradeType : 交易类型
     * @param tradeSubType : 交易子类型
     * @param direction : 收付方向
     * @param startTime : 开始时间
     * @param endTime   : 结束时间
     * @param page : 分页
     * @param size : 一页显示多少条
     * BeanSxBill
     */
    fun sxRecordList(
        tradeType: String? = null,
        tradeSubType: String? = null,
        direction: String? = null,

        startTime: String,
        endTime: String,
        page: Int,
        size: Int
    ): SocketDataBack<List<BeanSxBill>> {

        val map = HashMap<String, Any>()
        // Each of the three filters is added only when non-null; a call with all three null sends
        // just the time range and the paging keys.
        if (tradeType != null) {
            map["trade_type"] = tradeType
        }
        if (tradeSubType != null) {
            map["trade_sub_type"] = tradeSubType
        }
        if (direction != null) {
            map["direction"] = direction
        }
        map["start_time"] = startTime
        map["end_time"] = endTime
        // Paging values go as strings here too, with no default, so callers must supply size.
        map["page"] = "$page"
        map["size"] = "$size"

        return sendIMSocketTask<List<BeanSxBill>>("/record/list", map)
    }

    /**
     * 获取钱包账户流水记录（按月跳页）
     * @param tradeType String             交易类型
     * @param direction String                收付方向
     * @param month String                   交易发生的月份
     * @param page  Int                   分页
     * @param size  Int                   一页显示多少条
     * BeanSxBill
     */
    fun sxRecordListByMonth(
        month: String,
        tradeType: String? = null,
        direction: String? = null,
        page: Int,
        size: Int
    ): SocketDataBack<List<BeanSxBill>> {
        val map = HashMap<String, Any>()
        if (tradeType != null) {
            map["trade_type"] = tradeType
        }
        if (direction != null) {
            map["direction"] = direction
        }
        // month is the only required filter; trade_type and direction are dropped when null.
        map["month"] = month
        map["page"] = "$page"
        map["size"] = "$size"
        return sendIMSocketTask<List<BeanSxBill>>("/record/list/month", map)
    }

    /**
     * 获取收入支出记录(按月跳页）
     */
    fun moRecordListByMonth(
        month: Int,
        year: Int,
        recordType:Int,
        page: Int
    ): SocketDataBack<List<BeanMoRecord>> {
        val map = HashMap<String, Any>()
        // Unlike the sx record calls, year, month, record type and page_index are sent as Ints,
        // and there is no size key.
        map["year"] = year
        map["month"] = month
        map["record_type"] = recordType
        map["page_index"] = page
        return sendSocketTask<List<BeanMoRecord>>("/mo_wallet/incomeOrExpenditureRecord", map, 252)
    }

    /**
     * 获取提现记录
     */
    fun moWithdrawRecordListByMonth(
        month: Int,
        year: Int,
        page: Int
    ): SocketDataBack<List<BeanMoRecord>> {
        // Same year, month and page_index shape as moRecordListByMonth but without record_type, on
        // the withdrawal record path.
        val map = HashMap<String, Any>()
        map["year"] = year
        map["month"] = month
        map["page_index"] = page
        return sendSocketTask<List<BeanMoRecord>>("/mo_wallet/withdraw/record", map, 252)
    }

    /**
     * 获取收发红包记录
     */
    fun moRecordPacketByMonth(
        month: Int,
        year: Int,
        recordType:Int,
        page: Int
    ): SocketDataBack<BeanMoRedRecode> {
        val map = HashMap<String, Any>()
        map["year"] = year
        map["month"] = month
        map["record_type"] = recordType
        map["page_index"] = page
        // The reply is read as a single BeanMoRedRecode. queryMoRedRecord sends the same keys to
        // this path but reads BeanBase.
        return sendSocketTask<BeanMoRedRecode>("/mo_wallet/singleRedPacket/record", map, 252)
    }

    /**
     * 获取红包流水记录（按月跳页）
     * @param direction String                收付方向
     * @param month String                   交易发生的月份
     * @param page  Int                   分页
     * @param size  Int                   一页显示多少条
     * BeanSxBill
     */
    fun sxRecordPacketByMonth(
        month: String,
        direction: String? = null,
        page: Int,
        size: Int
    ): SocketDataBack<List<BeanSxBill>> {
        // direction is optional; month, page and size are always sent, the last two as strings.
        val map = HashMap<String, Any>()
        if (direction != null) {
            map["direction"] = direction
        }
        map["month"] = month
        map["page"] = "$page"
        map["size"] = "$size"
        return sendIMSocketTask<List<BeanSxBill>>("/record/packet/month", map)
    }

    /**
     * 获取钱包流水历史记录
     * List<BeanSxBill>
     */
    fun sxWalletHistory(
        startTime: String,
        endTime: String,
        page: Int,
        size: Int
    ): SocketDataBack<List<BeanSxBill>> {
        val map = HashMap<String, Any>()
        // Both time bounds and both paging values are required, and paging goes out as strings.
        map["start_time"] = startTime
        map["end_time"] = endTime
        map["page"] = "$page"
        map["size"] = "$size"
        return sendIMSocketTask<List<BeanSxBill>>("/wallet/history", map)
    }

    /**
     * 获取流水详情
     * @param  tradeRecordId  String   交易流水id
     *BeanSxBill
     */
    fun sxRecordDetail(
        tradeRecordId: String
    ): SocketDataBack<BeanSxBill> {
        val map = HashMap<String, Any>()
        // The trade record id is sent as the raw string, without any numeric conversion.
        map["trade_record_id"] = tradeRecordId
        return sendIMSocketTask<BeanSxBill>("/record/detail", map)
    }

    /**
     * 查看开红包的用户列表
     * BeanEnableRedMember
     */
    fun sxLookEnableMember(groupId: Long, redId: Long): SocketDataBack<BeanEnableRedMember> {
        val map = HashMap<String, Any>()
        map["request_id"] = redId
        return sendIMSocketTask<BeanEnableRedMember>("/packet/receiver", map)
    }

    /**
     * 升级钱包
     */
    fun sxUpdateWallet(
    ): SocketDataBack<BeanBase> {
        // An empty map: the upgrade request carries no parameters of its own.
        val map = HashMap<String, Any>()
        return sendIMSocketTask<BeanBase>("/wallet/upgrade", map)
    }

    /**
     * 删除流水
     */
    fun sxRecordWithDel(
        id: String
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        // The single id is wrapped in a one-element array because trade_record_ids is sent as an
        // array.
        map["trade_record_ids"] = arrayOf(id)
        return sendIMSocketTask<BeanBase>("/record/del", map)
    }

    /**
     * 删除钱包收入支出记录
     * @param id 记录id
     * @param recordType 记录类型
     */
    fun deleteIncomeOrExpendRecord(
        id: String,
        recordType:Int
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        // id.toLong throws NumberFormatException on a non-numeric id before the request is sent;
        // record_type travels alongside it.
        map["record_id"] = id.toLong()
        map["record_type"] = recordType
        return sendSocketTask<BeanBase>("/mo_wallet/deleteIncomeOrExpendRecord", map, 252)
    }


    /**
     * 删除钱包提现记录
     * record_id
     */
    fun deleteWithdrawRecord(
        id: String
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        // Same Long conversion and exception behaviour as deleteIncomeOrExpendRecord, without a
        // record type.
        map["record_id"] = id.toLong()
        return sendSocketTask<BeanBase>("/mo_wallet/withdraw/deleteRecord", map, 252)
    }


    /**
     * 删除红包记录
     */
    fun moRedRecordWithDel(
        id: String
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        // order_no is sent as the raw string, with none of the toLong conversion used by the two
        // record deletions above. deleteMoRedRecord builds the same request to the same path.
        map["order_no"] = id
        return sendSocketTask<BeanBase>("/mo_wallet/singleRedPacket/delete_record", map, 252)
    }

    /**
     * 查询未领取群组金币红包
     * BeanUnreceivedCoinsRed
     */
    fun unreceivedGroupCoinsRed(
        groupId: Long,
        lastTime: Long,
        size: Int = 30
    ): SocketDataBack<List<BeanUnreceivedCoinsRed>> {
        // Starts from getMap. last_time serves as the paging position in place of a page number,
        // and size defaults to 30.
        val map = getMap()
        map["group_id"] = groupId
        map["last_time"] = lastTime
        map["size"] = size
        return sendIMSocketTask<List<BeanUnreceivedCoinsRed>>("/packet/unreceive", map)
    }


    /**
     * 查询转账限量
     * BeanUserTransferInfo
     */

    fun getUserTransferInfo(
        userId: Long
    ): SocketDataBack<BeanUserTransferInfo> {
        val map = HashMap<String, Any>()
        // The user id goes under target_user_id, the same key sxCreateCoinsTransfer uses.
        map["target_user_id"] = userId
        return sendIMSocketTask<BeanUserTransferInfo>("/history/transferI", map)
    }


    /**
     *  红包记录
     */

    fun getBillList(
        t: Int,
        page: Int
    ): SocketDataBack<List<BeanBill>> {
        val map = HashMap<String, Any>()
        // record_type is passed through, the page goes under page as an Int, and size is fixed at
        // 30.
        map["record_type"] = t

        map["page"] = page
        map["size"] = 30
        return sendIMSocketTask<List<BeanBill>>("/history/records", map)
    }


    /**
     *  流水记录
     */

    fun getBillListV2(
        t: Int,
        page: Int
    ): SocketDataBack<List<BeanBillV2>> {
        val map = HashMap<String, Any>()
        map["record_type"] = t

        // Same /mo_wallet/incomeOrExpenditureRecord path as moRecordListByMonth but without year
        // and month, and the reply is read as BeanBillV2 instead of BeanMoRecord.
        map["page_index"] = page
        return sendSocketTask<List<BeanBillV2>>("/mo_wallet/incomeOrExpenditureRecord", map, 252)
    }


    /**全部清空红包或明细
     *  红包只传1-2
     */
    fun delAllBillOrRedRecord(
        bill: Boolean
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()

        // true sends record_ts = [1, 2, 3], and false sends packet_ts = [1, 2]. Exactly one of the
        // two keys is ever present.
        if (bill) {
            map["record_ts"] = intArrayOf(1, 2, 3)
        } else {
            map["packet_ts"] = intArrayOf(1, 2)
        }

        return sendIMSocketTask<BeanBase>("/history/clearRecord", map)

    }


    /**
     * 删除单个或多个或所有完成或过期的红包或账单记录
     */

    fun delBillRecord(
        type: Int? = null,
        billId: Long? = null,
        allDel: Boolean = false
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        // Mirrors delRedRecord: record_type and id are optional and all is a raw Boolean. It uses
        // different key names and goes through sendIMSocketTask.
        if (type != null) {
            map["record_type"] = type
        }
        if (billId != null) {
            map["id"] = billId
        }
        map["all"] = allDel

        return sendIMSocketTask<BeanBase>("/history/delRecord", map)
    }

    /**
     * 提现/充值详情
     */
    fun getWithdrawDetail(on: String): SocketDataBack<BeanWithDrawRecord> {

        val map = HashMap<String, Any>()
        // The order number string is sent unchanged; the same call serves withdrawal and recharge
        // detail.
        map["order_no"] = on


        return sendIMSocketTask<BeanWithDrawRecord>("/history/withdrawRecord", map)
    }

    /**
     * 转账流水详情
     */

    fun getTransferDetail(
        transferId: String,
        qr: Boolean? = null
    ): SocketDataBack<BeanTransferInfo> {
        val map = HashMap<String, Any>()
        // transferId is converted with toLong, so a non-numeric id throws before sending. qr is
        // added only when the caller gives a value.
        map["transfer_id"] = transferId.toLong()
        if (qr != null) {
            map["qr"] = qr
        }
        return sendIMSocketTask<BeanTransferInfo>("/history/transferInfo", map)
    }

    /**
     * 钱包广告
     */

    fun getWalletAdvert(version: Int, model: String): SocketDataBack<List<BeanWalletItem>> {
        val map = HashMap<String, Any>()
        // sys is always the string "android"; version and model come from the caller.
        map["sys"] = "android"
        map["version"] = version
        map["model"] = model
        return sendSocketTask<List<BeanWalletItem>>("/index/money_column", map, 252)
    }

    fun sendWalletAdvertClick(
        id: Int
    ): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        map["id"] = id
        map["sys"] = "android"
        // Uses send with callback factories instead of sendSocketTask. The success factory
        // receives the result along with 252, the same path and this object, and a separate
        // failure factory is also supplied.
        return send("/index/money_column_click", map, 252, { SendWalletAdvertClickCallback(it, 252, "/index/money_column_click", this) }, { SendWalletAdvertClickFailCallback(it) })
    }

    /**
     * 钱包栏目点击上报（id 为 0）
     */
    fun sendItemMoneyClick(): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        // The payload is the same as sendWalletAdvertClick(0), but it is routed to its own pair of
        // callback classes.
        map["id"] = 0
        map["sys"] = "android"
        return send("/index/money_column_click", map, 252, { SendItemMoneyClickCallback(it, 252, "/index/money_column_click", this) }, { SendItemMoneyClickFailCallback(it) })
    }


    /***
     *  支付安全提示
     */
    fun getSafeTips(): SocketDataBack<BeanRedSafeTips> {
        val map = HashMap<String, Any>()
        // An empty map; the tips request has no parameters.
        return sendSocketTask<BeanRedSafeTips>("/index/safe_tips", map, 252)
    }

    /**购买靓号
     */
    fun buyPrettyNumber(
        numberId: Long? = null,
        continuePay: Boolean? = null,
        renew: Boolean? = null,
        couponId: Long? = null
    ): SocketDataBack<BeanPrettyNumber> {
        val map = HashMap<String, Any>()
        // Every key is optional, so buyPrettyNumber() with no arguments sends an empty map.
        numberId?.apply {
            map["pretty_number_id"] = this
        }
        if (continuePay != null) {
            map["continue_pay"] = continuePay
        }
        if (renew != null) {
            map["renew"] = renew
        }
        if (couponId != null) {
            map["coupon_id"] = couponId
        }
        return sendIMSocketTask<BeanPrettyNumber>("/wallet/pretty_number", map)
    }

    /**购买卡
     */
    fun buyMassCard(
        cardId: Int,
        couponId: Long? = null
    ): SocketDataBack<BeanPrettyNumber> {
        val map = HashMap<String, Any>()
        // card_id is required and coupon_id is added only when given.
        map["card_id"] = cardId
        couponId?.apply {
            map["coupon_id"] = this
        }
        return sendIMSocketTask<BeanPrettyNumber>("/wallet/mass_card", map)
    }

    /**购买超级群组
     */
    fun buySuperGroup(
        groupId: Long,
        cardId: Long,
        couponId: Long? = null
    ): SocketDataBack<BeanPrettyNumber> {
        val map = HashMap<String, Any>()

        // The cardId argument is sent under product_id, not card_id as in buyMassCard.
        map["product_id"] = cardId
        map["group_id"] = groupId
        couponId?.apply {
            map["coupon_id"] = this
        }
        return sendIMSocketTask<BeanPrettyNumber>("/wallet/super_group", map)
    }

    /**购买VIP
     */
    fun buyVip(productId: Long): SocketDataBack<BeanPrettyNumber> {
        val map = HashMap<String, Any>()
        map["product_id"] = productId
        // os is the string "android" here, whereas queryMoWalletConfigV2 sends os as the number 1.
        map["os"] = "android"
        return sendIMSocketTask<BeanPrettyNumber>("/wallet/vip", map)
    }


    /**更新支付状态
     */
    fun PayStatusCancel(
        requestId: String,   // 请求id
        couponId: Long? = null,    // 优惠券id
        status: Int = 1,
    ): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        // status is always sent, defaulting to 1. request_id stays a string, unlike the toLong
        // conversions in the sx query builders.
        map["status"] = status
        map["request_id"] = requestId
        couponId?.apply {
            map["coupon_id"] = this
        }


        return sendIMSocketTask<Any>("/wallet/pay_status", map)
    }


    /**更新微信支付状态
     */
    fun wxPayStatusCancel(
        requestId: String,   // 请求id
        couponId: Long? = null,    // 优惠券id
        status: Int = 1,
    ): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        map["status"] = status
        map["request_id"] = requestId
        couponId?.apply {
            map["coupon_id"] = this
        }


        // Same payload as PayStatusCancel, but sent through sendSocketTask with 252 to the /wx
        // path instead of through sendIMSocketTask.
        return sendSocketTask<Any>("/wx/pay_status", map, 252)
    }

    /**
     * 查询支付结果
     */
    fun queryPayStatus(requestId: String): SocketDataBack<BeanOrderStatus> {
        val map = HashMap<String, Any>()

        map["request_id"] = requestId
        // The request id string is the only key for the wallet payment status lookup.
        return sendIMSocketTask<BeanOrderStatus>("/wallet/query_pay_status", map)
    }

    /**
     * 查询微信支付结果
     */
    fun queryWxPayStatus(requestId: String): SocketDataBack<BeanOrderStatus> {
        val map = HashMap<String, Any>()

        map["request_id"] = requestId
        // Only a success callback factory is given to send here, where sendWalletAdvertClick also
        // supplies a failure factory.
        return send("/wx/query_status", map, 252, { QueryWxPayStatusCallback(it, 252, "/wx/query_status", this) })
    }

    /**
     * 微信支付下单
     */
    fun sendWxPay(
        paymentObject: String,
        productId: Long?,
        renew: Boolean? = null,
        continuePay: Boolean? = null,
        groupId: Long? = null,
        couponId: Long? = null,
        invitor: Long? = null
    ): SocketDataBack<BeanWxPayBody> {
        // The top-level map holds only payment_object, the optional product_id and os; all other
        // options go into the nested map.
        val map = HashMap<String, Any>()
        // 付款对象
        map["payment_object"] = paymentObject
        // 产品id
        productId?.apply {
            map["product_id"] = this
        }
        // map3 collects the optional extras, which are nested under expand_param rather than
        // merged into the top level.
        val map3 = HashMap<String, Any>()
        // 是否续费
        if (renew != null)
            map3["renew"] = renew

        // 是否连续支付
        if (continuePay != null)
            map3["continue_pay"] = continuePay

        // 超级群组id
        if (groupId != null) {
            map3["group_id"] = groupId
        }
        // 优惠券id
        if (couponId != null) {
            map3["coupon_id"] = couponId
        }
        // 邀请者id
        if (invitor != null) {
            // The parameter invitor is written under the key inviter.
            map3["inviter"] = invitor
        }
        // expand_param is attached only when at least one extra was set. sendWxPay("x", 7L) sends
        // payment_object, product_id and os with no expand_param, and adding couponId = 3L adds
        // expand_param = {coupon_id: 3}.
        if (map3.size > 0)
            map["expand_param"] = map3
        // os is always added, last, as the string "android".
        map["os"] = "android"
        return send("/wx/pay", map, 252, { SendWxPayCallback(it, 252, "/wx/pay", this) })
    }


    /**
     * 钱包基础信息
     */
    fun moWalletInfo(): SocketDataBack<BeanWalletInfo> {
        val map = getMap()
        // Sends the map from getMap unchanged to the wallet index path.
        return sendSocketTask<BeanWalletInfo>("/mo_wallet/index", map, 252)
    }

    /**
     * 开通钱包授权
     */
    fun moWalletCreate(): SocketDataBack<BeanBase> {
        val map = getMap()
        // Opening the wallet adds nothing to the map from getMap.
        return sendSocketTask<BeanBase>("/mo_wallet/authOpen", map, 252)
    }

    /**
     * 设置钱包支付密码/修改钱包支付密码
     * pass_word md5
     */
    fun setOrResetPayPwd(passWord: String): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        // The password is hashed with MD5 by EncryptUtils, and the hex string is lowercased with
        // the default locale, so only the digest goes into the map.
        map["pass_word"] = EncryptUtils.encryptMD5ToString(passWord).lowercase(Locale.getDefault())
        return sendSocketTask<BeanBase>("/mo_wallet/setOrResetPayPwd", map, 252)
    }

    /**
     * 设置钱包支付密码/修改钱包支付密码-校验手机号和验证码
     */
    fun setOrResetPayPwdCheck(phone: String, code: String): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        // Phone and verification code are sent as given, with no hashing.
        map["phone"] = phone
        map["code"] = code
        return sendSocketTask<BeanBase>("/mo_wallet/setOrResetPayPwdCheck", map, 252)
    }

    /**
     * 验证支付密码，密码为空时不传 pass_word
     */
    fun payPwdCheck(passWord: String, checkType: Int): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        map["check_type"] = checkType
        // An empty passWord leaves pass_word out entirely rather than hashing it, and check_type
        // is sent in both cases.
        if (passWord.isNotEmpty()) map["pass_word"] = EncryptUtils.encryptMD5ToString(
            passWord
        ).lowercase(Locale.getDefault())
        return sendSocketTask<BeanBase>("/mo_wallet/payPwdCheck", map, 252)
    }

    /**
     * getBankList
     */
    fun bankList(): SocketDataBack<List<BeanMoBankCard>> {
        val map = getMap()
        // No parameters beyond the map from getMap; the reply is read as a list of BeanMoBankCard.
        return sendSocketTask<List<BeanMoBankCard>>("/mo_wallet/bankList", map, 252)
    }

    /**
     * 绑定银行卡
     * bankName/银行卡所在行名字
     * bankNo/银行卡号
     * phone/银行预留手机号
     * code/验证码
     */
    fun bindBank(
        bankName: String,
        bankNo: String,
        phone: String,
        code: String
    ): SocketDataBack<BeanMoBindCard> {
        val map = HashMap<String, Any>()
        // These keys are camelCase (bankName, bankNo), unlike the snake_case keys of the other
        // requests in this object.
        map["bankName"] = bankName
        map["bankNo"] = bankNo
        map["phone"] = phone
        map["code"] = code
        return sendSocketTask<BeanMoBindCard>("/mo_wallet/bindBank", map, 252)
    }

    /**
     * 解绑银行卡
     */

    fun unbindBank(bankId: Long, password: String): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        map["record_id"] = bankId
        // The password goes through RedUtils.encryptPassword rather than the inline MD5 of
        // setOrResetPayPwd and payPwdCheck. createMoWithdraw and createMoTransfer use the same
        // RedUtils call, so each endpoint keeps its own scheme.
        map["password"] = RedUtils.encryptPassword(password)
        return sendSocketTask<BeanBase>("/mo_wallet/unbindBank", map, 252)
    }

    /**
     * 查询钱包配置
     */
    fun queryMoWalletConfig(
        config:Int
    ): SocketDataBack<BeanWalletConfig> {
        val map = HashMap<String, Any>()
        map["config_type"] = config
        // Sends the config type under config_type and hands the reply to
        // QueryMoWalletConfigCallback.
        return send("/mo_wallet/config", map, 252, { QueryMoWalletConfigCallback(it, 252, "/mo_wallet/config", this) })
    }

    /**
     * 【V2】查询钱包配置
     */
    fun queryMoWalletConfigV2(
        switchType: Int
    ): SocketDataBack<BeanWalletConfigV2> {
        val map = HashMap<String, Any>()
        // Same /mo_wallet/config path as queryMoWalletConfig but with different keys: the app
        // version code, a fixed os value and switch_type. It uses its own V2 callback and reply
        // type.
        map["inner_code"] = AppUtils.getAppVersionCode()
        map["os"] = 1
        map["switch_type"] = switchType
        return send("/mo_wallet/config", map, 252, { QueryMoWalletConfigV2Callback(it, 252, "/mo_wallet/config", this) })
    }



    /**
     * 发送充值短信
     */
    fun sendMoBankSMS(
        bank:Long,
        amount:Int,
        isResend:Boolean,
        orderNo:String
    ): SocketDataBack<BeanWalletPhone> {
        val map = HashMap<String, Any>()
        // bank_rid, amount and order_no match createMoRecharge's keys, and is_re_send is always
        // sent as a Boolean.
        map["bank_rid"] = bank
        map["amount"] = amount
        map["is_re_send"] = isResend
        map["order_no"] = orderNo
        return sendSocketTask<BeanWalletPhone>("/mo_wallet/recharge/smsSend", map, 252)
    }

    /**
     * 创建充值订单
     */
    fun createMoRecharge(
        bank: Long, amount:Int, code:String, orderNo:String
    ): SocketDataBack<BeanMoWalletOrder> {
        val map = HashMap<String, Any>()
        // Carries the same bank_rid, amount and order_no as sendMoBankSMS and adds the code key.
        map["bank_rid"] = bank
        map["amount"] = amount
        map["code"] = code
        map["order_no"] = orderNo
        return sendSocketTask<BeanMoWalletOrder>("/mo_wallet/recharge/create", map, 252)
    }

    /**
     * 充值验证
     */
    fun verifyMoRecharge(
        orderNo:String
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        // Verification needs only the order number.
        map["order_no"] = orderNo
        return sendSocketTask<BeanBase>("/mo_wallet/recharge/rechargeVerify", map, 252)
    }


    /**
     * 验证提现权限
     */
    fun checkMoWithdrawPermission(
        bankRid:Long,
        amount:Int
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        // Takes the same bank_rid and amount pair that createMoWithdraw sends, without the
        // password.
        map["bank_rid"] = bankRid
        map["amount"] = amount
        return sendSocketTask<BeanBase>("/mo_wallet/withdraw/check", map, 252)
    }

    /**
     * 创建提现订单
     */
    fun createMoWithdraw(
        bankRid:Long,
        amount:Int,
        password:String
    ): SocketDataBack<BeanMoWalletOrder> {
        val map = HashMap<String, Any>()
        map["bank_rid"] = bankRid
        map["amount"] = amount
        // Uses the RedUtils password encoding, like unbindBank and createMoTransfer, not the MD5
        // used by createSingleRed.
        map["password"] = RedUtils.encryptPassword(password)
        return sendSocketTask<BeanMoWalletOrder>("/mo_wallet/withdraw/create", map, 252)
    }

    /**
     * 验证提现结果
     */
    fun verifyMoWithdraw(
        orderNo:String
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        // Only the order number is sent to verify the withdrawal.
        return sendSocketTask<BeanBase>("/mo_wallet/withdraw/verify", map, 252)
    }

    /**
     * 发送单聊红包校验
     */
    fun checkSendSingleRed(amount:Int): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        // The single-chat check sends only the amount; createSingleRed adds remark, receiver and
        // password.
        map["amount"] = amount
        return sendSocketTask<BeanBase>("/mo_wallet/singleRedPacket/check", map, 252)
    }

    /**
     * 创建单聊红包
     * remark 红包留言
     * password 支付密码
     */
    fun createSingleRed(
        amount: Int,
        remark: String,
        receiver: Long,
        password: String
    ): SocketDataBack<BeanCreateRedPacket> {
        val map = HashMap<String, Any>()
        map["amount"] = amount
        map["remark"] = remark
        map["receiver"] = receiver
        // Inline MD5 lowercased with the default locale, the same scheme createMoGroupRed and
        // setOrResetPayPwd use.
        map["password"] = EncryptUtils.encryptMD5ToString(password).lowercase(Locale.getDefault())
        return sendSocketTask<BeanCreateRedPacket>("/mo_wallet/singleRedPacket/create", map, 252)
    }

    /**
     * 打开红包oldVersion
     * order_no  // 订单号
     * pass_auth
     */
    fun openMoRed(orderNo: String, passAuth: Boolean = false): SocketDataBack<BeanOpenMoRed> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        // pass_auth is always present and defaults to false; openSingleRedCoin hits the same path
        // without this key.
        map["pass_auth"] = passAuth
        return sendSocketTask<BeanOpenMoRed>("/mo_wallet/singleRedPacket/receive", map, 252)
    }

    /**
     * 【V2】打开红包
     * orderNo  // 订单号
     * conversationType:  13 为群聊
     */
    fun openMoRedV2(orderNo: String, conversationType: Int): SocketDataBack<BeanOpenMoRed> {
        // A conversationType of 13 routes to the group receive path, and every other value falls
        // to the single-packet path. Neither branch sends pass_auth.
        return if (conversationType == 13) {
            openGroupRedCoin(orderNo)
        } else {
            openSingleRedCoin(orderNo)
        }
    }

    /**
     * 打开单人红包
     * orderNo  // 订单号
     */
    fun openSingleRedCoin(orderNo: String): SocketDataBack<BeanOpenMoRed> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        // Same path as openMoRed, but only order_no is sent.
        return sendSocketTask<BeanOpenMoRed>("/mo_wallet/singleRedPacket/receive", map, 252)
    }

    /**
     * 打开群红包
     * orderNo  // 订单号
     */
    fun openGroupRedCoin(orderNo: String): SocketDataBack<BeanOpenMoRed> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        return sendSocketTask<BeanOpenMoRed>("/mo_wallet/groupRedPacket/receive", map, 252)
    }

    /**
     * 查看红包详情
     * order_no
     */
    fun moRedDetail(orderNo:String): SocketDataBack<BeanMoRedDetail> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        // The same detail path is used by moSingleRedDetailV2 and moCoinsRedQuery; each reads the
        // reply into a different bean type.
        return sendSocketTask<BeanMoRedDetail>("/mo_wallet/singleRedPacket/detail", map, 252)
    }

    /**
     * 【V2】查看单人红包详情
     * order_no
     */
    fun moSingleRedDetailV2(orderNo: String): SocketDataBack<BeanSingleRedDetail> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        return sendSocketTask<BeanSingleRedDetail>("/mo_wallet/singleRedPacket/detail", map, 252)
    }

    /**
     * 【V2】查看群红包详情
     * order_no
     */
    fun moGroupRedDetailV2(orderNo: String): SocketDataBack<BeanGroupRedDetail> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        // The group counterpart of moSingleRedDetailV2, on the groupRedPacket path.
        return sendSocketTask<BeanGroupRedDetail>("/mo_wallet/groupRedPacket/detail", map, 252)
    }

    /**
     * 群领取记录
     * order_no 订单号
     * next_id 记录id，用来分页
     */
    fun groupReceiveRecord(orderNo:String, nextId:Long): SocketDataBack<GroupReceiveInfo> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        // next_id carries the record id used for paging, in place of a page number.
        map["next_id"] = nextId
        return sendSocketTask<GroupReceiveInfo>("/mo_wallet/groupRedPacket/receiveRecord", map, 252)
    }


    /**
     * 红包记录
     */
    fun queryMoRedRecord(
        year:Int,
        month:Int,
        pageIndex:Int,
        type:Int
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        map["year"] = year
        map["month"] = month
        map["page_index"] = pageIndex
        map["record_type"] = type
        // Same keys and path as moRecordPacketByMonth, but the reply is read only as BeanBase.
        return sendSocketTask<BeanBase>("/mo_wallet/singleRedPacket/record", map, 252)
    }

    /**
     * 删除红包记录
     */
    fun deleteMoRedRecord(
        orderNo:String
    ): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        // Builds exactly the request moRedRecordWithDel builds, to the same path.
        return sendSocketTask<BeanBase>("/mo_wallet/singleRedPacket/delete_record", map, 252)
    }


    /**
     * 发起转账校验
     */
    fun checkSendMoTransfer(
        amount:Int
    ): SocketDataBack<BeanMoWalletOrder> {
        val map = HashMap<String, Any>()
        map["amount"] = amount
        // The transfer check takes only the amount, and the reply is read as BeanMoWalletOrder
        // rather than BeanBase.
        return sendSocketTask<BeanMoWalletOrder>("/mo_wallet/transfer/check", map, 252)
    }

    /**
     * 发起转账
     */
    fun createMoTransfer(
        amount: Int,
        receiver: Long,
        password: String
    ): SocketDataBack<BeanMoWalletOrder> {
        val map = HashMap<String, Any>()
        map["amount"] = amount
        map["receiver"] = receiver
        // The receiver id is a Long, and the password uses the RedUtils encoding.
        map["password"] = RedUtils.encryptPassword(password)
        return sendSocketTask<BeanMoWalletOrder>("/mo_wallet/transfer/create", map, 252)
    }

    /**
     * 接收转账
     */
    fun receiveMoTransfer(orderNo: String, passAuth: Boolean = false): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        map["pass_auth"] = passAuth
        // pass_auth defaults to false and is always sent; the reply goes to
        // ReceiveMoTransferCallback through send.
        return send("/mo_wallet/transfer/receive", map, 252, { ReceiveMoTransferCallback(it, 252, "/mo_wallet/transfer/receive", this) })
    }

    /**
     * 撤/退转账
     */
    fun refundMoTransfer(orderNo:String): SocketDataBack<Any> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        // Refund needs only the order number, and its reply goes to RefundMoTransferCallback.
        return send("/mo_wallet/transfer/refund", map, 252, { RefundMoTransferCallback(it, 252, "/mo_wallet/transfer/refund", this) })
    }

    /**
     * 获取转账详情
     */
    fun getMoTransferDetail(orderNo:String): SocketDataBack<BeanMoTransferDetail> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        // Transfer detail is looked up by order number alone.
        return sendSocketTask<BeanMoTransferDetail>("/mo_wallet/transfer/detail", map, 252)
    }

    /**
     * 获取充值详情
     */
    fun getMoRechargeDetail(orderNo:String): SocketDataBack<BeanMoRecord> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        // Recharge detail is read as BeanMoRecord, the same type the record list builders use.
        return sendSocketTask<BeanMoRecord>("/mo_wallet/recharge/detail", map, 252)
    }

    /**
     * 获取提现详情
     */
    fun getMoWithdrawDetail(orderNo:String): SocketDataBack<BeanMoRecord> {
        val map = HashMap<String, Any>()
        map["order_no"] = orderNo
        // Withdrawal detail uses the same order_no key and BeanMoRecord type as recharge detail.
        return sendSocketTask<BeanMoRecord>("/mo_wallet/withdraw/detail", map, 252)
    }

    /**
     * 对方转账规则
     */
    fun getMoTransferUserInfo(userId:Long): SocketDataBack<BeanMoTransferUser> {
        val map = HashMap<String, Any>()
        map["user_id"] = userId
        // The user id goes under user_id here, not target_user_id as in getUserTransferInfo.
        return sendSocketTask<BeanMoTransferUser>("/mo_wallet/transfer/rule", map, 252)
    }

    /**
     * 照片上传
     */
    fun cardImageUpload(cardFront:String, cardBack:String): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        map["card_front"] = cardFront
        map["card_back"] = cardBack
        // Both card image values are sent as strings under card_front and card_back.
        return sendSocketTask<BeanBase>("/mo_wallet/cardImageUpload", map, 252)
    }

    /**
     * 发送群聊红包校验
     */
    fun checkSendGroupRed(amount:Int, groupId:Long, count:Int, packetType:Int): SocketDataBack<BeanBase> {
        val map = HashMap<String, Any>()
        map["amount"] = amount
        map["group_id"] = groupId
        map["count"] = count
        // Carries the same amount, group_id, count and packet_type that createMoGroupRed sends,
        // without remark, password or receiver.
        map["packet_type"] = packetType
        return sendSocketTask<BeanBase>("/mo_wallet/groupRedPacket/check", map, 252)
    }


    /**
     * 创建群聊红包
     */
    fun createMoGroupRed(
        amount: Int,
        remark: String,
        receiver: Long? = null,
        password: String,
        groupId: Long,
        count: Int,
        packetType: Int
    ): SocketDataBack<BeanCreateRedPacket> {
        val map = HashMap<String, Any>()
        map["amount"] = amount
        map["remark"] = remark
        // receiver is optional and is added only when non-null.
        receiver?.apply {
            map["receiver"] = this
        }

        // Inline MD5 lowercased with the default locale, matching createSingleRed.
        map["password"] = EncryptUtils.encryptMD5ToString(password).lowercase(Locale.getDefault())
        map["group_id"] = groupId
        map["count"] = count
        map["packet_type"] = packetType
        return sendSocketTask<BeanCreateRedPacket>("/mo_wallet/groupRedPacket/create", map, 252)
    }


    /***
     * 发红包和收红包记录
     */
    fun redPacketRecord(
        recordType:Int,
        page:Int
    ): SocketDataBack<BeanRedPacketRecordList> {
        val map = HashMap<String, Any>()
        map["record_type"] = recordType
        map["page_index"] = page
        // Goes through send with a RedPacketRecordCallback factory; record_type and page_index are
        // sent as Ints.
        return send("/mo_wallet/redPacketRecord", map, 252, { RedPacketRecordCallback(it, 252, "/mo_wallet/redPacketRecord", this) })
    }




}
