/*
 * Shows a bottom dialog whose close button is relabelled to disable a certificate through the
 * wallet API, using the controller's current evoke. With a bean, the bean's certId is deleted.
 * Without one, this device's stored certId is deleted and then cleared from KeyStorage on success.
 * The result carries the POSITION that was passed in, or -1 when none was; a failure shows its
 * cause as a toast and keeps the dialog open.
 */
package com.fenretix.sdk.wepay.features.cert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.domain.bean.CertItemBean;
import com.fenretix.sdk.wepay.kernel.biz.BusinessController;
import com.fenretix.sdk.wepay.kernel.biz.KeyStorage;
import com.fenretix.sdk.wepay.network.WePayApi;
import com.fenretix.utils.extentions.AndroidX;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

/**
 * Asks to disable a certificate: this device's (no POSITION), or another device's (the list's
 * POSITION, handed back with RESULT_OK once the server removed it).
 */
public class CertDisableBottomDialogActivity extends AppCompatActivity {
    private static final String KEY_POSITION = "POSITION";
    private static final String KEY_BEAN = "KEY_BEAN";

    public static void toHere(Activity host, int reqCode) {
        host.startActivityForResult(new Intent(host, CertDisableBottomDialogActivity.class), reqCode);
    }

    public static void toHere(Activity host, int reqCode, int pos, CertItemBean bean) {
        host.startActivityForResult(new Intent(host, CertDisableBottomDialogActivity.class)
                .putExtra(KEY_POSITION, pos).putExtra(KEY_BEAN, bean), reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbx_sdk_activity_own_paycode_bottom_dialog);
        CertItemBean bean = (CertItemBean) getIntent().getSerializableExtra(KEY_BEAN);
        // Chosen once at creation, so a later change in KeyStorage does not change which
        // certificate the button deletes.
        String certId = bean != null ? bean.getCertId() : KeyStorage.getInstance().getCertId();
        ((TextView) findViewById(R.id.btn_close)).setText(R.string.wbx_sdk_disable_cert);
        findViewById(R.id.btn_close).setOnClickListener(v -> new WePayApi(new WeakReference<>(this))
                .deleteCert(BusinessController.getInstance().currentEvoke(), certId, ok -> {
                    // Only this device's own certificate is cleared locally; removing another
                    // device's certificate leaves the stored certId alone.
                    if (bean == null) KeyStorage.getInstance().setCertId(null);
                    setResult(RESULT_OK, new Intent().putExtra(KEY_POSITION, getIntent().getIntExtra(KEY_POSITION, -1)));
                    finish();
                }, failure -> AndroidX.showToast(this, failure.getCause())));
        // Cancel finishes without setResult, so the caller receives RESULT_CANCELED.
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
    }
}
