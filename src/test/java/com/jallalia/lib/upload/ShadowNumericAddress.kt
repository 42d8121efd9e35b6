package com.jallalia.lib.upload

import java.net.InetAddress
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Android's check whether a host is an IP address, as a device makes it: only an address literal
 * is one. Robolectric's own shadow resolves the name, so every host that resolves counts as an IP
 * and the Aliyun OSS SDK takes the storage's host name for an IP endpoint.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
class ShadowNumericAddress {
    companion object {
        @JvmStatic
        @Implementation
        fun parseNumericAddressNoThrow(address: String?): InetAddress? =
            if (address != null && (address.matches(Regex("[0-9.]+")) || address.contains(':'))) {
                runCatching { InetAddress.getByName(address) }.getOrNull()
            } else {
                null
            }
    }
}
