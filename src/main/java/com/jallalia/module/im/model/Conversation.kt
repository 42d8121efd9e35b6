package com.jallalia.module.im.model

/**
 * A conversation as a list row names it.
 */
class Conversation(var name: String = "")
