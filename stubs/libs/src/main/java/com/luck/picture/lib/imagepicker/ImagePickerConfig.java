// Stand-in for the app's fork of PictureSelector (com.luck.picture.lib.imagepicker.ImagePickerConfig), written for
// this app: what ImagePicker.pick is asked for. The most and least pictures, the picker's twelve switches (the
// stand-in's document picker has none of them), and the crop's size and aspect ratio (no cropping here).
package com.luck.picture.lib.imagepicker;

public final class ImagePickerConfig {
    final int maxNum;
    final int minNum;
    final boolean[] switches;
    final int cropWidth;
    final int cropHeight;
    final int aspectRatioX;
    final int aspectRatioY;

    public ImagePickerConfig(int maxNum, int minNum, boolean s1, boolean s2, boolean s3, boolean s4, boolean s5,
                             boolean s6, boolean s7, boolean s8, boolean s9, boolean s10, boolean s11, boolean s12,
                             int cropWidth, int cropHeight, int aspectRatioX, int aspectRatioY) {
        this.maxNum = maxNum;
        this.minNum = minNum;
        this.switches = new boolean[]{s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, s12};
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }
}
