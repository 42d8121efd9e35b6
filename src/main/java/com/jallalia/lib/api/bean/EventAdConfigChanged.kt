/*
 * A stateless singleton object with no members, so every reference is the same instance.
 */
package com.jallalia.lib.api.bean

object EventAdConfigChanged
