// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.model), written for this app: one player option.
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {

    private final int category;
    private final String name;
    private final int valueInt;

    public VideoOptionModel(int category, String name, int value) {
        this.category = category;
        this.name = name;
        this.valueInt = value;
    }

    public String getName() {
        return name;
    }
}
