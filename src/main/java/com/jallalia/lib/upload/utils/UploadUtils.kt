package com.jallalia.lib.upload.utils

/**
 * Helpers for upload domains and the URLs of uploaded objects.
 */
object UploadUtils {

    /** Whether the domain is one of the Alipay host's. */
    fun isDomainAlipay(domain: String?): Boolean = domain?.contains("alipay") == true

    /** The URL of the object name under the domain. */
    fun getUpLoadFileUrl(domain: String?, name: String): String = "${domain?.trimEnd('/')}/${name.trimStart('/')}"
}
