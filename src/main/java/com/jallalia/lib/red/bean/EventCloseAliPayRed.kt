/*
 * Stateless singleton with no members; every reference is the same instance.
 */
package com.jallalia.lib.red.bean

object EventCloseAliPayRed
