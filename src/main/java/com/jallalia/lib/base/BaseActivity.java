package com.jallalia.lib.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen made of one layout: it is set in onCreate (the views are set up right after it, in
 * initUI, and their listeners in initViewClick), then initEventAndData runs.
 * Java, so that Kotlin callers can reach its members both as properties and as getters.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected AppCompatActivity mActivity;
    /** The screen's own toast: set its text and show it. */
    protected ScreenToast toast;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        toast = new ScreenToast(this);
        startEnter();
        setContentView(getContentViewId());
        slidView();
        initEventAndData();
        initObserve();
    }

    /** The screen starts observing its view model's data, once its data is set up. */
    protected void initObserve() {
    }

    /** The screen's enter animation, before its layout is set. None by default. */
    protected void startEnter() {
    }

    /** Swipe-to-close on the screen's layout, once it is set. None by default. */
    protected void slidView() {
    }

    public AppCompatActivity getMActivity() {
        return mActivity;
    }

    protected abstract int getContentViewId();

    protected abstract void initEventAndData();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initUI();
        initViewClick();
    }

    /** Whether the screen is counted in the usage statistics. */
    protected boolean isUmengStatistics() {
        return false;
    }

    /** The status bar over the screen's own background (the album's media pager). */
    protected void initImmersionBar() {
        getWindow().setStatusBarColor(android.graphics.Color.TRANSPARENT);
    }

    protected void initUI() {
    }

    /** The screen's status bar in the theme's background colour. */
    protected void initTheme() {
        getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, com.jallalia.lib.R.color.theme_bg_color));
    }

    protected void initViewClick() {
    }

    /** The screen changes with no window animation. */
    public void doNotUseJavaAnim() {
        overridePendingTransition(0, 0);
    }

    /** A short toast whose text is kept, so it reads back as a property. */
    public static final class ScreenToast {
        private final AppCompatActivity activity;
        private CharSequence text = "";

        ScreenToast(AppCompatActivity activity) {
            this.activity = activity;
        }

        public CharSequence getText() {
            return text;
        }

        public void setText(CharSequence text) {
            this.text = text;
        }

        public void show() {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }
}
