package com.jallalia.encryptalbum.bean

import com.jallalia.lib.api.circle.BeanMomentMedia

/** The moments media of one day: header carries the day (createTime, dateStr). */
class MomentGroupEntity(var header: BeanMomentMedia, var childs: MutableList<BeanMomentMedia>)
