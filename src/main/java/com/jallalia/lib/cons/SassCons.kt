/*
 * Holds the selected server ID and values tied to it, kept in memory and in the "saddr" SPUtils
 * store. The ID is loaded lazily and pushed to serviceIdLiveData through the main handler, since
 * LiveData.setValue must run on the main thread. Short-IP and OSS endpoint hosts use keys suffixed
 * with the current ID, so they follow it. bbCheck caches one phone's remote result.
 */
package com.jallalia.lib.cons

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.ThreadUtils
import com.jallalia.lib.bean.BeanSaasPermission
import com.jallalia.lib.extend.subscribeRes
import com.jallalia.lib.http.SassHttpApi
import com.jallalia.utlis.SPUtils
import com.tencent.mars.xlog.Mloger

object SassCons {
  private var mServiceId: String? = null

  private val _serviceIdLiveData = MutableLiveData<String>()
  val serviceIdLiveData: LiveData<String> = _serviceIdLiveData

  private var mServiceName = ""
  fun getMServiceName(): String {
      // A non-empty in-memory name wins; otherwise storage is read on every call, because the
      // result is not cached back.
      if (mServiceName.isNotEmpty()) return mServiceName
      return SPUtils.get("saddr", "serverName", "") ?: ""
    }

  fun setMServiceName(value: String) {
      mServiceName = value
      SPUtils.put("saddr", "serverName", value)
    }

  private var mShortIp = ""

  private var mOssEndPoint = ""

  val isInternational: Boolean
    get() = false

  private var mPhone = ""

  private var request = false
  private var bbCheck = false

  var serverId: String?
    @JvmName("serverId") get() = getServerId()
    @JvmName("serverId") set(value) = setServerId(value ?: "")

  fun getServerId(): String? {
    if (mServiceId.isNullOrEmpty()) {
      mServiceId = SPUtils.get("saddr", "serverId", "")
      // Observers get a post only when the loaded ID differs. An empty stored ID stays empty and
      // is reread on each call.
      if (mServiceId != serviceIdLiveData.value) {
        // 在主线程同步 LiveData
        ThreadUtils.getMainHandler().post { _serviceIdLiveData.setValue(mServiceId ?: "") }
      }
    }
    return mServiceId
  }

  /**
   * Updates memory and observers only, without persisting; a repeated ID is ignored.
   */
  fun setServerId(id: String) {
    if (mServiceId == id) return
    mServiceId = id
    ThreadUtils.getMainHandler().post { _serviceIdLiveData.setValue(id) }
  }

  /**
   * Unlike setServerId, this always writes to storage, and notifies observers only when the ID
   * changes.
   */
  fun saveServerId(id: String) {
    if (mServiceId != id) {
      ThreadUtils.getMainHandler().post { _serviceIdLiveData.setValue(id) }
    }
    mServiceId = id
    SPUtils.put("saddr", "serverId", id)
  }

  val shortIp: String get() {
    val sid = getServerId()
    if (sid.isNullOrEmpty()) return ""
    // Rereads storage on each access, e.g. ID "7" reads key "short_7".
    mShortIp = SPUtils.get("saddr", "short_" + sid, "") ?: ""
    return mShortIp
  }

  fun saveShortIp(shortAddress: String) {
    Mloger.d("saveShortIp:$shortAddress")
    // Only the host part of the URL is kept. Input without a host leaves both memory and storage
    // unchanged.
    val host = Uri.parse(shortAddress).host
    if (host.isNullOrEmpty()) return
    if (mShortIp == host) return
    mShortIp = host
    SPUtils.put("saddr", "short_" + getServerId(), mShortIp)
  }

  fun getOssEndPoint(): String {
    val sid = getServerId()
    if (sid.isNullOrEmpty()) return ""
    mOssEndPoint = SPUtils.get("saddr", "endPoint_" + sid, "") ?: ""
    return mOssEndPoint
  }

  fun saveOssEndPoint(endPoint: String) {
    Mloger.d("saveOssEndPoint:$endPoint")
    val host = Uri.parse(endPoint).host
    if (host.isNullOrEmpty()) return
    if (mOssEndPoint == host) return
    mOssEndPoint = host
    SPUtils.put("saddr", "endPoint_" + getServerId(), mOssEndPoint)
  }

  fun clearServiceId() {
    // An empty string has no host, so this call returns early; the later field assignment is what
    // clears the cached short IP.
    saveShortIp("")
    saveServerId("")
    mServiceId = ""
    mShortIp = ""
    setMServiceName("")
  }

  fun checkSassPermission(block: (BeanSaasPermission, String) -> Unit) {
    val serviceId = getServerId()
    // Only a null ID skips the callback. An empty ID still gets a default permission object and an
    // empty message.
    if (serviceId == null) return
    val permission = BeanSaasPermission()
    block(permission, "")
  }

  fun bbCheck(phone: String, block: (Boolean) -> Unit) {
    if (isInternational) {
      request = false
      bbCheck = false
      mPhone = ""
      block(false)
      return
    }
    if (mPhone != phone) {
      request = false
      bbCheck = false
      mPhone = ""
    }
    if (request) {
      block(bbCheck)
      return
    }
    if (phone.isEmpty()) {
      block(false)
      return
    }
    // The failure branch leaves request false, so a later call with the same phone queries again;
    // only success caches the flag.
    subscribeRes(SassHttpApi.getInstance().bbCheck(phone), { statusCode: Int, errMsg: String, errObj: Any ->
      Mloger.d("bbCheck fail statusCode:$statusCode  errMsg:$errMsg errObj:$errObj")
      block(false)
    }, {
      Mloger.d("bbCheck success $it")
      mPhone = phone
      request = true
      bbCheck = it.flag
      block(bbCheck)
    })
  }
}
