package com.jallalia.module.rtcui.widget.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A floating view managed by DokitViewManager. It lives either in a system window over every app
 * (system mode, needs the overlay permission) or inside the current activity's content frame
 * (normal mode). It can be dragged; a tap without a drag is a click on the root view.
 * Order: onCreate, onCreateView, onViewCreated, initDokitViewLayoutParams, then shown, onResume.
 * Java, so that Kotlin subclasses read the root view, context and layout params as properties
 * and as getters.
 */
public abstract class AbsDokitView {

    protected WindowManager mWindowManager;

    private FrameLayout mRootView;
    private boolean mNormalMode;
    private FrameLayout.LayoutParams mNormalLayoutParams;
    private WindowManager.LayoutParams mSystemLayoutParams;

    public abstract void onCreate(Context context);

    public abstract View onCreateView(Context context, FrameLayout rootView);

    public abstract void onViewCreated(FrameLayout rootView);

    /** Sets the start position (x, y in px from the top left) and size. */
    public abstract void initDokitViewLayoutParams(DokitViewLayoutParams params);

    /**
     * Builds the view and shows it: in parent when one is given (normal mode), otherwise in a
     * system window.
     */
    void performCreate(Context context, ViewGroup parent) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mNormalMode = parent != null;
        onCreate(context);
        mRootView = new FrameLayout(context);
        View content = onCreateView(context, mRootView);
        if (content != null) {
            mRootView.addView(content);
        }
        mRootView.setOnTouchListener(new DragListener(context));
        onViewCreated(mRootView);
        DokitViewLayoutParams params = new DokitViewLayoutParams();
        initDokitViewLayoutParams(params);
        if (mNormalMode) {
            mNormalLayoutParams = new FrameLayout.LayoutParams(params.width, params.height);
            mNormalLayoutParams.gravity = Gravity.TOP | Gravity.START;
            mNormalLayoutParams.leftMargin = params.x;
            mNormalLayoutParams.topMargin = params.y;
            parent.addView(mRootView, mNormalLayoutParams);
        } else {
            mSystemLayoutParams = new WindowManager.LayoutParams();
            mSystemLayoutParams.type = Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            mSystemLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            mSystemLayoutParams.format = PixelFormat.TRANSLUCENT;
            mSystemLayoutParams.gravity = Gravity.TOP | Gravity.START;
            mSystemLayoutParams.x = params.x;
            mSystemLayoutParams.y = params.y;
            mSystemLayoutParams.width = params.width;
            mSystemLayoutParams.height = params.height;
            mWindowManager.addView(mRootView, mSystemLayoutParams);
        }
    }

    /** Takes the view off the screen, then onDestroy. */
    void performDestroy() {
        if (mRootView != null) {
            if (mNormalMode) {
                ViewGroup parent = (ViewGroup) mRootView.getParent();
                if (parent != null) parent.removeView(mRootView);
            } else if (mRootView.isAttachedToWindow()) {
                mWindowManager.removeView(mRootView);
            }
        }
        onDestroy();
    }

    /** Normal mode: moves the view into the content frame of the activity now shown. */
    void moveTo(ViewGroup parent) {
        if (!mNormalMode || mRootView == null || mRootView.getParent() == parent) return;
        ViewGroup old = (ViewGroup) mRootView.getParent();
        if (old != null) old.removeView(mRootView);
        parent.addView(mRootView, mNormalLayoutParams);
    }

    /**
     * While dragging: (x, y) is the finger's screen position, (dx, dy) the move since the last
     * call. The view follows the finger.
     */
    public void onMove(int x, int y, int dx, int dy) {
        if (mNormalMode) {
            mNormalLayoutParams.leftMargin += dx;
            mNormalLayoutParams.topMargin += dy;
            mRootView.setLayoutParams(mNormalLayoutParams);
        } else {
            mSystemLayoutParams.x += dx;
            mSystemLayoutParams.y += dy;
            mWindowManager.updateViewLayout(mRootView, mSystemLayoutParams);
        }
    }

    /** The finger left the screen at (x, y) after a drag. */
    public void onUp(int x, int y) {
    }

    public void onResume() {
    }

    public void onEnterBackground() {
    }

    public void onEnterForeground() {
    }

    public void onDestroy() {
    }

    /** Another view was added to the manager (also called for this view itself). */
    public void onDokitViewAdd(AbsDokitView dokitView) {
    }

    /** Takes this view off the screen for good. */
    public void detach() {
        DokitViewManager.getInstance().remove(this);
    }

    /** Applies the current layout params again. */
    public void updateViewLayout(String tag, boolean isActivityResume) {
        invalidate();
    }

    public void invalidate() {
        if (mRootView == null) return;
        if (mNormalMode) {
            mRootView.setLayoutParams(mNormalLayoutParams);
        } else if (mRootView.isAttachedToWindow()) {
            mWindowManager.updateViewLayout(mRootView, mSystemLayoutParams);
        }
    }

    public FrameLayout getRootView() {
        return mRootView;
    }

    public Context getContext() {
        return mRootView == null ? null : mRootView.getContext();
    }

    public boolean isNormalMode() {
        return mNormalMode;
    }

    public FrameLayout.LayoutParams getNormalLayoutParams() {
        return mNormalLayoutParams;
    }

    public WindowManager.LayoutParams getSystemLayoutParams() {
        return mSystemLayoutParams;
    }

    private class DragListener implements View.OnTouchListener {
        private final int mSlop;
        private int mDownX, mDownY, mLastX, mLastY;
        private boolean mMoved;

        DragListener(Context context) {
            mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = mLastX = x;
                    mDownY = mLastY = y;
                    mMoved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!mMoved && (Math.abs(x - mDownX) > mSlop || Math.abs(y - mDownY) > mSlop)) {
                        mMoved = true;
                    }
                    if (mMoved) {
                        onMove(x, y, x - mLastX, y - mLastY);
                        mLastX = x;
                        mLastY = y;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mMoved) {
                        onUp(x, y);
                    } else {
                        v.performClick();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
