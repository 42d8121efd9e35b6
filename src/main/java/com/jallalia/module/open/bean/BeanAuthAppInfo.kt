package com.jallalia.module.open.bean

/** An open-platform app: its icon, name, Android package and the version (cv) of this info. */
class BeanAuthAppInfo(
    var icon: String? = null,
    var appName: String? = null,
    var android: Android = Android(),
    var cv: Int? = null
) {
    class Android(var packetName: String? = null)
}

/** The server's time (ts) for the app info request, and the app info's current version (cv). */
class BeanAuthTs(var ts: String = "", var cv: String = "")

/** An authorization: its code and the state the page passed. */
class BeanAuthCode(var code: String? = null, var state: String? = null)
