// Stand-in for the SenseID silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), written for this app:
// which parts of the face are covered.
package com.sensetime.senseid.sdk.liveness.silent;

public class FaceOcclusion {

    FaceOcclusion() {}
}
