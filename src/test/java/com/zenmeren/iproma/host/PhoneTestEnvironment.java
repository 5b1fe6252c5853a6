package com.zenmeren.iproma.host;

import android.os.Environment;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenmeren.commons.BaseApplicationCache;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.utils.LoginUtils;

import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Named;

import org.robolectric.android.internal.AndroidTestEnvironment;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's environment made closer to a phone: the manifest's content providers are created
 * before Application.onCreate (FirebaseInitProvider sets Firebase up there), and the public folders
 * (Download) lie in the external storage root, as FileProvider's external-path expects, and each test
 * starts as a new process.
 * Robolectric finds {@link Spec} through META-INF/services, so every Robolectric test runs in it.
 */
public class PhoneTestEnvironment extends AndroidTestEnvironment {

    @Inject
    public PhoneTestEnvironment(@Named("runtimeSdk") Sdk runtimeSdk, @Named("compileSdk") Sdk compileSdk,
            ShadowProvider[] shadowProviders, TestEnvironmentLifecyclePlugin[] lifecyclePlugins) {
        super(runtimeSdk, compileSdk, shadowProviders, lifecyclePlugins);
        setInstallContentProviders(true);
    }

    @Override
    public void setUpApplicationState(String tmpDirName, Configuration configuration, AndroidManifest appManifest) {
        // FileProvider keeps the folders of the first test in a static map: let each test's provider read its own
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // each test is a new process on the phone: the app's singletons start empty
        startProcess();
        super.setUpApplicationState(tmpDirName, configuration, appManifest);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** What a new process starts with: the app's singletons empty (the stored data stays). */
    public static void startProcess() {
        ReflectionHelpers.setStaticField(IpromaApplicationCache.class, "_instance", null);
        ReflectionHelpers.setStaticField(LoginUtils.class, "_INSTANCE", null);
        ReflectionHelpers.setStaticField(BaseApplicationCache.class, "current", null);
        ReflectionHelpers.setStaticField(TrackerManager.class, "instance", null);
        // and no local broadcast receivers (the screens of earlier tests stay registered in its static instance)
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    public static class Spec extends AndroidSandbox.TestEnvironmentSpec {
        public Spec() {
            super(PhoneTestEnvironment.class);
        }
    }
}
