package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.extend.MMain
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.presenter.XPresenter

/**
 * Reads the @-me list from the local database (IMManagerExt.getIMAtMessageExt()).
 */
class AtMsgPresent : XPresenter<AtMsgContract.View>() {

    /** The page of rows older than time (0: the first page). */
    fun getAtMsgThing(time: Long) {
        mLaunchJob(MMain) { fetchAtMsgThing(time, this@AtMsgPresent) }
    }

    /** Takes the message of dbId off the list. */
    fun deleteAtMsg(dbId: Long) {
        mLaunchJob(MMain) { com.jallalia.module.im.presenter.deleteAtMsg(dbId).await() }
    }
}
