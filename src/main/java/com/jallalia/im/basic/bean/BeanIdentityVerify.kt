package com.jallalia.im.basic.bean

/**
 * A real-name check: the identity card number and the name on it.
 */
class BeanIdentityVerify(
    var identity: String,
    var name: String
)
