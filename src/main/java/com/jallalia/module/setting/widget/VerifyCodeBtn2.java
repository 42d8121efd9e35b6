package com.jallalia.module.setting.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.jallalia.lib.http.SocketDataBackKt;
import com.jallalia.lib.red.R;
import com.jallalia.lib.utlis.ValidateUtils;
import com.jallalia.utlis.ToastUtil;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * The "get code" button: requestPhoneCode(type) asks the server (/sms/send on the long socket) to
 * send an SMS code of that type (11 the pay password, 12 a bank card) to phone, then counts down
 * (60 s, or countCode(seconds)) before it may be asked again. A banned account's answer carries the
 * ban's id. Java, so that Kotlin sets its values both as properties and with their setters.
 */
public class VerifyCodeBtn2 extends AppCompatTextView {

    /** The answer of a banned account. */
    private static final int CODE_BANNED = 10920;

    private String phone;
    private String verifyPhone;
    private String regionId = "86";
    private int limit = 11;
    private long lastMillis;
    private int time;
    private Function2<Integer, String, Unit> obtainErroListener;
    private Function2<Long, String, Unit> bannedErrorListener;
    private Function0<Unit> codeSussListener;

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            time--;
            if (time > 0) {
                setText(getContext().getString(R.string.setting_resend_time, String.valueOf(time)));
                postDelayed(this, 1000);
            } else {
                setEnabled(true);
                setText(R.string.setting_get_verification_code);
            }
        }
    };

    public VerifyCodeBtn2(Context context) {
        this(context, null);
    }

    public VerifyCodeBtn2(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public VerifyCodeBtn2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        if (getText().length() == 0) setText(R.string.setting_get_verification_code);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getVerifyPhone() {
        return verifyPhone;
    }

    public void setVerifyPhone(String verifyPhone) {
        this.verifyPhone = verifyPhone;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setObtainErroListener(Function2<Integer, String, Unit> listener) {
        this.obtainErroListener = listener;
    }

    public void setBannedErrorListener(Function2<Long, String, Unit> listener) {
        this.bannedErrorListener = listener;
    }

    public void setCodeSussListener(Function0<Unit> listener) {
        this.codeSussListener = listener;
    }

    /** color is a colour resource; a value that names none is taken as the colour itself. */
    @Override
    public void setTextColor(int color) {
        try {
            super.setTextColor(ContextCompat.getColor(getContext(), color));
        } catch (Resources.NotFoundException e) {
            super.setTextColor(color);
        }
    }

    public void setMTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /** Asks for an SMS code of type to phone; asks made within a second of the last are dropped. */
    public void requestPhoneCode(int type) {
        long now = System.currentTimeMillis();
        if (now - lastMillis < 1000) return;
        lastMillis = now;
        boolean valid = "86".equals(regionId) ? ValidateUtils.isMobileNum(phone) : ValidateUtils.isMobileNum(phone, limit);
        if (!valid) {
            ToastUtil.showShort(R.string.setting_enter_correct_mobile);
            return;
        }
        setEnabled(false);
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("type", type);
        map.put("region_id", regionId);
        SocketDataBackKt.<Object>sendBase64Task("/sms/send", map, new TypeToken<Object>() {
        }.getType(), true).setOnSuss_2((data, msg) -> {
            if (codeSussListener != null) codeSussListener.invoke();
            countCode();
            return Unit.INSTANCE;
        }).setOnFail_2((code, msg, data) -> {
            setEnabled(true);
            if (code == CODE_BANNED && bannedErrorListener != null) {
                bannedErrorListener.invoke(bannedId(data), msg);
            } else if (obtainErroListener != null) {
                obtainErroListener.invoke(code, msg);
            }
            return Unit.INSTANCE;
        });
    }

    private static Long bannedId(JsonElement data) {
        try {
            return data != null && data.isJsonObject() && data.getAsJsonObject().has("id")
                    ? data.getAsJsonObject().get("id").getAsLong() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void countCode() {
        countCode(60);
    }

    /** Counts seconds down; the button may be pressed again at the end. */
    public void countCode(int seconds) {
        removeCallbacks(countDown);
        time = seconds + 1;
        setEnabled(false);
        countDown.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(countDown);
        super.onDetachedFromWindow();
    }
}
