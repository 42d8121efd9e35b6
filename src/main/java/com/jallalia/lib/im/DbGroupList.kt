/*
 * Invoking this object suspends and returns the group list held by IMGroupManager's groupManager.
 */
package com.jallalia.lib.im

import com.jallalia.im.basic.bean.IMBeanGroup

internal class DbGroupList(private val imGroupManager: IMGroupManager) {
    suspend operator fun invoke(): List<IMBeanGroup> {
        return imGroupManager.groupManager.getGroupList()
    }
}
