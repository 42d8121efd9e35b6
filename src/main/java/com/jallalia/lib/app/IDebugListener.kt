package com.jallalia.lib.app

/**
 * Told of debug events by the Application; nothing is registered in release use.
 */
interface IDebugListener
