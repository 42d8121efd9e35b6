// Stand-in for the imaging editor (me.kareluo.imaging.callback), written for this app: called with the image
// when the user taps Done in IMGEditActivity.
package me.kareluo.imaging.callback;

import android.graphics.Bitmap;
import androidx.appcompat.app.AppCompatActivity;

public interface OnCompleteCallback {

    void onCompleteClicked(AppCompatActivity context, Bitmap bitmap);
}
