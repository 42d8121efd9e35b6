// Stand-in for Umeng share (com.umeng.socialize), written for this app: the platforms it shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
