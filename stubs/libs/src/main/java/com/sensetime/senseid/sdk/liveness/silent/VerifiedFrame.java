// Stand-in for the SenseID silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), written for this app:
// a frame kept by the check.
package com.sensetime.senseid.sdk.liveness.silent;

public class VerifiedFrame {

    private final SignedObject image;

    VerifiedFrame(SignedObject image) {
        this.image = image;
    }

    public SignedObject getImage() {
        return image;
    }
}
