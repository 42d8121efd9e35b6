package com.jallalia.lib.imageload.pro

/** How far a download is: the bytes read of contentLength, and whether it is done. */
class ProgressInfo(var currentbytes: Long = 0, var contentLength: Long = 0, var isFinish: Boolean = false)
