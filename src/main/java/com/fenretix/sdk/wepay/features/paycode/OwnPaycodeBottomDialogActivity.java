/*
 * A bottom sheet opened for a result: its close button answers RESULT_OK, and its cancel button
 * finishes with the default canceled result. It slides in and out with the bottom animations.
 */
package com.fenretix.sdk.wepay.features.paycode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenretix.sdk.wepay.R;

/** The payment code's "more" menu: stop using the payment code (RESULT_OK), or cancel. */
public class OwnPaycodeBottomDialogActivity extends AppCompatActivity {

    public static void toHere(Activity host, int reqCode) {
        host.startActivityForResult(new Intent(host, OwnPaycodeBottomDialogActivity.class), reqCode);
        // Called on the host after the start, so the enter animation applies to this page's
        // opening.
        host.overridePendingTransition(R.anim.wbx_sdk_bottom_enter_anim, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wbx_sdk_activity_own_paycode_bottom_dialog);
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
        findViewById(R.id.btn_cancel).setOnClickListener(v -> finish());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.wbx_sdk_bottom_exit_anim);
    }
}
