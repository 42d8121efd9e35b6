package com.jallalia.lib.scoket.task

import com.jallalia.lib.scoket.BeanResponse
import com.jallalia.lib.scoket.BeanResponse2

/**
 * One request over the long socket: requestMethod (the path, e.g. "/ad/mulAd") and getParam() go
 * out under cmdOp; the answer comes to onResp, or onNetNot/onNetTimeOut when there is none within
 * outTime milliseconds.
 */
interface ITaskWrapper {
    val requestMethod: String
    val outTime: Long
    val cmdOp: Int
    fun onNetNot()
    fun onNetTimeOut()
    fun getParam(): Any
    fun onResp(s: BeanResponse?)
    fun onResp2(s: BeanResponse2?)
}
