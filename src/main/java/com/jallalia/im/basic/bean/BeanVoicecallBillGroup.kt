package com.jallalia.im.basic.bean

/**
 * One group of the call-minute lists: its header (the month) and its rows.
 */
class BeanVoicecallBillGroup<T>(
    var header: String,
    var children: MutableList<T> = mutableListOf()
)
