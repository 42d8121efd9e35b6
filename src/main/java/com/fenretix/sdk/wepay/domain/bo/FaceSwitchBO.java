package com.fenretix.sdk.wepay.domain.bo;

/** A switch turned on by the face: the face photo, base64 JPEG. */
public class FaceSwitchBO {
    private final String facePhoto;

    public FaceSwitchBO(String facePhoto) {
        this.facePhoto = facePhoto;
    }

    public String getFacePhoto() {
        return facePhoto;
    }
}
