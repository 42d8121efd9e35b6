package com.fenretix.sdk.wepay.platform.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fenretix.sdk.wepay.kernel.biz.BusinessController;
import com.fenretix.sdk.wepay.kernel.biz.BusinessNode;
import com.fenretix.sdk.wepay.kernel.biz.EvokeCode;
import com.fenretix.utils.extentions.AndroidX;

/** Opens the SDK's helper pages: the card camera (OCR), web pages and agreements. */
public final class Navigation {
    private static final String OCR_CAMERA = "com.fenretix.sdk.wepay.features.ocr.OcrCameraActivity";
    private static final String WEB = "com.fenretix.sdk.wepay.features.WbxWebActivity";

    private Navigation() {
    }

    /** The camera that reads a card (flag 1 ID front, 2 ID back, 3 bank card); the result comes with request code flag. */
    public static void goORCSourcePageForResult(Activity activity, int flag) {
        if (!exists(OCR_CAMERA)) {
            AndroidX.showToast(activity, "The card camera is not available");
            return;
        }
        activity.startActivityForResult(new Intent().setClassName(activity, OCR_CAMERA).putExtra("TAKE_FLAG", flag), flag);
    }

    /** The page at url under title: in the SDK's web page when it is there, else in the browser. */
    public static void goWebPage(Activity activity, String title, String url) {
        Intent intent = exists(WEB)
                ? new Intent().setClassName(activity, WEB).putExtra("TITLE", title).putExtra("URL", url)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }

    /**
     * The page of the step node (an agreement to confirm) over activity, for a result under
     * requestCode; extras go with it (the agreement, "KEY_BEAN").
     */
    public static void goAgreementPage(Activity activity, EvokeCode originEvokeCode, BusinessNode node, int requestCode, Intent extras) {
        Class<?> screen = node.getEvokeCode().getScreen();
        if (screen == null) {
            AndroidX.showToast(activity, "The agreement page is not available");
            return;
        }
        activity.startActivityForResult(new Intent(activity, screen).putExtras(extras)
                .putExtra(BusinessController.EXTRA_EVOKE_CODE, node.getEvokeCode().name())
                .putExtra(BusinessController.EXTRA_EVOKE, node.getEvoke()), requestCode);
    }

    private static boolean exists(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
