package com.fenretix.sdk.wepay.kernel.installer;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Bundle;
import android.view.WindowManager;

import com.fenretix.sdk.wepay.platform.app.WbxBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/** The SDK's view of the app: the application and its activities, newest last. */
public final class WbxContext implements Application.ActivityLifecycleCallbacks {
    private static final WbxContext INSTANCE = new WbxContext();
    private final List<Activity> activities = new ArrayList<>();
    private Application application;

    private WbxContext() {
    }

    /** The context, following the activities of the running application from the first call on. */
    public static WbxContext getInstance() {
        INSTANCE.install();
        return INSTANCE;
    }

    private synchronized void install() {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return;
        }
        if (app == null || app == application) return;
        activities.clear();
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    public Application getApplication() {
        return application;
    }

    private Handler taskHandler;
    private Handler taskLoaderHandler;

    /** A background thread's handler that does the SDK's work (e.g. encoding a photo). */
    public synchronized Handler getEhkTaskHandler() {
        if (taskHandler == null) taskHandler = handler("wbx-task");
        return taskHandler;
    }

    /** A second background thread's handler, that waits for the work of the first. */
    public synchronized Handler getEhkTaskLoaderHandler() {
        if (taskLoaderHandler == null) taskLoaderHandler = handler("wbx-task-loader");
        return taskLoaderHandler;
    }

    private static Handler handler(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper());
    }

    /** The window flag that keeps password screens out of screenshots and recent apps. */
    public int getFlagSecure() {
        return WindowManager.LayoutParams.FLAG_SECURE;
    }

    /** The activity on top that is not finishing, or null. */
    public synchronized Activity peekActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) return activities.get(i);
        }
        return null;
    }

    /** The screen below the top one, or null. */
    public synchronized Activity peekSecondActivity() {
        boolean top = false;
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).isFinishing()) continue;
            if (top) return activities.get(i);
            top = true;
        }
        return null;
    }

    /** The SDK's screens now open. */
    public synchronized List<Activity> getSdkActivities() {
        List<Activity> list = new ArrayList<>();
        for (Activity a : activities) if (a instanceof WbxBaseAppCompatActivity) list.add(a);
        return list;
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
