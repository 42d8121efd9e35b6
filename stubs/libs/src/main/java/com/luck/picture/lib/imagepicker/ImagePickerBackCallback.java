// Stand-in for the app's fork of PictureSelector (see AlbumPicker): what the picker's back and cancel buttons
// report, with the pictures picked so far. The document picker used here has no such buttons, so nothing calls it.
package com.luck.picture.lib.imagepicker;

import androidx.appcompat.app.AppCompatActivity;
import com.luck.picture.lib.entity.LocalMedia;
import java.util.List;

public interface ImagePickerBackCallback {
    void onBackClicked(AppCompatActivity context, List<LocalMedia> images);

    void onCancelClicked(AppCompatActivity context, List<LocalMedia> images);
}
