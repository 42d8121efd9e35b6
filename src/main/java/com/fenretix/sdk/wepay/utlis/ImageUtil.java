package com.fenretix.sdk.wepay.utlis;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Images sent to the wallet server. */
public final class ImageUtil {
    private ImageUtil() {
    }

    /** The file's bytes as base64, or null when it cannot be read. */
    public static String imageToBase64(String path) {
        try {
            return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
