// Stand-in for the SenseID silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), written for this app.
// There is no face-check engine here: init reports onFailure with STID_E_LICENSE_PLATFORM_NOT_SUPPORTED (no
// frames, no cloud info), posted to the main thread; the other calls do nothing, as nothing is running.
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import com.sensetime.senseid.sdk.liveness.silent.common.type.PixelFormat;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;
import com.sensetime.senseid.sdk.liveness.silent.type.ImageProcessRule;
import java.util.Collections;

public final class SilentLivenessApi {

    private SilentLivenessApi() {}

    public static void init(Context context, String licensePath, String detectionModelPath, String alignmentModelPath,
                            String qualityModelPath, String frameSelectorModelPath, final OnAdvancedLivenessListener listener) {
        final LivenessResult result = new LivenessResult(ResultCode.STID_E_LICENSE_PLATFORM_NOT_SUPPORTED,
                Collections.<VerifiedFrame>emptyList());
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(result, null));
    }

    public static void setImageProcessRule(ImageProcessRule rule) {}

    public static void start() {}

    public static void inputData(byte[] image, PixelFormat format, Size imageSize, Rect region, boolean frontCamera,
                                 int rotation) {}

    public static void release() {}
}
