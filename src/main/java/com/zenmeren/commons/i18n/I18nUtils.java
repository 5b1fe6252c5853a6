package com.zenmeren.commons.i18n;

import android.content.Context;

import com.zenmeren.commons.BaseApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Static access to the translations of the current application, and the reader of the
 * translations file.
 */
public class I18nUtils {

    public static String getTranslatedResource(int resourceId) {
        return BaseApplication.getCurrent().getTranslatedResource(resourceId);
    }

    public static String getTranslatedResource(String resource) {
        return BaseApplication.getCurrent().getTranslatedResource(resource);
    }

    /**
     * Texts are stored with Java format specifiers, so the pattern is the translated text itself.
     */
    public static String getTranslatedResourceForFormat(int resourceId) {
        return getTranslatedResource(resourceId);
    }

    /**
     * Reads a UTF-8 tab-separated raw file into languages (language -> key -> text). The first line
     * is "key", then one column per language code; each other line is a key and its texts in the
     * same column order. Blank lines are skipped.
     */
    public static void addTranslations(Context context, int rawResourceId, Hashtable<String, Hashtable<String, String>> languages) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(rawResourceId), StandardCharsets.UTF_8))) {
            String[] header = reader.readLine().split("\t");
            for (int i = 1; i < header.length; i++) {
                if (!languages.containsKey(header[i])) {
                    languages.put(header[i], new Hashtable<>());
                }
            }

            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] columns = line.split("\t", -1);
                for (int i = 1; i < columns.length && i < header.length; i++) {
                    languages.get(header[i]).put(columns[0], columns[i]);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
