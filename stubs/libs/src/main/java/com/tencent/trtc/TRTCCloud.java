// Stand-in for the TRTC SDK (com.tencent.trtc), written for this app. There is no media here: entering a
// room reports onEnterRoom to the listeners and exiting reports onExitRoom, each posted to the main thread as
// the real engine's callbacks are; audio, video and routing calls only record what was asked.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.concurrent.CopyOnWriteArrayList;

public class TRTCCloud {

    private static TRTCCloud instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<TRTCCloudListener> listeners = new CopyOnWriteArrayList<>();
    private TRTCCloudDef.TRTCParams room;
    private boolean localAudio;
    private boolean localAudioMuted;
    private int audioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE;
    private TXCloudVideoView localView;
    private boolean frontCamera = true;

    private TRTCCloud() {}

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) instance = new TRTCCloud();
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.main.removeCallbacksAndMessages(null);
            instance.listeners.clear();
        }
        instance = null;
    }

    public void addListener(TRTCCloudListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(TRTCCloudListener listener) {
        listeners.remove(listener);
    }

    /**
     * Scene is ignored and entry always succeeds: listeners get a positive elapsed time of at
     * least 1 ms, never the negative error code the SDK can report.
     */
    public void enterRoom(final TRTCCloudDef.TRTCParams params, int scene) {
        room = params;
        final long start = SystemClock.uptimeMillis();
        main.post(new Runnable() {
            @Override
            public void run() {
                long took = Math.max(1, SystemClock.uptimeMillis() - start);
                for (TRTCCloudListener l : listeners) l.onEnterRoom(took);
            }
        });
    }

    public void exitRoom() {
        if (room == null) return;
        room = null;
        localAudio = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                for (TRTCCloudListener l : listeners) l.onExitRoom(0);
            }
        });
    }

    /** The room entered, or null. */
    public TRTCCloudDef.TRTCParams getRoom() {
        return room;
    }

    public void startLocalAudio(int quality) {
        localAudio = true;
    }

    public void stopLocalAudio() {
        localAudio = false;
    }

    public boolean isLocalAudioStarted() {
        return localAudio;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public boolean isLocalAudioMuted() {
        return localAudioMuted;
    }

    public void setAudioRoute(int route) {
        audioRoute = route;
    }

    public int getAudioRoute() {
        return audioRoute;
    }

    /**
     * The frontCamera argument is ignored, so isFrontCamera keeps its old value; the SDK opens the
     * camera asked for.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        localView = view;
    }

    public void stopLocalPreview() {
        localView = null;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Does nothing; the SDK renders that user's stream into the view.
     */
    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {}

    public void stopRemoteView(String userId, int streamType) {}
}
