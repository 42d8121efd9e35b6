package com.jallalia.module.im.bean

/** A guide banner's page: its animation's drawable (also the page's view type), title and subtitle. */
class BeanBanner(val jsonRes: Int, val titleRes: Int? = null, val subTitleRes: Int? = null)
