/*
 * Lets presenter code delete an at-mention record by database id and returns the Int Deferred
 * produced by the at-message helper.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.im.dbsel.IMManagerExt
import kotlinx.coroutines.Deferred

internal suspend fun deleteAtMsg(dbId: Long): Deferred<Int> {
    return IMManagerExt.instance.getIMAtMessageExt().deleteAtMsgById(dbId)
}
