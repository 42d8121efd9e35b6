// Stand-in for the SenseID silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), written for this app:
// how a frame is cropped before the check.
package com.sensetime.senseid.sdk.liveness.silent.type;

public class ImageCropRule {

    private final float scaleX;
    private final float scaleY;
    private int offsetX;
    private int offsetY;
    private boolean crop;

    public ImageCropRule(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public ImageCropRule setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public ImageCropRule setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public ImageCropRule setCrop(boolean crop) {
        this.crop = crop;
        return this;
    }
}
