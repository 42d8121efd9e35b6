package com.jallalia.lib.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen made of one layout: it is set in onCreate (the views are set up right after it, in
 * initUI, and their listeners in initViewClick), then initEventAndData runs.
 * Java, so that Kotlin callers can reach its members both as properties and as getters.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected AppCompatActivity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(getContentViewId());
        initEventAndData();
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

    protected void initUI() {
    }

    /** The screen's status bar in the theme's background colour. */
    protected void initTheme() {
        getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, com.jallalia.lib.R.color.theme_bg_color));
    }

    /** Whether the screen is counted in the usage statistics. */
    protected boolean isUmengStatistics() {
        return false;
    }

    protected void initViewClick() {
    }
}
