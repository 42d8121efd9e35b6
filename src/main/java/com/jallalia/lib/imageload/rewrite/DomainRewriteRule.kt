package com.jallalia.lib.imageload.rewrite

/**
 * How a file address is moved to another host.
 */
interface DomainRewriteRule {
    fun rewrite(url: String): String
}
