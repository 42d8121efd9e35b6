// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils), written for this app: the debug-log switch.
package com.shuyu.gsyvideoplayer.utils;

public class Debuger {

    private static boolean enabled;

    public static void enable() {
        enabled = true;
    }
}
