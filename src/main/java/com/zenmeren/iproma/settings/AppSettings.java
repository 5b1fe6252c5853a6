/*
 * Holds the process-wide settings of the selected environment and reads each one by its key.
 */
package com.zenmeren.iproma.settings;

import com.zenmeren.commons.settings.BaseSettings;

/**
 * Environment settings read from assets/settings/settings.xml at start-up.
 */
public class AppSettings extends BaseSettings {

    /**
     * One shared instance, created on first use and filled by SettingsManager; every getter
     * returns null for a key missing from that environment.
     */
    private static AppSettings instance;

    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public String getCOIpromaWebserviceBaseURL() {
        return getValue("COIpromaWebserviceBaseURL");
    }

    public String getCOIpromaWebserviceSamplePDFURL() {
        return getValue("COIpromaWebserviceSamplePDFURL");
    }

    public String getCOIpromaWebserviceRecoverPasswordURL() {
        return getValue("COIpromaWebserviceRecoverPasswordURL");
    }

    public String getCOIpromaPushApplicationKey() {
        return getValue("COIpromaPushApplicationKey");
    }

    public String getCOIpromaPushClientKey() {
        return getValue("COIpromaPushClientKey");
    }

    public String getCOIpromaPushUrl() {
        return getValue("COIpromaPushUrl");
    }

    public boolean isProduction() {
        // parseBoolean is true only for "true", ignoring case, so a missing or other value means
        // not production.
        return Boolean.parseBoolean(getValue("production"));
    }
}
