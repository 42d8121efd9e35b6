// Stand-in for SVGAPlayer (com.opensource.svgaplayer), written for this app. There is no SVGA decoder here:
// decodeFromURL reports onError, posted to the main thread as a real decode would finish later.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.net.URL;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromURL(URL url, final ParseCompletion callback) {
        new Handler(Looper.getMainLooper()).post(callback::onError);
    }
}
