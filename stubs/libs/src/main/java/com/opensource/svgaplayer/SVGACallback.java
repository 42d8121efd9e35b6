// Stand-in for SVGAPlayer (com.opensource.svgaplayer), written for this app: animation events.
package com.opensource.svgaplayer;

public interface SVGACallback {

    void onPause();

    void onFinished();

    void onRepeat();

    void onStep(int frame, double percentage);
}
