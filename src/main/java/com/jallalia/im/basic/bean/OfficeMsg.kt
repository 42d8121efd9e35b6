package com.jallalia.im.basic.bean

/**
 * A page of offlinemsg/newPullMsg or offlinemsg/pullgmsg. No caller reads a field of it.
 */
class OfficeMsg
