// Stand-in for the SenseID silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), written for this app:
// which parts of the face are covered.
package com.sensetime.senseid.sdk.liveness.silent;

public class FaceOcclusion {

    FaceOcclusion() {}

    /** Whether a part is covered; no face is checked here, so none is. */
    public boolean isOcclusion() {
        return false;
    }

    /** 2 when the part is covered. */
    public int getBrowOcclusionStatus() {
        return 0;
    }

    public int getEyeOcclusionStatus() {
        return 0;
    }

    public int getNoseOcclusionStatus() {
        return 0;
    }

    public int getMouthOcclusionStatus() {
        return 0;
    }
}
