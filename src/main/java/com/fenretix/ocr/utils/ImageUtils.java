/*
 * Turns camera output into pictures with two static helpers that keep no state: getBitmapFromByte
 * decodes an NV21 preview frame into an opaque ARGB bitmap one pixel at a time, and rotateBitmap
 * turns a bitmap by any number of degrees.
 */
package com.fenretix.ocr.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/** The camera's frames as pictures. */
public final class ImageUtils {
    private ImageUtils() {
    }

    /** bitmap turned clockwise by degrees (itself when 0). */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Any multiple of 360 (0, -360, 720) returns the same instance rather than a new bitmap.
        if (degrees % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** A preview frame (NV21, width x height) as a picture. */
    public static Bitmap getBitmapFromByte(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        // NV21 stores width*height luma bytes first, then one interleaved V,U pair for each 2x2
        // block of pixels, so the chroma starts at this offset.
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = Math.max(0, (nv21[y * width + x] & 0xff) - 16);
                // Halving y and clearing x's low bit makes the four pixels of a block share one
                // pair. Example: width 4, height 4, pixel (3,1) gives 16 + 0*4 + 2 = 18, so V is
                // byte 18 and U byte 19.
                int uv = frame + (y >> 1) * width + (x & ~1);
                // When the array is shorter than a full frame, the missing chroma counts as 0, and
                // such pixels come out grey from luma alone.
                int v = uv < nv21.length ? (nv21[uv] & 0xff) - 128 : 0;
                int u = uv + 1 < nv21.length ? (nv21[uv + 1] & 0xff) - 128 : 0;
                int r = clamp((int) (1.164f * luma + 1.596f * v));
                int g = clamp((int) (1.164f * luma - 0.813f * v - 0.391f * u));
                int b = clamp((int) (1.164f * luma + 2.018f * u));
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(255, c);
    }
}
