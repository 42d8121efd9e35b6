package com.jallalia.lib.im.utils.offical

/**
 * The file-transfer account: the chat in which the user sends files to their own devices.
 */
object FileAccount {
    const val officalId = 10002L
}
