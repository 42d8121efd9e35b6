/*
 * Full-screen activity that shows one pay code as a barcode image and as text. The code comes from
 * saved state or the launch intent, and another component can replace it through
 * postBarcode(String). The text splits the code into groups of four, while the image is drawn on a
 * task handler and set once the loader handler has waited for it. A close view backs out of the
 * screen, and a tip button hides the tip layout.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.installer.WbxContext;
import com.fenretix.utils.extentions.AndroidX;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.ViewX;
import com.fenretix.zxing.wrapper.encode.CodeCreator2;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class PayBarcodeLandActivity extends FragmentActivity implements ViewX.OnClickRestrictedListener {

    private static final String KEY_CODE = "CODE";
    private String paycode;
    private View mCloseView;
    private ImageView mBarcodeImg;
    private View mTipLayout;
    private TextView mBarcodeTv;
    private Button mTipBtn;


    /**
     * The flags allow starting it from a context outside the current task, and the code travels in
     * the extra under KEY_CODE.
     */
    public static void toHere(Activity activity, String code) {
        activity.startActivity(new Intent(activity, PayBarcodeLandActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(KEY_CODE, code));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.wbx_sdk_alpha_enter_anim, R.anim.wbx_sdk_alpha_exit_anim);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wbx_sdk_activity_pay_barcode_land);

        // Saved state takes priority, so a recreated screen keeps a code set later through
        // postBarcode(String) rather than the original intent value.
        paycode = (savedInstanceState != null) ? savedInstanceState.getString(KEY_CODE) : getIntent().getStringExtra(KEY_CODE);

        mCloseView = findViewById(R.id.rl_close);
        mBarcodeImg = (ImageView) findViewById(R.id.barcode_img);
        mTipLayout = findViewById(R.id.tip_rl);
        mBarcodeTv = (TextView) findViewById(R.id.barcode_tv);
        mTipBtn = (Button) findViewById(R.id.tip_btn);

        postBarcode();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_CODE, paycode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Can be called from any thread: the code is stored here and rendering is moved to the UI
     * thread.
     */
    public void postBarcode(String code) {
        paycode = code;
        this.runOnUiThread(this::postBarcode);
    }

    @SuppressLint("SetTextI18n")
    private void postBarcode() {
        // A null or empty code leaves both the text and the image unchanged.
        if (TextUtils.isEmpty(paycode)) return;
        final StringBuilder sb = new StringBuilder();
        int i = 0;
        int j = 0;
        // show at most four groups of four digits, then the remainder
        while (i < 4) {
            // Example: a 14-digit code gives groups at 0, 4 and 8; at j = 12 the next end (16)
            // passes the length, so the loop stops and the last 2 digits are appended.
            final int j_plus_4 = j + 4;
            if (j_plus_4 > paycode.length()) break;
            sb.append(paycode.substring(j, j_plus_4)).append("\t\t\t");
            i++;
            j = j_plus_4;
        }
        if (paycode.length() > j) {
            sb.append(paycode.substring(j));
        }
        mBarcodeTv.setText(sb);
        // The bitmap is 388 by 109 dp converted to pixels; the loader waits up to 3 seconds, and
        // on timeout the null default is set on the image.
        final FutureTask<Bitmap> futureTask = new FutureTask<>(() -> CodeCreator2.createBarCode(paycode, (int) AndroidX.dp2px(this, 388), (int) AndroidX.dp2px(this, 109)));
        WbxContext.getInstance().getEhkTaskHandler().post(futureTask);
        WbxContext.getInstance().getEhkTaskLoaderHandler().post(() -> {
            final Bitmap bitmap = ObjectX.get(futureTask, null, 3, TimeUnit.SECONDS);
            this.runOnUiThread(() -> mBarcodeImg.setImageBitmap(bitmap));
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clicks are accepted only while resumed, matching the removal in onPause.
        ViewX.setOnClickRestrictedListener(this, mCloseView, mTipBtn);
    }

    @Override
    public void onPause() {
        super.onPause();
        ViewX.setOnClickRestrictedListener(null, mCloseView, mTipBtn);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the fade-out animation when the screen closes, whether by back press or by finish.
        overridePendingTransition(0, R.anim.wbx_sdk_alpha_exit_anim);
    }

    @Override
    public void onClickRestricted(final View v) {
        if (mTipBtn == v) {
            ViewX.gone(mTipLayout);
        } else if (mCloseView == v) {
            onBackPressed();
        }
    }
}
