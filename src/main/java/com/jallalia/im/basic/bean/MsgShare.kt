package com.jallalia.im.basic.bean

import com.jallalia.im.basic.enums.chat.IMShareType

/**
 * The body of a share: a web site (MUnion) or what another app shared (Share). mi the image, mt
 * the title, mc the text, web the page's address; st what is shared; an, ai, ap and ak the sharing
 * app's name, icon, package and key, sv its SDK version; ja the address that opens the app, da the
 * page to get it from; ct 1 opens the page, 2 the app (otherwise the user chooses); issp 1 when
 * the share came through the SDK (the app's check is skipped); unAppKey the site's key.
 */
class MsgShare(
    var mi: String? = null,
    var mt: String? = null,
    var mc: String? = null,
    var web: String? = null,
    var unAppKey: String? = null
) {
    var st: IMShareType? = null
    var an: String? = null
    var ai: String? = null
    var ap: String? = null
    var ak: String? = null
    var sv: String? = null
    var ja: String? = null
    var da: String? = null
    var ct: Int = 0
    var issp: Int? = null

    /** What another app shares: its icon, name, package and key (the rest set after). */
    constructor(mAppIcon: String?, mAppName: String?, mAppPackName: String?, mAppKey: String?) : this() {
        ai = mAppIcon
        an = mAppName
        ap = mAppPackName
        ak = mAppKey
    }

    /**
     * A web page's card as the app's own pages share it: its picture, title and text, the page at
     * url; nickname and image_url the sharer's name and picture, sourceName how it opens (as ct),
     * sourceId the page's key.
     */
    constructor(pic_url: String, title: String, describe: String, nickname: String, image_url: String,
                sourceName: Int, url: String, sourceId: String) : this(mi = pic_url, mt = title, mc = describe, web = url) {
        an = nickname
        ai = image_url
        ct = sourceName
        ak = sourceId
    }
}
