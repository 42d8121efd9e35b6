/*
 * Sorts Number ids so the group owner's id comes first. With a null group, 0 counts as the owner.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroup

class GroupOwnerComparator<T>(private val group:IMBeanGroup?) : Comparator<T?> {
    override fun compare(o1: T?, o2: T?): Int {

        return compareValues((o2 as Number).toLong() == (group?.owner ?: 0L), (o1 as Number).toLong() == (group?.owner ?: 0L))

    }
}
