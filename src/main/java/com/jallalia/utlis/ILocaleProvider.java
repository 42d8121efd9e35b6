package com.jallalia.utlis;

/**
 * Tells the language that the app shows, as a language tag. A Java interface, so Kotlin code
 * reads it as the property language as well.
 */
public interface ILocaleProvider {
    String getLanguage();
}
