// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.player), written for this app: a playing engine.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {

    void setVolume(float left, float right);
}
