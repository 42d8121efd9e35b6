package com.fenretix.sdk.wepay.features.ocr;

import com.fenretix.utils.function.Consumer;

/** The photo taken for a take flag, read by the wallet server's card reader. */
public interface OcrCameraPresenterApi {
    void setTakeFlag(int takeFlag);

    int getTakeFlag();

    void setCompressBitmapBytes(byte[] bytes);

    /** Uploads the photo to the card reader and keeps it in a file; tells whether it was read. */
    void onHttpUploadOcrFileWithSaveFile(Consumer<Boolean> callback);
}
