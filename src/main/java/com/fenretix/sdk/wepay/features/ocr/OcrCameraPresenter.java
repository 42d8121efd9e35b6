/*
 * Saves the compressed photo set for the current take flag under the app's files/ocr folder, then
 * sends it as Base64 to the card reader. setTakeFlag and setCompressBitmapBytes must come before
 * the upload, which reads both. On an answer it builds the capture page's result Intent, sets it
 * through OcrCameraDelegateActivity and reports true. A missing photo, a failed save or a failed
 * upload report false.
 */
package com.fenretix.sdk.wepay.features.ocr;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.fenretix.sdk.wepay.features.AbstractWbxPresenter;
import com.fenretix.sdk.wepay.platform.exception.Failure;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.function.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The photo of the take flag (1 ID card portrait side, 2 its national emblem side, 3 and 4 a bank
 * card) goes to the wallet server's card reader and into files/ocr; the capture page then answers
 * the photo's path and what was read (a bank card: its number).
 */
public class OcrCameraPresenter extends AbstractWbxPresenter<OcrCameraApi> implements OcrCameraPresenterApi {
    /**
     * Stays -1 until the capture page sets it; the file name and the result keys both depend on
     * it.
     */
    private int takeFlag = -1;
    private byte[] compressBitmapBytes;

    @Override
    public void setTakeFlag(int takeFlag) {
        this.takeFlag = takeFlag;
    }

    @Override
    public int getTakeFlag() {
        return takeFlag;
    }

    @Override
    public void setCompressBitmapBytes(byte[] bytes) {
        compressBitmapBytes = bytes;
    }

    @Override
    public void onHttpUploadOcrFileWithSaveFile(Consumer<Boolean> callback) {
        OcrCameraApi view = mViewAPI;
        byte[] bytes = compressBitmapBytes;
        // No photo yet: false at once, with nothing saved or sent and no failure shown.
        if (bytes == null) {
            callback.accept(false);
            return;
        }
        // One file per flag, so a retake replaces the earlier photo: flag 2 writes
        // files/ocr/take_2.jpg.
        File file = new File(new File(getContext().getFilesDir(), "ocr"), "take_" + takeFlag + ".jpg");
        try {
            // If the folder cannot be made, opening the stream throws an IOException, which is
            // handled below like a failed write.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
        } catch (IOException e) {
            view.getWbxFailureHandlerActivityDelegate().handleFailure(new Failure("the photo could not be saved"));
            callback.accept(false);
            return;
        }
        // NO_WRAP gives the Base64 text as a single line with no line breaks.
        getWePayApi().ocrUpload(takeFlag, Base64.encodeToString(bytes, Base64.NO_WRAP), bean -> {
            Intent data = new Intent();
            if (takeFlag == 1) {
                data.putExtra("PORTRAIT_FACE_ID_CARD_IMAGE_PATH", file.getAbsolutePath())
                        .putExtra("KEY_ORC_RESULT_BEAN_FOR_PORTRAIT_FACE_ID_CARD", bean);
            } else if (takeFlag == 2) {
                data.putExtra("NATIONAL_EMBLEM_ID_CARD_IMAGE_PATH", file.getAbsolutePath())
                        .putExtra("KEY_ORC_RESULT_BEAN_FOR_NATIONAL_EMBLEM_ID_CARD", bean);
            } else {
                data.putExtra("BANK_CARD_NUMBER", StringX.orEmpty(bean.getCardNo()));
            }
            // The result reaches the capture page only while it is open; the page answers with it
            // when it finishes.
            OcrCameraDelegateActivity.setPageResult(Activity.RESULT_OK, data);
            callback.accept(true);
        }, failure -> {
            view.getWbxFailureHandlerActivityDelegate().handleFailure(failure);
            callback.accept(false);
        });
    }
}
