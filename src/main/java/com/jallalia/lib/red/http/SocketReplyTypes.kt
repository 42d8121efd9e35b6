package com.jallalia.lib.red.http

import com.google.gson.reflect.TypeToken
import com.jallalia.lib.bean.BeanBase
import com.jallalia.lib.red.bean.BeanOrderStatus
import com.jallalia.lib.red.bean.BeanRedPacketRecordList
import com.jallalia.lib.red.bean.BeanWalletConfig
import com.jallalia.lib.red.bean.BeanWalletConfigV2

/**
 * The answers the socket APIs' own reply handlers read: the Raw type from the decoded text of an op
 * 252 reply, the Json type from the reply's JSON.
 */
internal class MoWalletConfigRawType : TypeToken<BeanWalletConfig>()
internal class MoWalletConfigJsonType : TypeToken<BeanWalletConfig>()
internal class MoWalletConfigV2RawType : TypeToken<BeanWalletConfigV2>()
internal class MoWalletConfigV2JsonType : TypeToken<BeanWalletConfigV2>()
internal class QueryWxPayStatusRawType : TypeToken<BeanOrderStatus>()
internal class QueryWxPayStatusJsonType : TypeToken<BeanOrderStatus>()
internal class ReceiveMoTransferRawType : TypeToken<BeanBase>()
internal class ReceiveMoTransferJsonType : TypeToken<BeanBase>()
internal class RedPacketRecordRawType : TypeToken<BeanRedPacketRecordList>()
internal class RedPacketRecordJsonType : TypeToken<BeanRedPacketRecordList>()
