package com.jallalia.im.basic.bean

/**
 * The remark of one member inside one group (im_group_member); dbId is its row id.
 */
class IMBeanGroupMemberRemark(
    var dbId: Long = 0,
    var groupId: Long = 0,
    var contactId: Long = 0,
    var remark: String = ""
)
