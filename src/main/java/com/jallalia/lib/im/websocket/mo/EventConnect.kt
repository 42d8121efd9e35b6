package com.jallalia.lib.im.websocket.mo

import com.jallalia.lib.oldsocket.enums.WSConnect

/**
 * The IM's connection as the user sees it: connecting, connected, or failed.
 */
class EventConnect(val status: WSConnect)
