// Stand-in for MultiLanguages (com.hjq.language), written for this app: keeps the app's chosen locale in
// SharedPreferences and applies it to the Configuration of the application, of each Activity and of the
// context given to attach(); with none chosen the app follows the system language.
package com.hjq.language;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import java.util.Locale;

public final class MultiLanguages {

    private static final String PREFS = "multi_languages";
    private static final String KEY_LOCALE = "app_locale";

    private static OnLanguageListener listener;
    private static Locale systemLocale;

    private MultiLanguages() {}

    /** The context to attach to an Application or Activity, with the app's locale when one is chosen. */
    public static Context attach(Context base) {
        if (!prefs(base).contains(KEY_LOCALE)) return base;
        Configuration config = new Configuration(base.getResources().getConfiguration());
        setLocale(config, getAppLanguage(base));
        return base.createConfigurationContext(config);
    }

    /** Applies the app's locale to every Activity and watches the system locale. */
    public static void init(final Application application) {
        systemLocale = getSystemLanguage(application);
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                Locale old = systemLocale;
                systemLocale = getSystemLanguage(application);
                if (prefs(application).contains(KEY_LOCALE)) apply(application.getResources(), getAppLanguage(application));
                if (!systemLocale.equals(old) && listener != null) listener.onSystemLocaleChange(old, systemLocale);
            }

            @Override
            public void onLowMemory() {}
        });
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) { // API 29+
                applyChosen(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) applyChosen(activity);
            }

            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    public static void setOnLanguageListener(OnLanguageListener onLanguageListener) {
        listener = onLanguageListener;
    }

    public static Locale getSystemLanguage(Context context) {
        Configuration config = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) return config.getLocales().get(0);
        return config.locale;
    }

    /** The chosen locale, or the system's when none is chosen. */
    public static Locale getAppLanguage(Context context) {
        String tag = prefs(context).getString(KEY_LOCALE, null);
        return tag != null ? Locale.forLanguageTag(tag) : getSystemLanguage(context);
    }

    /** Chooses {@code locale} for the app; true when the language in effect changed. */
    public static boolean setAppLanguage(Context context, Locale locale) {
        Locale old = getAppLanguage(context);
        prefs(context).edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
        return changed(context, old, locale);
    }

    /** Drops the chosen locale so that the app follows the system; true when the language in effect changed. */
    public static boolean clearAppLanguage(Context context) {
        Locale old = getAppLanguage(context);
        prefs(context).edit().remove(KEY_LOCALE).apply();
        return changed(context, old, getSystemLanguage(context));
    }

    private static boolean changed(Context context, Locale old, Locale now) {
        Locale.setDefault(now);
        apply(context.getResources(), now);
        Context app = context.getApplicationContext();
        if (app != null && app != context) apply(app.getResources(), now);
        if (now.equals(old)) return false;
        if (listener != null) listener.onAppLocaleChange(old, now);
        return true;
    }

    private static void applyChosen(Activity activity) {
        if (prefs(activity).contains(KEY_LOCALE)) apply(activity.getResources(), getAppLanguage(activity));
    }

    @SuppressWarnings("deprecation")
    private static void apply(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        setLocale(config, locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static void setLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.setLocales(new LocaleList(locale));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
