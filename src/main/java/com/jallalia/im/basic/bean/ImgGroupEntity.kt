package com.jallalia.im.basic.bean

/** A group of the media history: its header (the month) and its messages. */
class ImgGroupEntity(var header: String, var childs: MutableList<IMBeanMessage>)
