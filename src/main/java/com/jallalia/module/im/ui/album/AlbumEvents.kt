package com.jallalia.module.im.ui.album

import com.jallalia.im.basic.bean.BeanImg

/** The photos of list were deleted from the group album. */
class EventAlbumDel(val list: List<BeanImg>)

/** The group album changed: its list loads again. */
class EventAlbumRefresh(val refresh: Boolean)
