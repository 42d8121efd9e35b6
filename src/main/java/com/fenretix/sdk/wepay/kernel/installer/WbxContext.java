package com.fenretix.sdk.wepay.kernel.installer;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Bundle;
import android.view.WindowManager;

import com.fenretix.sdk.wepay.domain.bean.CardBean;
import com.fenretix.sdk.wepay.platform.app.WbxBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
        cacheCardBean = null;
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

    /** The newest open activity of the class, or null. */
    public synchronized Activity findActivity(Class<? extends Activity> clazz) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == clazz) return activities.get(i);
        }
        return null;
    }

    /** The open activities of the classes. */
    public synchronized List<Activity> findActivityList(Class<? extends Activity>[] classes) {
        List<Activity> list = new ArrayList<>();
        for (Activity a : activities) {
            for (Class<? extends Activity> c : classes) if (a.getClass() == c) list.add(a);
        }
        return list;
    }

    /** Closes the open activities of the classes. */
    public void finishActivity(Class<? extends Activity>[] classes) {
        for (Activity a : findActivityList(classes)) if (!a.isFinishing()) a.finish();
    }

    private final List<OnTopContextListener> topContextListeners = new CopyOnWriteArrayList<>();
    private final List<OnAppRunListener> appRunListeners = new CopyOnWriteArrayList<>();
    private int started;

    public void registerTopContextListener(OnTopContextListener l) {
        topContextListeners.add(l);
    }

    public void unregisterTopContextListener(OnTopContextListener l) {
        topContextListeners.remove(l);
    }

    public void registerAppRunListener(OnAppRunListener l) {
        appRunListeners.add(l);
    }

    public void unregisterAppRunListener(OnAppRunListener l) {
        appRunListeners.remove(l);
    }

    private volatile CardBean cacheCardBean;
    private volatile Object resultObject;

    /** The card the payment code pays with, picked or the server's first. */
    public CardBean getCacheCardBean() {
        return cacheCardBean;
    }

    public void setCacheCardBean(CardBean cardBean) {
        cacheCardBean = cardBean;
    }

    /** What the last business handed back (e.g. the order paid with the payment code). */
    public Object getResultObject() {
        return resultObject;
    }

    public void setResultObject(Object result) {
        resultObject = result;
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
        if (started++ == 0) for (OnAppRunListener l : appRunListeners) l.onAppForeground();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (OnTopContextListener l : topContextListeners) l.onTopContext(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0) started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
