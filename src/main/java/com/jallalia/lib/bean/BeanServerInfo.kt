/*
 * Gson fills these nested classes from the server info's snake_case keys. Every field has a
 * default, so a key missing from the JSON keeps an empty string, an empty list or false.
 */
package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * The tenant's server info from the entrance check: where its services are and what it offers.
 */
data class BeanServerInfo(
    @SerializedName("resource_config")
    var resourceConfig: ResourceConfig = ResourceConfig(),
    @SerializedName("features")
    var features: Features = Features(),
    @SerializedName("addresses")
    var addresses: Addresses = Addresses(),
    @SerializedName("base_info")
    var baseInfo: BaseInfo = BaseInfo(),
) {
    /**
     * Both values arrive as plain strings.
     */
    data class ResourceConfig(
        //对象存储类型
        @SerializedName("storage_provider")
        var storageProvider: String = "",
        //企业名称
        @SerializedName("company_name")
        var companyName: String = "",
    )

    data class Features(
        //是否支持万人群
        @SerializedName("is_support_10k")
        var isSupport10k: Boolean = false,
    )

    /**
     * Holds a list of short addresses as well as one single short address.
     */
    data class Addresses(
        @SerializedName("short_array_address")
        var shortArrayAddress: List<String> = listOf(),
        @SerializedName("short_addr")
        var shortAddr: String = "",
    )

    /**
     * Each service address in this class is kept as a single string.
     */
    data class BaseInfo(
        @SerializedName("offline")
        var offline: String = "",
        //旧IM websocket
        @SerializedName("socket")
        var socket: String = "",
        //长连接
        @SerializedName("long_service")
        var longService: String = "",
        //官网
        @SerializedName("home")
        var home: String = "",
    )
}
