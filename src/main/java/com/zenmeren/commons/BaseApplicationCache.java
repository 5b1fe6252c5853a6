package com.zenmeren.commons;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Application-wide store that survives process restarts: scalars, JSON and string lists live in
 * SharedPreferences, byte data in files under the app's files dir. The last instance created is
 * the current one.
 */
public class BaseApplicationCache {

    private static final String PREFERENCES_NAME = "BaseApplicationCache";
    private static final String KEY_CURRENT_LANGUAGE = "BAS_KEY_CURRENT_LANGUAGE";

    private static BaseApplicationCache current;

    private final SharedPreferences preferences;
    private final File filesDir;

    public BaseApplicationCache(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        filesDir = new File(context.getFilesDir(), PREFERENCES_NAME);
        current = this;
    }

    /**
     * Null until a cache has been created.
     */
    public static BaseApplicationCache getCurrent() {
        return current;
    }

    //region Language

    public String getLanguage() {
        return getString(KEY_CURRENT_LANGUAGE);
    }

    public void setLanguage(String language) {
        saveString(KEY_CURRENT_LANGUAGE, language);
    }

    //endregion

    //region Values

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /**
     * A null value removes the key.
     */
    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    /**
     * Returns -1 when the key is absent.
     */
    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * Returns null when the key is absent.
     */
    public Long getLong(String key) {
        return preferences.contains(key) ? preferences.getLong(key, 0) : null;
    }

    public void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    /**
     * Returns null when the key is absent or its text is not a JSON object.
     */
    public JSONObject getJSON(String key) {
        String json = getString(key);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveJSON(String key, JSONObject value) {
        saveString(key, value == null ? null : value.toString());
    }

    /**
     * Returns null when the key is absent.
     */
    public ArrayList<String> getStringArray(String key) {
        String json = getString(key);
        if (json == null) {
            return null;
        }
        ArrayList<String> result = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getString(i));
            }
        } catch (JSONException e) {
            return null;
        }
        return result;
    }

    public void saveStringArray(String key, ArrayList<String> value) {
        saveString(key, value == null ? null : new JSONArray(value).toString());
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).commit();
    }

    //endregion

    //region Files

    public void saveFile(String key, byte[] data) throws IOException {
        filesDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(filesDir, key))) {
            out.write(data);
        }
    }

    /**
     * A key never saved throws FileNotFoundException.
     */
    public byte[] loadFile(String key) throws IOException {
        File file = new File(filesDir, key);
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        return data;
    }

    //endregion

    /**
     * Removes every value and file except the language: it is the user's choice for the device,
     * not session data, and logout restarts the app expecting it (MainActivity compares it without
     * a null check). Writes are committed at once because logout then kills the process.
     */
    public void cleanAll() {
        String language = getLanguage();
        preferences.edit().clear().putString(KEY_CURRENT_LANGUAGE, language).commit();
        File[] files = filesDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
