package com.jallalia.lib.upload.utils.file

import com.jallalia.lib.framework.queue.ITaskQ
import com.jallalia.lib.upload.UpEnum
import com.jallalia.lib.upload.UpLoadClient

/**
 * Queue task that uploads one file as name; the queue moves on a moment after the upload ends.
 */
class UpFileTask(
    private val type: UpEnum,
    private val path: String,
    private val name: String,
    internal val mCallBack: FileUpLoadUtils.OnUpCallBack?,
) : ITaskQ {
    override fun add() {
    }

    override fun runTask(end: () -> Unit) {
        UpLoadClient.with()
            .asUpEnum(type)
            .path(path)
            .name(name)
            .suss { notifyUploadSuccess(it) }
            .fail { notifyUploadFailure() }
            .end { endAfterDelay(end) }
            .start()
    }
}
