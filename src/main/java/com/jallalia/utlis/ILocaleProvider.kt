package com.jallalia.utlis

/**
 * Tells the language that the app shows, as a language tag.
 */
interface ILocaleProvider {
    fun getLanguage(): String
}
