/*
 * Application base that keeps a static reference to itself, a translation table keyed by language
 * and source text, and a foreground flag derived from activity lifecycle callbacks. onCreate
 * stores the instance, caches the version name and process id, and registers itself for callbacks.
 * Subclasses supply a raw translations resource and call initTranslations, which loads the table
 * and picks the cached language or else the device one. The getTranslatedResource methods then
 * read that table. Start and stop callbacks keep a count of started activities and flip the
 * foreground flag at the first start and the last stop, ignoring configuration changes.
 */
package com.zenmeren.commons;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.NetworkUtils;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public abstract class BaseApplication extends Application implements ITranslatable, Application.ActivityLifecycleCallbacks {

    /**
     * Set first in onCreate, so code run from init onward can reach the application through
     * getCurrent.
     */
    protected static BaseApplication INSTANCE;

    private String applicationVersion;
    private boolean applicationInForeground = false;
    /**
     * Count of activities between onStart and onStop; reaching 1 or 0 marks the app entering or
     * leaving the foreground.
     */
    private int activityReferences = 0;
    /**
     * Holds whether the last stopped activity stopped for a configuration change such as rotation;
     * only onActivityStopped updates it.
     */
    private boolean isActivityChangingConfigurations = false;

    /**
     * The outer key is a language code, and the inner map goes from source text to its
     * translation.
     */
    private Hashtable<String, Hashtable<String, String>> languages;
    private String language;

    /**
     * Process id captured in init and targeted by exitApplication.
     */
    private int pid;

    @Override
    public void onCreate() {
        INSTANCE = this;
        init();
        super.onCreate();
        this.registerActivityLifecycleCallbacks(this);
    }

    public static BaseApplication getCurrent() {
        return INSTANCE;
    }

    public void setCurrentApplication(BaseApplication baseApplication) {
        INSTANCE = baseApplication;
    }

    public void init() {
        getApplicationVersion();
        pid = android.os.Process.myPid();
    }

    protected void initTranslations() {
        languages = new Hashtable<>();

        // I18nUtils merges the entries from the subclass's raw resource into the fresh table.
        addTranslationsFromResourceId(getRawTranslationsId());

        // A language stored earlier through setCurrentLanguage takes priority; with no cache or no
        // stored value, the device locale's language is used.
        language = getCachedLanguage();
        if (language == null) {
            language = getCurrentDeviceLanguage();
        }
    }

    protected abstract int getRawTranslationsId();

    private void addTranslationsFromResourceId(int resourceId) {
        I18nUtils.addTranslations(this, resourceId, languages);
    }

    public void setCurrentLanguage(String language) {
        this.language = language;
        // Persisted through BaseApplicationCache so a later initTranslations picks it up.
        saveLanguageToCache(language);
    }

    private void saveLanguageToCache(String language) {
        BaseApplicationCache.getCurrent().setLanguage(language);
    }

    private String getCachedLanguage() {
        if (BaseApplicationCache.getCurrent() == null) {
            return null;
        }

        return BaseApplicationCache.getCurrent().getLanguage();
    }

    public boolean hasNetworkConnection() {
        return NetworkUtils.isNetworkAvailable(this);
    }

    public static SharedPreferences getSharedPreferences(Application application) throws PackageManager.NameNotFoundException {
        PackageManager manager = application.getPackageManager();
        ApplicationInfo info = manager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
        // The preferences file is named after the process name from the manifest and opened
        // private to this app; throws if the package is not found.
        return application.getSharedPreferences(info.processName, Context.MODE_PRIVATE);
    }

    @Override
    public String getTranslatedResource(String resource) {
        return getTranslatedResource(resource, language);
    }

    public String getTranslatedResource(String resource, String lang) {
        // Expects initTranslations to have run, since languages is only created there.
        Hashtable<String, String> translations = languages.get(lang);

        if (translations != null) {
            String localizedString = translations.get(resource);
            if (localizedString != null) {
                resource = localizedString;
            }
        }

        // A two-character backslash-n sequence becomes a real line break, whether the text came
        // from the table or is the untranslated key.
        resource = resource.replace("\\n", "\n");

        return resource;
    }

    @Override
    public String getTranslatedResource(int resourceId) {
        // The string for the id in the app's resources is the lookup key.
        return getTranslatedResource(getString(resourceId));
    }

    public String getApplicationVersion() {
        // Looked up once and cached. If the lookup fails the value stays null and is retried on
        // the next call.
        if (applicationVersion == null) {
            try {
                applicationVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return applicationVersion;
    }

    public boolean isApplicationInForeground() {
        return applicationInForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // ActivityLifecycleCallbacks Implementation
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityReferences++;
        // Example: A starts (count 1, started), B starts over it (2), A stops (1), B stops (0,
        // stopped). On a rotation the stop sees a configuration change and skips
        // applicationStopped. The recreated activity's start still sees the flag true and skips
        // applicationStarted, so the app stays in the foreground.
        if (activityReferences == 1 && !isActivityChangingConfigurations) {
            applicationStarted();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // ActivityLifecycleCallbacks Implementation
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // ActivityLifecycleCallbacks Implementation
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Read before the decrement so this check, and the next start, know whether this stop is
        // part of a recreation.
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        activityReferences--;
        if (activityReferences == 0 && !isActivityChangingConfigurations) {
            applicationStopped();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // ActivityLifecycleCallbacks Implementation
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // ActivityLifecycleCallbacks Implementation
    }

    public void applicationStarted() {
        applicationInForeground = true;
    }

    public void applicationStopped() {
        applicationInForeground = false;
    }

    public String getLanguage() {
        return language;
    }

    public void exitApplication() {
        // Kills the process recorded in init, then the current one; both ids are the same when
        // called within the same process.
        android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getCurrentDeviceLanguage() {
        // Lowercase ISO 639 language code of the default locale, such as es, without the region.
        return Locale.getDefault().getLanguage();
    }

    public static String getCurrentDeviceLanguageFromValidLanguages(String defaultLanguage, List<String> validLangs) {
        String deviceLang = getCurrentDeviceLanguage();

        // Example: device language fr, valid list [en, es] and default en gives en; device
        // language es gives es.
        if (validLangs.contains(deviceLang)) {
            return deviceLang;
        }

        return defaultLanguage;
    }
}
