package com.jallalia.im.basic.bean

/**
 * The answer of group/nGqr (a group's QR code). No caller reads a field of it.
 */
class BeanGroupQr
