/*
 * Wraps one socket-task request and turns its results into success or failure callbacks. It holds
 * the request method, parameter, timeout and command code that ITaskWrapper exposes. Callbacks are
 * set through the chaining setters and run inside mLaunch, on mMain when isMain is true and
 * otherwise on mDefault. Both response handlers treat code 200 as success and code 10919 as a
 * forced logout.
 */
package com.jallalia.lib.http

import com.jallalia.lib.arouter.AroUtils
import com.jallalia.lib.cons.HttpCons
import com.jallalia.lib.framework.extend.mDefault
import com.jallalia.lib.framework.extend.mLaunch
import com.jallalia.lib.framework.extend.mMain
import com.jallalia.lib.scoket.BeanResponse
import com.jallalia.lib.scoket.BeanResponse2
import com.jallalia.lib.scoket.task.ITaskWrapper
import com.jallalia.lib.utlis.UserInfoUtils

class BaseTaskWrapper(
    override val requestMethod: String,
    val map: Any?=null,
    override val outTime: Long,
    override /*命令*/val cmdOp: Int,
    val isMain:Boolean
) : ITaskWrapper {

    /**
     * Receives the server's code, message and data. Network problems arrive as HttpCons.ERROR_CODE
     * with HttpCons.ERROR_NET and null data.
     */
    @JvmField
    var onFail: ((code: Int, msg: String?, data: Any?) -> Unit)? = null
    override fun onNetNot() {
      mLaunch(if (isMain) mMain else mDefault) {
          onFail?.invoke(HttpCons.ERROR_CODE,HttpCons.ERROR_NET,null)
      }
    }

    override fun onNetTimeOut() {
        mLaunch(if (isMain) mMain else mDefault) {
            onFail?.invoke(HttpCons.ERROR_CODE,HttpCons.ERROR_NET,null)
        }
    }

    /**
     * The !! throws a NullPointerException if the wrapper was built without a map, so callers that
     * reach getParam must pass one.
     */
    override fun getParam(): Any {
        return map!!
    }

    @JvmField
    var onSuss: ((Any?,msg: String?) -> Unit)? = null
    /**
     * Returns this so onSuss and onFail can be set in one chained expression.
     */
    fun setOnSuss(suss: ((data: Any?,msg: String?) -> Unit)): BaseTaskWrapper {
        onSuss = suss
        return this
    }
    fun setOnFail(fail: ((code: Int, msg: String?, data: Any?) -> Unit)): BaseTaskWrapper {
        onFail = fail
        return this
    }
    /**
     * Code 200 calls onSuss with data and msg. Code 10919 logs the user out and opens login
     * without calling either callback. Any other code calls onFail with the server values, and a
     * null response counts as a network error. An exception thrown inside onSuss is also caught
     * and reported through onFail.
     */
    override fun onResp(s: BeanResponse?) {
     mLaunch(if (isMain) mMain else mDefault) {
         try {
             if (s?.code == 200) {
                 onSuss?.invoke(s.data, s.msg)
             } else if (s?.code == 10919) {
                 UserInfoUtils.getInstance().outLogin()
                 AroUtils.goLoginActivity()
             } else if (s != null) {
                 onFail?.invoke(s.code,s.msg,s.data)
             } else {
                 onFail?.invoke(HttpCons.ERROR_CODE,HttpCons.ERROR_NET,null)
             }
         }catch (e:Exception){
             e.printStackTrace()
             onFail?.invoke(HttpCons.ERROR_CODE,HttpCons.ERROR_NET,null)
         }
     }
    }

    override fun onResp2(s: BeanResponse2?) {
        mLaunch(if (isMain) mMain else mDefault) {
            try {
                // msg is set to an empty string when null, so callbacks here never receive a null
                // message from a non-null response. Dispatch then follows the same rules as
                // onResp.
                if (s?.msg == null) {
                    s?.msg = ""
                }
                if (s?.code == 200) {
                    onSuss?.invoke(s.data, s.msg)
                } else if (s?.code == 10919) {
                    UserInfoUtils.getInstance().outLogin()
                    AroUtils.goLoginActivity()
                } else if (s != null) {
                    onFail?.invoke(s.code, s.msg, s.data)
                } else {
                    onFail?.invoke(HttpCons.ERROR_CODE, HttpCons.ERROR_NET, s?.data)
                }
            }catch (e:Exception){
                e.printStackTrace()
                onFail?.invoke(HttpCons.ERROR_CODE,HttpCons.ERROR_NET,null)
            }
        }
    }

}
