// Stand-in for the app's fork of PictureSelector (com.luck.picture.lib.imagepicker.ImagePicker), written for this
// app: pick() opens AlbumPickerActivity for config's number of pictures, answering under request code 188 (the
// code its callers read) in PictureSelector's result form, each picture also handed as a compressed JPEG copy.
// There is no camera and no cropping.
package com.luck.picture.lib.imagepicker;

import android.app.Activity;
import android.content.Intent;

public final class ImagePicker {
    public static final int REQUEST_CODE = 188;

    private ImagePicker() {
    }

    public static void pick(Activity activity, ImagePickerConfig config) {
        activity.startActivityForResult(new Intent(activity, AlbumPickerActivity.class)
                .putExtra(AlbumPickerActivity.EXTRA_MAX_NUM, config.maxNum)
                .putExtra(AlbumPickerActivity.EXTRA_COMPRESS, true), REQUEST_CODE);
    }
}
