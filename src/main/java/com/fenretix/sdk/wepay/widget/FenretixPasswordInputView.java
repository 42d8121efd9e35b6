/*
 * Builds a PIN-entry panel. It inflates a layout with title, message and error labels, an
 * EhkPasswordEditText display and a WbxNumberKeyboard, and registers itself as the keyboard's key
 * listener. Each key event adds a "*" mask, removes one, or clears the display, while the real key
 * values accumulate in the keyboard's list. Once six have been collected and a callback is set,
 * the list is drained into a ";"-joined string and passed to onGenerate. The remaining methods
 * forward text to the labels or settings to the keyboard.
 */
package com.fenretix.sdk.wepay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenretix.sdk.wepay.R;
import com.fenretix.sdk.wepay.kernel.api.ServiceManager;
import com.fenretix.utils.extentions.ObjectX;
import com.fenretix.utils.extentions.StringX;
import com.fenretix.utils.function.Supplier;

import java.util.LinkedList;

public class FenretixPasswordInputView extends RelativeLayout implements WbxNumberKeyboard.OnPasswordKeyChangeListener {

    private EhkPasswordEditText mPasswordET;
    private TextView titleLabel;
    private TextView errLabel;
    private TextView msgLabel;
    private WbxNumberKeyboard keyboard;

    private OnGeneratePasswordCallback mOnGeneratePasswordCallback;


    public FenretixPasswordInputView(Context context) {
        this(context, null);
    }

    public FenretixPasswordInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * If inflation returns null, the view hides itself and returns early, so none of the child
     * references are assigned.
     */
    public FenretixPasswordInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View view = LayoutInflater.from(context).inflate(R.layout.wbx_sdk_layout_password_input, this, true);
        if (null == view) {
            setVisibility(View.GONE);
            return;
        }
        msgLabel = view.findViewById(R.id.layout_password_label_message);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FenretixPasswordInputView, 0, 0);

        try {
            // A resource id of 0 means no extra layout was given, so the ViewStub is left
            // uninflated.
            int id = typedArray.getResourceId(R.styleable.FenretixPasswordInputView_inflatedId, 0);

            if (0 != id) {
                ViewStub viewStub = view.findViewById(R.id.viewStub);
                viewStub.setLayoutResource(id);
                viewStub.inflate();
            }
        } finally {
            typedArray.recycle();
        }

        titleLabel = view.findViewById(R.id.layout_password_label_title);
        keyboard = view.findViewById(R.id.layout_password_keyboard);
        errLabel = view.findViewById(R.id.layout_password_label_error);
        mPasswordET = view.findViewById(R.id.layout_password_input_password);

        LinearLayout llPasswordContainer = view.findViewById(R.id.ll_layout_password_input_password);
        // Posting defers this until after layout, when this view's measured height is known; the
        // container's top margin becomes 15% of it, for example 120 px for an 800 px view.
        llPasswordContainer.post(() -> {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) llPasswordContainer.getLayoutParams();
            params.topMargin = (int) (getMeasuredHeight() * 0.15);
            llPasswordContainer.setLayoutParams(params);
        });

        // This listener registration routes every key press and forbidden-input attempt from the
        // keyboard into onKeyChange and onInputForbiddenAttempt.
        keyboard.setOnKeyChangeListener(this);

        if (!keyboard.isShowKeyboard()) {
            keyboard.showKeyboard();
        }

        // The keyboard gets flag 3 when the business API reports a random keyboard and 2
        // otherwise.
        keyboard.setKeyboardFlag(ServiceManager.getBizApi().isRandomKeyboard() ? 3 : 2);
    }

    public void disposePasswordKeyboardCache() {
        keyboard.disposePasswordKeyboardCache();
    }

    public String getMessageText() {
        // ObjectX.safeRun converts the label text to a String and is given StringX.empty() as its
        // fallback value.
        return ObjectX.safeRun(msgLabel.getText(), CharSequence::toString, StringX.empty());
    }

    public String getPassword() {
        return ObjectX.safeRun(mPasswordET.getText(), Editable::toString, StringX.empty());
    }

    public boolean isEasyPassword() {
        return keyboard.isEasyPassword();
    }

    @Override
    public void onInputForbiddenAttempt() {
        if (null != mOnGeneratePasswordCallback) {
            mOnGeneratePasswordCallback.onInputForbiddenAttempt();
        }
    }

    @Override
    public void onKeyChange(Editable editable,
                            @Nullable CharSequence clipboard,
                            @Nullable CharSequence key,
                            LinkedList<String> listPassword) {
        // The branch depends on two things, whether a key came with the event and whether the
        // keyboard's list still holds values; the display only ever receives "*" masks, never the
        // key value.
        if (TextUtils.isEmpty(key) && listPassword.isEmpty()) { //删除
            editable.clear();
        } else if (TextUtils.isEmpty(key) && !listPassword.isEmpty()) {
            // This removes only the last mask, so a display of length 4 becomes delete(3, 4).
            int editableLength = editable.length();
            editable.delete(editableLength - 1, editableLength);
        } else if (!TextUtils.isEmpty(key) && listPassword.size() < 7) { //输入密码
            editable.append("*");

            // Generation fires only at exactly six values with a callback set; without a callback
            // the list is not drained here.
            if (listPassword.size() == 6 && null != mOnGeneratePasswordCallback) { //生成密码
                StringBuilder builder = new StringBuilder();
                // poll removes each head in turn, so the list ends up empty, and a separator is
                // added only while values remain, so six entries a–f give "a;b;c;d;e;f" with no
                // trailing ";".
                while (listPassword.peek() != null) {
                    String peek = listPassword.poll();
                    builder.append(peek);
                    if (listPassword.size() != 0) {
                        builder.append(";");
                    }
                }

                mOnGeneratePasswordCallback.onGenerate(this, builder.toString());
            }
        }
    }

    public void setAllowInput(@Nullable Supplier<Boolean> supplier) {
        keyboard.setAllowInput(supplier);
    }

    public void setErrorText(String text) {
        errLabel.setText(text);
    }

    public void setMessageText(String text) {
        msgLabel.setText(text);
    }

    public void setOnGeneratePasswordCallback(OnGeneratePasswordCallback onGeneratePasswordCallback) {
        this.mOnGeneratePasswordCallback = onGeneratePasswordCallback;
    }

    /**
     * The existing text is always cleared first, so an empty string leaves the display blank; a
     * null password throws at isEmpty.
     */
    public void setPassword(final String password) {
        ObjectX.safeRun(mPasswordET.getText(), Editable::clear);

        if (password.isEmpty()) {
            return;
        }

        ObjectX.safeRun(mPasswordET.getText(), editable -> editable.append(password));
    }

    public void setTitleText(String text) {
        titleLabel.setText(text);
    }

    /**
     * The wallet id is handed to the keyboard through its setSecret method.
     */
    public void setWalletId(String walletId) {
        keyboard.setSecret(walletId);
    }

    /**
     * Implementations receive the finished joined string together with this view, and are also
     * notified when the keyboard reports a forbidden input attempt.
     */
    public interface OnGeneratePasswordCallback {

        void onGenerate(View widget, String password);

        void onInputForbiddenAttempt();
    }
}
