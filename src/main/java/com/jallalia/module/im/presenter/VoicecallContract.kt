package com.jallalia.module.im.presenter

import com.jallalia.im.basic.bean.BeanVoicecallBillItem
import com.jallalia.im.basic.bean.BeanVoicecallMenu
import com.jallalia.im.basic.bean.BeanVoicecallRecordItem

/**
 * 语音通话时长: the screen of the paid call minutes (menu, recharge, bills and call records).
 * The view must be an Activity: the recharge opens WeChat Pay on it.
 */
interface VoicecallContract {

    interface View {
        fun renderMenuList(menu: BeanVoicecallMenu)

        fun renderMenuListFail()

        fun orderSuccess()

        fun orderFail()

        /** One page of bills; an empty page is the end. */
        fun renderVoicecallBills(list: List<BeanVoicecallBillItem>)

        fun renderVoicecallBillsFail()

        /** One page of call records; an empty page is the end. */
        fun renderVoicecallRecords(list: List<BeanVoicecallRecordItem>)

        fun renderVoicecallRecordsFail()
    }
}
