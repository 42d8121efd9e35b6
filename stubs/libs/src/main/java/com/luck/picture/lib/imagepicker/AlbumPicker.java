// Stand-in for the app's fork of PictureSelector (com.luck.picture.lib.imagepicker.AlbumPicker), written for this
// app: the served PictureSelector has no AlbumPicker. pick() opens AlbumPickerActivity, which lets the system's
// document picker choose the pictures and answers in PictureSelector's own result form
// (PictureSelector.obtainMultipleResult). No cropping and no preview step.
package com.luck.picture.lib.imagepicker;

import android.app.Activity;
import android.content.Intent;

public final class AlbumPicker {

    private AlbumPicker() {
    }

    public static final class Builder {
        private final Activity activity;
        /** The fragment that asked, which then gets the result; null when an activity asked. */
        private final androidx.fragment.app.Fragment fragment;
        private int maxNum = 9;
        private boolean gif;
        private int requestCode;
        private boolean video;
        private long maxSize = Long.MAX_VALUE;
        private boolean limitSize;

        public Builder(Activity activity) {
            this.activity = activity;
            this.fragment = null;
        }

        public Builder(androidx.fragment.app.Fragment fragment) {
            this.activity = fragment.requireActivity();
            this.fragment = fragment;
        }

        public Builder maxNum(int maxNum) {
            this.maxNum = maxNum;
            return this;
        }

        /** The least number to pick: the document picker has no such bound. */
        public Builder minNum(int minNum) {
            return this;
        }

        /** Whether videos may be picked too. */
        public Builder pickVideo(boolean video) {
            this.video = video;
            return this;
        }

        /** The original-picture switch: the document picker hands the files as they are (not original). */
        public Builder isOriginalControl(boolean originalControl) {
            return this;
        }

        /** Compression: the files are handed as they are. */
        public Builder enableCompress(boolean compress) {
            return this;
        }

        public Builder compressSavePath(String path) {
            return this;
        }

        /** There is no edit step here. */
        public Builder enableEdit(boolean edit) {
            return this;
        }

        /** Files over this many megabytes are refused. */
        public Builder filterFileSize(int megabytes) {
            this.maxSize = megabytes * 1024L * 1024L;
            this.limitSize = true;
            return this;
        }

        /** There is no preview step here. */
        public Builder enablePreview(boolean preview) {
            return this;
        }

        /** The most bytes the picked files may have together (with limitSize(true)). */
        public Builder maxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder limitSize(boolean limitSize) {
            this.limitSize = limitSize;
            return this;
        }

        /** The picker's back and cancel buttons: the document picker has none. */
        public Builder backCallback(ImagePickerBackCallback callback) {
            return this;
        }

        /** Whether GIF pictures may be picked. */
        public Builder isGif(boolean gif) {
            this.gif = gif;
            return this;
        }

        /** The pick always returns at once here (there is no preview step). */
        public Builder isSingleDirectReturn(boolean singleDirectReturn) {
            return this;
        }

        /** The crop's aspect ratio: no cropping here. */
        public Builder aspectRatioX(int x) {
            return this;
        }

        public Builder aspectRatioY(int y) {
            return this;
        }

        public Builder requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** Opens the picker; the pictures come back to onActivityResult under requestCode. */
        public void pick() {
            Intent intent = new Intent(activity, AlbumPickerActivity.class)
                    .putExtra(AlbumPickerActivity.EXTRA_MAX_NUM, maxNum)
                    .putExtra(AlbumPickerActivity.EXTRA_GIF, gif)
                    .putExtra(AlbumPickerActivity.EXTRA_VIDEO, video)
                    .putExtra(AlbumPickerActivity.EXTRA_MAX_SIZE, limitSize ? maxSize : Long.MAX_VALUE);
            if (fragment != null) fragment.startActivityForResult(intent, requestCode);
            else activity.startActivityForResult(intent, requestCode);
        }
    }
}
