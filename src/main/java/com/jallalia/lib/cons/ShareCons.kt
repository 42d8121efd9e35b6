package com.jallalia.lib.cons

import com.jallalia.lib.utlis.UserInfoUtils

/**
 * The invitation pages that shares link to.
 */
object ShareCons {

    /**
     * The web portal's share page with params (st the share kind, e.g. 405 a friend invitation)
     * and the sharing user's id.
     */
    @JvmStatic
    fun getShareUrl(params: HashMap<String, Int>): String {
        val query = params.entries.joinToString("&") { "${it.key}=${it.value}" }
        return "${HttpCons.webAddr}/share?$query&uid=${UserInfoUtils.getInstance().userId}"
    }
}
