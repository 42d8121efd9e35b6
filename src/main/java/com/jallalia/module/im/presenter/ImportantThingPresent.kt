/*
 * Builds the starred list on a background dispatcher: each starred row's msgDbId is looked up in
 * the local message store, made a display message and wrapped in BeanImportant; rows whose message
 * is gone are dropped.
 */
package com.jallalia.module.im.presenter

import com.jallalia.lib.framework.extend.MDefault
import com.jallalia.lib.framework.extend.mLaunchJob
import com.jallalia.lib.framework.presenter.XPresenter
import com.jallalia.lib.im.dbsel.IMManagerExt
import com.jallalia.module.im.bean.BeanImportant
import com.jallalia.module.im.model.MessageFactory
import com.jallalia.module.im.utils.ImportantThingUtil

/**
 * Reads the starred messages from the local database; the view switches to the main thread itself.
 */
class ImportantThingPresent : XPresenter<ImportantThingContract.View>() {

    fun getImportantThing() {
        mLaunchJob(MDefault) {
            val messages = IMManagerExt.getInstance().messageManager
            val list = ImportantThingUtil.getImportantThings().mapNotNull { row ->
                messages.getMessage(row.msgDbId)?.let { MessageFactory.getMessage(it) }?.let { BeanImportant(it) }
            }.toMutableList()
            // An empty list, even when every starred message is gone, calls renderLaterFail.
            if (list.isEmpty()) mView?.renderLaterFail() else mView?.renderLaterList(list)
        }
    }
}
