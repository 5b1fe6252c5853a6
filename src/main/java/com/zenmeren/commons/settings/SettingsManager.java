/*
 * Reads one environment's key/value pairs from an XML settings stream into a BaseSettings in a
 * single pull-parser pass. The environment is either fixed up front from the application cache or
 * taken as the first environment element met, and setting elements count only while inside it.
 */
package com.zenmeren.commons.settings;

import android.util.Xml;

import com.zenmeren.commons.BaseApplicationCache;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads settings files of the form
 * {@code <settings><environment name="PROD"><setting key="K">value</setting>...</environment>...</settings>}.
 */
public class SettingsManager {

    /**
     * Preference key for the chosen environment name; BaseApplicationCache.cleanAll clears it, and
     * after that the first environment in the file is used.
     */
    private static final String KEY_CURRENT_ENVIRONMENT = "BAS_KEY_CURRENT_ENVIRONMENT";

    private static SettingsManager instance;

    public static SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }

    /**
     * Copies the settings of one environment into settings: the one named in the application cache
     * under BAS_KEY_CURRENT_ENVIRONMENT when useCachedEnvironment is true, else the first in the file.
     */
    public void configureCacheWithFile(BaseSettings settings, InputStream inputStream, boolean useCachedEnvironment) throws XmlPullParserException, IOException {
        // With useCachedEnvironment true a BaseApplicationCache must already exist, because
        // getCurrent returns null until one is created.
        String environment = useCachedEnvironment ? BaseApplicationCache.getCurrent().getString(KEY_CURRENT_ENVIRONMENT) : null;
        String currentEnvironment = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("environment".equals(parser.getName())) {
                    currentEnvironment = parser.getAttributeValue(null, "name");
                    if (environment == null) {
                        // Only the first environment met fills a null choice: with PROD then DEV
                        // in the file, PROD's settings are copied.
                        environment = currentEnvironment;
                    }
                } else if ("setting".equals(parser.getName()) && environment.equals(currentEnvironment)) {
                    // nextText reads up to the closing tag, trimming drops the file's indentation,
                    // and a repeated key overwrites the earlier value.
                    settings.setValue(parser.getAttributeValue(null, "key"), parser.nextText().trim());
                }
            }
        } finally {
            inputStream.close();
        }
    }
}
