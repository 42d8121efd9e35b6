package com.jallalia.lib.bean

/** The QR scanner scans again (start true), e.g. after a code it could not use. */
class EventStartSpot(val start: Boolean)
