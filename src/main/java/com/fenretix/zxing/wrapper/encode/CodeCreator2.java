/*
 * Encodes text with ZXing as a QR code or a CODE 128 barcode and paints the bit matrix into an
 * ARGB bitmap, one pixel per matrix entry, black where set. Both public methods go through draw,
 * which uses UTF-8 and a quiet-zone margin of 1 and lets WriterException reach the caller.
 */
package com.fenretix.zxing.wrapper.encode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;

import java.util.EnumMap;
import java.util.Map;

/** Draws a text as a QR code or a CODE 128 barcode, black on white. */
public final class CodeCreator2 {
    private CodeCreator2() {
    }

    public static Bitmap createQRCode(String content, int size) throws WriterException {
        return draw(content, BarcodeFormat.QR_CODE, size, size);
    }

    public static Bitmap createBarCode(String content, int width, int height) throws WriterException {
        return draw(content, BarcodeFormat.CODE_128, width, height);
    }

    private static Bitmap draw(String content, BarcodeFormat format, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        // The matrix can be larger than requested when the code needs more room, so the bitmap
        // takes the matrix's own size.
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Row-major layout: pixel (x, y) sits at index y * w + x.
            for (int x = 0; x < w; x++) pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
