// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer), written for this app: the player manager with its
// option list. No video is decoded here, so nothing is ever playing and there is no current player manager.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.player.IPlayerManager;
import java.util.ArrayList;
import java.util.List;

public class GSYVideoManager {

    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    private List<VideoOptionModel> optionModelList = new ArrayList<>();

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    /** Stops every player; no player plays here. */
    public static void releaseAllVideos() {}

    public List<VideoOptionModel> getOptionModelList() {
        return optionModelList;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    public boolean isPlaying() {
        return false;
    }

    /** The engine of the video playing now: none. */
    public IPlayerManager getCurPlayerManager() {
        return null;
    }
}
