/*
 * Shows a payment code as a full-screen QR image. The code comes from the intent built by toHere,
 * from saved state after recreation, or from postQrcode(String). postQrcode draws it into a square
 * sized to 80% of the screen width. The bitmap is built as a FutureTask run by one WbxContext
 * handler, while a runnable on a second handler waits up to three seconds for it and passes it to
 * the UI thread. The close view and a back press both leave through onBackPressed.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.zxing.wrapper.encode.CodeCreator2;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class PayQrcodeActivity extends FragmentActivity implements ViewX.OnClickRestrictedListener {
    private static final String KEY_CODE = "CODE";
    /**
     * Code to encode; it is saved in onSaveInstanceState so that recreation draws the same image.
     */
    private String paycode;
    private ImageView mQrcodeImg;
    private View mCloseView;

    private void postQrcode() {
        // A null or empty code leaves the image untouched and starts no task.
        if (TextUtils.isEmpty(paycode)) {return;}
        final ViewGroup.LayoutParams layoutParams = mQrcodeImg.getLayoutParams();
        // Example: on a 1080px-wide screen the size is 864, used for the view's width and height
        // and as the bitmap size passed to the encoder.
        final int size = (int) (0.8f * getResources().getDisplayMetrics().widthPixels);
        layoutParams.width = size;
        layoutParams.height = size;
        mQrcodeImg.setLayoutParams(layoutParams);
        // The task runs on the EhkTaskHandler and is awaited by the runnable on the loader
        // handler; get gives up after 3 seconds and throws.
        final FutureTask<Bitmap> future = new FutureTask<>(() -> CodeCreator2.createQRCode(paycode, size));
        WbxContext.getInstance().getEhkTaskHandler().post(future);
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> {
            try {
                final Bitmap bitmap = future.get(3, TimeUnit.SECONDS);
                // A null bitmap is ignored: nothing is shown and the page stays open.
                if (bitmap != null) {
                    runOnUiThread(() -> {
                        mQrcodeImg.setImageBitmap(bitmap);
                        ViewX.visible(mQrcodeImg);
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                AndroidX.showToast(this, "二维码生成失败", Toast.LENGTH_SHORT);
                // After a timeout or failure, the task is cancelled and the page closes, on the UI
                // thread.
                future.cancel(true);
                runOnUiThread(this::onBackPressed);
            }
        });
    }

    /**
     * SINGLE_TOP reuses an instance that is already at the top of the task instead of stacking a
     * second one.
     */
    public static void toHere(Activity host, String paycode) {
        host.startActivity(new Intent(host, PayQrcodeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(KEY_CODE, paycode));
    }

    /**
     * Replaces the code and draws it again on the UI thread, so this can be called from any
     * thread.
     */
    public void postQrcode(String code) {
        paycode = code;
        runOnUiThread(this::postQrcode);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.wbx_sdk_alpha_exit_anim);
    }

    @Override
    public void onClickRestricted(View v) {
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades in; the matching fade-out is also applied in finish.
        overridePendingTransition(R.anim.wbx_sdk_alpha_enter_anim, R.anim.wbx_sdk_alpha_exit_anim);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏设置
        setContentView(R.layout.wbx_sdk_activity_pay_qrcode);
        // Saved state takes precedence over the intent, so recreation keeps the last code that was
        // set, including one from postQrcode(String).
        paycode = (savedInstanceState != null) ? savedInstanceState.getString(KEY_CODE) : getIntent().getStringExtra(KEY_CODE);
        mQrcodeImg = findViewById(R.id.qrcode_img);
        mCloseView = findViewById(R.id.rl_close);
        postQrcode();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching while paused means the close view acts only while the activity is in the
        // foreground.
        ViewX.setOnClickRestrictedListener(null, mCloseView);
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewX.setOnClickRestrictedListener(this, mCloseView);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_CODE, paycode);
        super.onSaveInstanceState(outState);
    }

}
