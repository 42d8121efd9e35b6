// Stand-in for the SenseID silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), written for this app:
// the events of a check.
package com.sensetime.senseid.sdk.liveness.silent;

public interface OnAdvancedLivenessListener {

    void onInitialized();

    void onFaceStatusChanged(int status, FaceOcclusion faceOcclusion, int qualityScore, int glassesConfidence);

    void onFailure(LivenessResult result, CloudInfo cloudInfo);

    void onOnlineCheckBegin();

    void onSuccess(LivenessResult result, CloudInfo cloudInfo);
}
