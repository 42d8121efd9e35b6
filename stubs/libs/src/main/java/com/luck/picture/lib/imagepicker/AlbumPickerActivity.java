// Stand-in for the app's fork of PictureSelector, written for this app (see AlbumPicker): asks the system's
// document picker for pictures (GIF only when allowed), copies each chosen one into the app's cache, reads its size,
// and answers RESULT_OK with PictureSelector.putIntentResult of the LocalMedia list; RESULT_CANCELED when nothing
// was chosen.
package com.luck.picture.lib.imagepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class AlbumPickerActivity extends Activity {

    static final String EXTRA_MAX_NUM = "album_picker_max_num";
    static final String EXTRA_GIF = "album_picker_gif";
    static final String EXTRA_VIDEO = "album_picker_video";
    static final String EXTRA_MAX_SIZE = "album_picker_max_size";
    /** Each picture is also re-encoded as a JPEG (quality 80), handed as its compressed copy. */
    static final String EXTRA_COMPRESS = "album_picker_compress";
    private static final int REQUEST_DOCUMENT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
        if (getIntent().getBooleanExtra(EXTRA_VIDEO, false)) {
            intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/mp4"});
        } else if (!getIntent().getBooleanExtra(EXTRA_GIF, false)) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp"});
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX_NUM, 1) > 1);
        startActivityForResult(intent, REQUEST_DOCUMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Uri> uris = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        int max = getIntent().getIntExtra(EXTRA_MAX_NUM, 1);
        long left = getIntent().getLongExtra(EXTRA_MAX_SIZE, Long.MAX_VALUE);
        List<LocalMedia> result = new ArrayList<>();
        for (Uri uri : uris.subList(0, Math.min(max, uris.size()))) {
            LocalMedia media = copy(uri, result.size());
            // files past the space left are not taken
            if (media != null && media.getSize() <= left) {
                left -= media.getSize();
                result.add(media);
            }
        }
        if (result.isEmpty()) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            setResult(Activity.RESULT_OK, PictureSelector.putIntentResult(result));
        }
        finish();
    }

    /** The picture at uri copied to the cache folder, as a LocalMedia; null when it can't be read. */
    private LocalMedia copy(Uri uri, int index) {
        String mime = getContentResolver().getType(uri);
        if (mime == null) mime = "image/jpeg";
        String ext = mime.substring(mime.indexOf('/') + 1);
        File dir = new File(getCacheDir(), "album_picker");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + index + "." + ext);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) return null;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (Exception e) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        LocalMedia media = new LocalMedia();
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        media.setFileName(file.getName());
        media.setMimeType(mime);
        media.setSize(file.length());
        media.setWidth(Math.max(bounds.outWidth, 0));
        media.setHeight(Math.max(bounds.outHeight, 0));
        android.graphics.Bitmap bitmap = getIntent().getBooleanExtra(EXTRA_COMPRESS, false)
                ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) {
            File jpeg = new File(dir, System.currentTimeMillis() + "_" + index + "_c.jpg");
            try (OutputStream out = new FileOutputStream(jpeg)) {
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
                media.setCompressed(true);
                media.setCompressPath(jpeg.getPath());
            } catch (Exception ignored) {
                // handed uncompressed
            }
        }
        return media;
    }
}
