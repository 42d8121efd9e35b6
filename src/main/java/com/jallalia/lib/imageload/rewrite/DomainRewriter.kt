package com.jallalia.lib.imageload.rewrite

/**
 * The storage host the app's file addresses are moved to (the upload configuration sets the rule
 * when its own host is not reachable); without a rule they stay as they are.
 */
object DomainRewriter {

    @Volatile
    private var rule: DomainRewriteRule? = null

    @JvmStatic
    fun setRule(rule: DomainRewriteRule?) {
        this.rule = rule
    }

    @JvmStatic
    fun replaceOssDomain(url: String?): String {
        if (url.isNullOrEmpty()) return url ?: ""
        return rule?.rewrite(url) ?: url
    }
}
