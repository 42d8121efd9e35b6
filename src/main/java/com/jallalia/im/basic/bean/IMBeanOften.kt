package com.jallalia.im.basic.bean

/**
 * A saved often-used phrase (im_often).
 */
class IMBeanOften(
    var dbId: Long = 0,
    var remark: String = "",
    var createTime: Long = 0
)
