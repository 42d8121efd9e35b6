// Stand-in for the SenseID silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), written for this app:
// signed image data.
package com.sensetime.senseid.sdk.liveness.silent;

public class SignedObject {

    private final byte[] content;

    SignedObject(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }
}
