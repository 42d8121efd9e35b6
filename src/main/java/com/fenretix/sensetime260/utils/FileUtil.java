package com.fenretix.sensetime260.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Files of the liveness check. */
public final class FileUtil {
    private FileUtil() {
    }

    /** Copies the asset to path; an asset the app lacks copies nothing. */
    public static void copyAssetsToFile(Context context, String assetName, String path) {
        File out = new File(path);
        File dir = out.getParentFile();
        if (dir != null && !dir.exists()) dir.mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) os.write(buf, 0, n);
        } catch (IOException e) {
            out.delete();
        }
    }
}
