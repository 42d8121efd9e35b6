// Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.video), written for this app: the player view that the
// app's own detail player extends. It is a FrameLayout with a render container and a thumbnail layout over it.
// There is no video decoder here: startPlayLogic() reports onPlayError to the callback and the thumbnail stays.
package com.shuyu.gsyvideoplayer.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;

public class StandardGSYVideoPlayer extends FrameLayout {

    private final FrameLayout container;
    private final RelativeLayout thumbImageViewLayout;
    private View thumbImageView;
    private GSYSampleCallBack videoAllCallBack;
    private String url;
    private boolean touchWidget = true;
    private boolean autoFullWithSize;
    private boolean showFullAnimation = true;
    private boolean releaseWhenLossAudio = true;
    private boolean looping;
    private boolean serialPlay;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        thumbImageViewLayout = new RelativeLayout(context);
        addView(thumbImageViewLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        this.touchWidget = isTouchWiget;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setSerialPlay(boolean serialPlay) {
        this.serialPlay = serialPlay;
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.videoAllCallBack = callBack;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public RelativeLayout getThumbImageViewLayout() {
        return thumbImageViewLayout;
    }

    public View getThumbImageView() {
        return thumbImageView;
    }

    /** Shows {@code view} as the thumbnail, in place of the previous one. */
    public void setThumbImageView(View view) {
        thumbImageViewLayout.removeAllViews();
        thumbImageView = view;
        if (view != null) thumbImageViewLayout.addView(view);
    }

    /** The player showing the video now (this one; there is no separate full-screen player). */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    /** Hides the playing controls; this stand-in has none. */
    public void hideAllWidgets() {}

    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        return true;
    }

    public void startPlayLogic() {
        if (videoAllCallBack != null) videoAllCallBack.onPlayError(url, "no video decoder here");
    }

    public void onVideoPause() {}

    public void onVideoResume() {}

    public void release() {}
}
