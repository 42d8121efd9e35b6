package com.fenretix.ocr.camera;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Pictures as JPEG bytes. */
public final class EhkOcrImageUtil {
    private EhkOcrImageUtil() {
    }

    /** bitmap as a JPEG of at most maxBytes, the quality lowered step by step (down to 10). */
    public static byte[] compressByQuality(Bitmap bitmap, long maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
