// Stand-in for the SenseID silent liveness SDK (com.sensetime.senseid.sdk.liveness.silent), written for this app:
// how frames are processed before the check.
package com.sensetime.senseid.sdk.liveness.silent.type;

public class ImageProcessRule {

    private final ImageCropRule imageCropRule;

    private ImageProcessRule(ImageCropRule imageCropRule) {
        this.imageCropRule = imageCropRule;
    }

    public static class Configure {
        private ImageCropRule imageCropRule;

        public Configure setImageCropRule(ImageCropRule rule) {
            this.imageCropRule = rule;
            return this;
        }

        public ImageProcessRule build() {
            return new ImageProcessRule(imageCropRule);
        }
    }
}
