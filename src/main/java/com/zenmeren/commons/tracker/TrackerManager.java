/*
 * Keeps a map from screen class names to tracking labels and a list of analytics providers, and
 * passes each event or screen view to every provider in the order they were added.
 * configureWithFile must run before any screen is tracked, since a screen is reported only when
 * its simple class name has a label; events need no configuration.
 */
package com.zenmeren.commons.tracker;

import android.app.Activity;
import android.util.Xml;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Forwards screens and events to every registered provider. Screens are named by the codes of a
 * file of the form {@code <analytics><screen class="LoginActivity">LOGIN</screen>...</analytics>},
 * keyed by the simple class name of the activity or fragment; unlisted screens are not tracked.
 */
public class TrackerManager {

    private static TrackerManager instance;

    /**
     * Loading a second file adds to this map, and a class listed twice keeps the last label read.
     */
    private final HashMap<String, String> screenCodes = new HashMap<>();
    private final ArrayList<ITrackerProvider> providers = new ArrayList<>();

    public static TrackerManager getInstance() {
        if (instance == null) {
            instance = new TrackerManager();
        }
        return instance;
    }

    public void configureWithFile(InputStream inputStream) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "screen".equals(parser.getName())) {
                    screenCodes.put(parser.getAttributeValue(null, "class"), parser.nextText().trim());
                }
            }
        } catch (XmlPullParserException e) {
            // Parse errors are rethrown as IOException, and the finally block closes the stream
            // either way.
            throw new IOException(e);
        } finally {
            inputStream.close();
        }
    }

    public void addTrackerProvider(ITrackerProvider provider) {
        providers.add(provider);
    }

    public void trackEvent(String category, String action, String label) {
        // Taken once before the loop, so every provider records the same time for the event.
        long timeInMillis = System.currentTimeMillis();
        for (ITrackerProvider provider : providers) {
            provider.trackEvent(category, action, label, timeInMillis);
        }
    }

    public void trackScreenWithActivity(Activity activity) {
        // Only the simple name is used, so screens with the same class name in different packages
        // share one label.
        trackScreen(activity.getClass().getSimpleName(), activity.getPackageName());
    }

    public void trackScreenWithFragment(Fragment fragment) {
        // requireContext throws when the fragment is not attached.
        trackScreen(fragment.getClass().getSimpleName(), fragment.requireContext().getPackageName());
    }

    private void trackScreen(String className, String packageName) {
        String label = screenCodes.get(className);
        if (label == null) {
            return;
        }
        for (ITrackerProvider provider : providers) {
            provider.trackScreen(label, packageName);
        }
    }
}
