// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.listener), written for this app: the player's callbacks,
// each doing nothing until overridden.
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack {

    public void onPrepared(String url, Object... objects) {}

    public void onPlayError(String url, Object... objects) {}
}
