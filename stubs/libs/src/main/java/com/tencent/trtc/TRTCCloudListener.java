// Stand-in for the TRTC SDK (com.tencent.trtc), written for this app: the engine's callbacks the
// app overrides. Every callback does nothing unless overridden.
package com.tencent.trtc;

import android.os.Bundle;

public abstract class TRTCCloudListener {

    /** result > 0: entered after result ms; result < 0: an error code. */
    public void onEnterRoom(long result) {}

    public void onExitRoom(int reason) {}

    public void onError(int errCode, String errMsg, Bundle extraInfo) {}

    public void onRemoteUserEnterRoom(String userId) {}

    public void onRemoteUserLeaveRoom(String userId, int reason) {}

    public void onUserAudioAvailable(String userId, boolean available) {}

    public void onUserVideoAvailable(String userId, boolean available) {}
}
