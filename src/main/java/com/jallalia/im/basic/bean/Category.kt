package com.jallalia.im.basic.bean

/**
 * Marks a number_type value (1 lucky number, 2 timed number, 3 timed number reset).
 */
@Retention(AnnotationRetention.SOURCE)
annotation class NumberCategory

/**
 * Marks a sign_type value.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class SignCategory
