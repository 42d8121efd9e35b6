/*
 * On/off state of a switch; RtcFutureStatus holds one per call feature.
 */
package com.jallalia.rtc.core.status

enum class FeatureStatus {
    ENABLED,
    DISABLED,
}
