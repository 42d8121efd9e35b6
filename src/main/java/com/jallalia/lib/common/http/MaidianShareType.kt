package com.jallalia.lib.common.http

/** Where a share went, reported by OtherSocketApi.analysisShare as share_type. */
enum class MaidianShareType(val value: Int)
