package com.jallalia.lib.common.http

/** The official-feed event reported by OtherSocketApi.analysisOfficial as official_type. */
enum class MaidianOfficialType(val value: Int)
