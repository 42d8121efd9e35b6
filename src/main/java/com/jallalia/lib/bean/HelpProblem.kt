package com.jallalia.lib.bean

import com.google.gson.annotations.SerializedName

/**
 * A help topic: its title, its text (empty when the topic is a class of problems) and the class.
 */
data class HelpProblem(
    @SerializedName("help_title")
    var help_title: String? = null,
    @SerializedName("content")
    var content: String? = null,
    @SerializedName("class_id")
    var class_id: Int = 0,
)
