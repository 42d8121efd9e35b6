package com.jallalia.module.im.utils

import com.google.gson.reflect.TypeToken
import com.jallalia.im.basic.bean.BeanFavorite
import com.jallalia.lib.im.utils.JsonUtils
import com.jallalia.lib.utlis.UserInfoUtils
import com.jallalia.utlis.SPUtils

/**
 * The signed-in user's favourites as this device keeps them (newest first), beside the server's.
 */
object CollectUtils {

    private const val SP_NAME = "im_collect"

    /** Keeps the favourite the server stored (one with the same id is replaced). */
    @JvmStatic
    fun insert(favorite: BeanFavorite) {
        val list = getAll().filter { it.id != favorite.id }.toMutableList()
        list.add(0, favorite)
        SPUtils.put(SP_NAME, key(), JsonUtils.getJsonStr(list))
    }

    /** The kept favourites, newest first. */
    @JvmStatic
    fun getAll(): List<BeanFavorite> {
        val json = SPUtils.get(SP_NAME, key(), "")
        if (json.isEmpty()) return emptyList()
        return JsonUtils.defaultGson.fromJson(json, object : TypeToken<List<BeanFavorite>>() {}.type)
    }

    private fun key() = "favorites_${UserInfoUtils.getInstance().userId}"
}
