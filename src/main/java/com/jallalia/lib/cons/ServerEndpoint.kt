package com.jallalia.lib.cons

/**
 * The built-in entrance and SaaS lists and the cloud IP-list file. All of them, and the host table
 * in cons.BHttpCons, start from one setting: the system property chat.backend (default
 * http://127.0.0.1:18080, the backend stand-in's address).
 */
object ServerEndpoint {
    private val defaultUrl = System.getProperty("chat.backend", "http://127.0.0.1:18080")!!.trimEnd('/')

    val DEFAULT_IP_LIST_URL = "$defaultUrl/cloud/ip_list"

    // Mutable: HttpCons puts the default URL back at the front when a cloud list drops it.
    private val entranceServices = mutableListOf(defaultUrl)
    private val sassServices = mutableListOf(defaultUrl)

    fun getEntranceServices(): MutableList<String> = entranceServices

    fun getSassServices(): MutableList<String> = sassServices

    /**
     * Serves both the entrance and the SaaS interfaces.
     */
    fun getDefaultUrl(): String = defaultUrl
}
