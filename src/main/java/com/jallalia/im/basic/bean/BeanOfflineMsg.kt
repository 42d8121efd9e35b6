package com.jallalia.im.basic.bean

/**
 * A page of offline messages (offlinemsg/pullSm, offlinemsg/gFirst). No caller reads a field of it.
 */
class BeanOfflineMsg
