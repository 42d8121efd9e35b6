package com.jallalia.im.basic.bean

/**
 * The body of a friend request message: who asks (name, icon, friendId), the greeting they wrote
 * (null for none) and the way they found the user.
 */
class BeanFriendApp(
    var name: String = "",
    var icon: String = "",
    var applyMsg: String? = null,
    var friendId: Long = 0,
    var way: String = ""
)
