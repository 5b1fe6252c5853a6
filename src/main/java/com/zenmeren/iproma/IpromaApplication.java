/*
 * Android application object that, at startup, loads settings, language, analytics, push
 * registration and crash reporting, then serves as a static entry point for app-wide helpers.
 * onCreate runs a fixed sequence: it records the build environment in the cache, loads settings
 * from assets, configures Parse from those settings, creates notification channels, picks a
 * language, loads analytics, and migrates the stored download list. The order matters because
 * Parse reads its keys from AppSettings, so settings must load first. Other code reaches the app
 * through getInstance or getCurrent to get the start intent, the download folder, the version and
 * device details.
 */
package com.zenmeren.iproma;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zenmeren.commons.BaseApplication;
import com.zenmeren.commons.IApplicationContextListener;
import com.zenmeren.commons.settings.SettingsManager;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.activities.MainActivity;
import com.zenmeren.iproma.activities.login.LoginActivity;
import com.zenmeren.iproma.analytics.FirebaseAnalyticsTracker;
import com.zenmeren.iproma.notification.AppNotification;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.utils.LoginUtils;
import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.Crashes;
import com.parse.Parse;
import com.parse.ParseInstallation;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * @Project IPROMA
 * @Package com.zenmeren.iproma
 */
public class IpromaApplication extends BaseApplication implements IApplicationContextListener {
    public static final Locale LANG_ES = new Locale("es");
    public static final Locale LANG_EN = new Locale("en");

    private static final String APP_DOWNNLOAD = "/IPROMA";

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the first IpromaApplicationCache access on the next lines, whose singleton
        // is built from getCurrent().
        setCurrentApplication(this);

        LogUtils.LOG_ENABLED = true;
        LogUtils.LOG_TAG = getString(R.string.app_name);

        // The environment is written to the cache only when the build supplies a non-empty value,
        // so an empty build value leaves any earlier stored value in place.
        if (!StringUtils.isEmpty(BuildConfig.environment)) {
            IpromaApplicationCache.getInstance().saveString("BAS_KEY_CURRENT_ENVIRONMENT", BuildConfig.environment);
        }

        initAppSettings();
        initParse();
        AppNotification.configureAppChannels(this);
        initTranslations();
        initAnalytics();
        IpromaApplicationCache.getInstance().migrateDownloadDocumentsIfNeeded();

        AppCenter.start(this, "YOUR_APP_CENTER_APP_SECRET", Crashes.class);

    }

    private void initAppSettings() {
        try {
            // A failure here is only printed, so startup continues with whatever AppSettings
            // already holds, and initParse then reads those values.
            SettingsManager.getInstance().configureCacheWithFile(AppSettings.getInstance(), getAssets().open("settings/settings.xml"), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initParse() {

        // Outside production, the app key and server URL are logged, but the client key is logged
        // only as "<hidden>" or null.
        if (!AppSettings.getInstance().isProduction()) {
            LogUtils.d("Parse App Key: " + AppSettings.getInstance().getCOIpromaPushApplicationKey());
            LogUtils.d("Parse Client Key: " + (AppSettings.getInstance().getCOIpromaPushClientKey() != null ? "<hidden>" : null));
            LogUtils.d("Parse Push Url: " + AppSettings.getInstance().getCOIpromaPushUrl());
        }

        Parse.initialize(new Parse.Configuration.Builder(this)
                .clientKey(AppSettings.getInstance().getCOIpromaPushClientKey())
                .applicationId(AppSettings.getInstance().getCOIpromaPushApplicationKey())
                .server(AppSettings.getInstance().getCOIpromaPushUrl())
                .build()
        );

        // Once Firebase delivers the push token, it is copied into the Parse installation and
        // saved in the background, but only when it differs from the stored device token, so an
        // unchanged token causes no save.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                String token = task.getResult();
                ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
                if (currentInstallation != null && !token.equals(currentInstallation.getDeviceToken())) {
                    ParseInstallation.getCurrentInstallation().setDeviceToken(token);
                    ParseInstallation.getCurrentInstallation().saveInBackground();
                }
            }
        });
    }

    @Override
    protected void initTranslations() {
        // Runs only when no language is cached. The device language is kept if it is Spanish or
        // English, and anything else falls back to English: a "fr" device gets "en", and an "es"
        // device keeps "es".
        if (IpromaApplicationCache.getInstance().getLanguage() == null) {
            Locale currentLocale = Locale.getDefault();
            String lang = currentLocale.getLanguage().equals(LANG_ES.getLanguage()) ||
                    currentLocale.getLanguage().equals(LANG_EN.getLanguage()) ? currentLocale.getLanguage() : LANG_EN.getLanguage();
            setCurrentLanguage(lang);
        }
        Log.d("IpromaAplication", "initTranslations: " + getLanguage());
        // The parent class loads translations after the language is set, using
        // getRawTranslationsId.
        super.initTranslations();
    }

    private void initAnalytics() {
        try {
            TrackerManager.getInstance().configureWithFile(getAssets().open("analytics/analytics.xml"));
            TrackerManager.getInstance().addTrackerProvider(new FirebaseAnalyticsTracker());
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike the settings load, a missing or unreadable analytics.xml is fatal: it is
            // rethrown and aborts onCreate.
            throw new RuntimeException(e);
        }


    }

    @Override
    protected int getRawTranslationsId() {
        return R.raw.translations;
    }

    /**
     * These four context load and save callbacks are empty, so their outcomes have no effect here.
     */
    @Override
    public void onApplicationContextLoadFinished() {

    }

    @Override
    public void onApplicationContextLoadError() {

    }

    @Override
    public void onApplicationContextSaveFinished() {

    }

    @Override
    public void onApplicationContextSaveError() {

    }

    public File getDownloadDir() {
        // Resolves to the "/IPROMA" subfolder (APP_DOWNNLOAD) of the public Downloads directory.
        File downloadDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + APP_DOWNNLOAD);

        // The folder is created on first use, and a RuntimeException is thrown when it is missing
        // and cannot be created.
        if (!downloadDir.exists() && !downloadDir.mkdirs()) {
            throw new RuntimeException("Error al crear el directorio descargas:" + downloadDir.getAbsolutePath());
        }
        return downloadDir;

    }

    public static IpromaApplication getInstance() {
        // Casts the shared INSTANCE held by BaseApplication.
        return (IpromaApplication) INSTANCE;
    }

    public static IpromaApplication getCurrent() {
        return getInstance();
    }

    @Override
    public void init() {
        super.init();

        // Forces the cache singleton to be created during init.
        IpromaApplicationCache.getInstance();
    }

    public Intent getIntentStartApp() {

        // Logged-in users start at MainActivity, and everyone else starts at LoginActivity.
        return LoginUtils.isUserLogged() ?
                new Intent(this, MainActivity.class) :
                new Intent(this, LoginActivity.class);
    }

    @Override
    public String getApplicationVersion() {
        PackageManager manager = this.getPackageManager();
        try {
            return manager.getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns null when the package manager cannot find this app's own package.
            return null;
        }
    }

    @Override
    public void applicationStarted() {
        super.applicationStarted();
    }

    @Override
    public void applicationStopped() {
        super.applicationStopped();

    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        return null;
    }
}
