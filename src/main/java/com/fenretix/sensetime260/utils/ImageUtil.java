/*
 * Writes a bitmap to a path as a JPEG at quality 90 and creates missing parent folders. A write
 * error is not reported to the caller.
 */
package com.fenretix.sensetime260.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Images of the liveness check. */
public final class ImageUtil {
    private ImageUtil() {
    }

    /** Writes the bitmap to path as a JPEG. */
    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        File out = new File(path);
        File dir = out.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (IOException e) {
            // Deletes the half-written file so no truncated JPEG is left at path.
            out.delete();
        }
    }
}
