package com.jallalia.lib.red.bean

/**
 * A mo wallet red packet as /mo_wallet/singleRedPacket/detail answers it: the same answer as
 * BeanSingleRedDetail (moSingleRedDetailV2 reads the same path).
 */
typealias BeanMoRedDetail = BeanSingleRedDetail
