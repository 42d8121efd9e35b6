package com.jallalia.lib.im.extend.basic_extend

import android.text.TextUtils
import com.jallalia.im.basic.bean.IMBeanFriend
import com.jallalia.im.basic.bean.IMBeanGroup
import com.jallalia.im.basic.bean.IMBeanGroupMember

/**
 * The name a friend is shown by: the user's remark for them, else their nickname, else their
 * account.
 */
fun IMBeanFriend.getFriendName(): String = if (!TextUtils.isEmpty(remark)) remark else getNickName()

/** The name a group member is shown by: their remark in the group, else their nickname, else their account. */
fun IMBeanGroupMember.getFriendName(): String =
    remark?.takeIf { it.isNotEmpty() } ?: nickname?.takeIf { it.isNotEmpty() } ?: account ?: ""

/**
 * The name a group is shown by.
 */
fun IMBeanGroup.getGroupName(): String = groupname

/** The same name, read as a property. */
val IMBeanGroup.groupName: String
    @JvmName("groupNameOfBean") get() = getGroupName()

/** The same, as the callers that pass the group write it. */
@JvmName("groupNameOf") fun getGroupName(group: IMBeanGroup): String = group.groupname

/** The same name as getFriendName(), read as a property. */
val IMBeanFriend.friendName: String
    @JvmName("friendNameOf") get() = getFriendName()
