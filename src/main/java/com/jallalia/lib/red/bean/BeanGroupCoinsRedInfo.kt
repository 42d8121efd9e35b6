package com.jallalia.lib.red.bean

/**
 * An answer of the wallet socket API (RedSocketApi); no member of it is read yet.
 */
class BeanGroupCoinsRedInfo
