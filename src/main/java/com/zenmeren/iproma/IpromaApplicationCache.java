/*
 * Process-wide singleton that persists app state through the key-value methods of
 * BaseApplicationCache and through three serialized files in the app's cache directory. Through
 * keys it holds the recent search terms, the current username, password and user, the notification
 * counters, an accumulated notification text and the last registered samples. The files hold the
 * downloaded-document list (DownloadDocumentsJSON.dat), a legacy form of that list
 * (DownloadDocuments.dat) that migrateDownloadDocumentsIfNeeded converts and deletes at startup,
 * and a string map of cached responses (ResponseCache.dat). Every list or map operation reloads
 * the whole collection, changes it and rewrites it. The instance is built lazily from
 * IpromaApplication.getCurrent(), so it needs the application object to exist first.
 */
package com.zenmeren.iproma;

import android.content.Context;

import com.zenmeren.commons.BaseApplicationCache;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.model.DownloadDocument;
import com.zenmeren.iproma.model.User;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.samples.addNew.InsertSampleRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Project: iproma
 * Package: com.zenmeren.iproma
 */

public class IpromaApplicationCache extends BaseApplicationCache {
    private static final String KEY_RECENT_SEARCHED_KEYS = "KEY_RECENT_SEARCHED_KEYS";
    private static final String KEY_CURRENT_USERNAME = "CURRENT_USERNAME";
    private static final String KEY_CURRENT_PASSWORD = "CURRENT_PASSWORD";
    private static final String KEY_CURRENT_USER = "KEY_CURRENT_USER";
    private static final String KEY_NUM_UNREAD_NOTIFICATIONS = "KEY_NUM_UNREAD_NOTIFICATIONS";
    private static final String KEY_EXISTING_NOTIFICATION_MESSAGE = "KEY_EXISTING_NOTIFICATION_MESSAGE";
    private static final String KEY_NUM_NEW_NOTIFICATIONS_FOR_MAIN = "KEY_NUM_NEW_NOTIFICATIONS_FOR_MAIN";
    private static final String KEY_LAST_20_REGISTERED_SAMPLES = "KEY_LAST_REGISTERED_SAMPLES";
    private static final String KEY_REGISTERED_SAMPLES_ARRAY = "KEY_REGISTERED_SAMPLES_ARRAY";
    private static IpromaApplicationCache _instance;
    private static final String KEY_DOWNLOAD_DOCUMENT_LIST = "KEY_DOWNLOADED_DOCUMENTS_LIST";

    /**
     * Cap on the registered-sample history. addNewRegisteredSample keeps the new entry plus at
     * most 19 older ones.
     */
    private static final int MAX_REGISTERED_SAMPLES_COUNT = 20;

    private IpromaApplicationCache(Context c) {
        super(c);
    }

    public static IpromaApplicationCache getInstance() {
        // Created on first call and reused afterwards. Its context is the current application
        // object.
        if (_instance == null) {
            _instance = new IpromaApplicationCache(IpromaApplication.getCurrent());
        }
        return _instance;
    }

    public void addNewRecentSearchValue(String value) {
        ArrayList<String> searchKeys = getRecentSearchedValues();
        if (searchKeys == null) {
            searchKeys = new ArrayList<String>();
        }
        // Keeps most-recently-used order. A new value is prepended, and a repeated one moves to
        // the front. Starting from [a, b, c], adding b gives [b, a, c], and adding d gives [d, a,
        // b, c].
        int index = searchKeys.indexOf(value);
        if (index == -1) {
            searchKeys.add(0, value);
        } else {
            String repeatedKey = searchKeys.get(index);
            searchKeys.remove(index);
            searchKeys.add(0, repeatedKey);
        }

        // At most one entry is added per call, so removing the single oldest entry keeps the list
        // within MAX_SEARCHED_VALUES_HOLDER.
        if (searchKeys.size() > StaticResources.MAX_SEARCHED_VALUES_HOLDER) {
            searchKeys.remove(searchKeys.size() - 1);
        }

        saveStringArray(KEY_RECENT_SEARCHED_KEYS, searchKeys);
    }

    public ArrayList<String> getRecentSearchedValues() {
        // Never returns null: a missing stored array becomes an empty list.
        ArrayList<String> result = getStringArray(KEY_RECENT_SEARCHED_KEYS);
        if (result == null) {
            result = new ArrayList<String>();
        }

        return result;
    }

    public void setCurrentUserName(String userName) {
        saveString(KEY_CURRENT_USERNAME, userName);
    }

    public String getCurrentUserName() {
        return getString(KEY_CURRENT_USERNAME);
    }

    public void setCurrentPassword(String password) {
        saveString(KEY_CURRENT_PASSWORD, password);
    }

    public String getCurrentPass() {
        return getString(KEY_CURRENT_PASSWORD);
    }

    public void setCurrentUser(User currentUser) {
        if (currentUser != null) {
            // Stored as currentUser.toString(), and getCurrentUser parses it back as a JSONObject,
            // so that string must be JSON. Passing null clears the stored user.
            saveString(KEY_CURRENT_USER, currentUser.toString());
        } else {
            saveString(KEY_CURRENT_USER, null);
        }
    }

    public User getCurrentUser() {
        String strUser = getString(KEY_CURRENT_USER);
        // Returns null both when nothing is stored and when the stored text fails to parse.
        if (!StringUtils.isEmpty(strUser)) {
            try {
                return new User(new JSONObject(strUser));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }

    public int increaseAndGetNumNotificationsForAppIcon(int increase) {
        // Adds to the stored count and saves it. A stored 3 with increase 2 saves and returns 5.
        int numNotificationsForAppIcon = getNumNotificationsForAppIcon() + increase;
        saveInt(KEY_NUM_UNREAD_NOTIFICATIONS, numNotificationsForAppIcon);
        return numNotificationsForAppIcon;
    }

    public int getNumNotificationsForAppIcon() {
        return getInt(KEY_NUM_UNREAD_NOTIFICATIONS);
    }

    public void clearNumNotificationsForAppIcon() {
        saveInt(KEY_NUM_UNREAD_NOTIFICATIONS, 0);
    }

    /**
     * Appends without checking for duplicates, then rewrites the whole file.
     */
    public void addDownloadDocument(DownloadDocument dd) {

        ArrayList<DownloadDocument> downloadDocuments = loadDownloadDocuments();

        if (downloadDocuments == null) {
            downloadDocuments = new ArrayList<DownloadDocument>();
        }

        downloadDocuments.add(dd);

        saveDownloadDocuments(downloadDocuments);
    }

    public void removeDownloadDocument(DownloadDocument dd) {

        ArrayList<DownloadDocument> downloadDocuments = loadDownloadDocuments();
        if (downloadDocuments == null) {
            return;
        }

        int position = -1;
        // Matches by absolute path. If several entries share a path, the last one found is
        // removed.
        for (int i = 0; i < downloadDocuments.size(); i++) {
            if (downloadDocuments.get(i).getAbsolutePath().equals(dd.getAbsolutePath())) {
                position = i;
            }
        }
        // The file on disk is deleted only when a matching entry was found, but the list is saved
        // in either case.
        if (position != -1) {
            downloadDocuments.remove(position);
            try{
                File file = new File(dd.getAbsolutePath());
                if (file.delete()) {
                    LogUtils.d("file " + dd.getName() + " deleted!");
                }
            } catch (Exception e) {
                LogUtils.d("error deleting file: " + e);
            }

        }

        saveDownloadDocuments(downloadDocuments);

    }

    public ArrayList<DownloadDocument> retrieveDownloadDocuments() {
        ArrayList<DownloadDocument> downloadDocuments = loadDownloadDocuments();
        ArrayList<DownloadDocument> filteredDownloadDocuments = new ArrayList<DownloadDocument>();
        if (downloadDocuments != null) {
            for (DownloadDocument documentItem : downloadDocuments) {
                File documentFile = new File(documentItem.getAbsolutePath());
                // Entries whose file is missing or unreadable are dropped. For example, with three
                // entries and one file deleted from storage, the call returns two entries.
                if (documentFile.exists() && documentFile.canRead()) {
                    filteredDownloadDocuments.add(documentItem);
                }
            }
            // The stored list is rewritten only when something was pruned, so later calls see the
            // cleaned list.
            if (downloadDocuments.size() != filteredDownloadDocuments.size()) {
                saveDownloadDocuments(filteredDownloadDocuments);
            }
        }

        return filteredDownloadDocuments;
    }

    public void saveDownloadDocuments(ArrayList<DownloadDocument> downloadDocuments) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(IpromaApplication.getCurrent().getCacheDir().getAbsolutePath() + "/" + "DownloadDocumentsJSON" + ".dat");
            ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutputStream);
            // Each document is stored as its JSON text, and only the list of Strings is
            // Java-serialized, so the file does not rely on DownloadDocument's own serialization.
            ArrayList<String> downloadDocArray = new ArrayList<String>();
            for(DownloadDocument downloadDocument: downloadDocuments){
                downloadDocArray.add(downloadDocument.toJSONObject().toString());
            }
            objectOutput.writeObject(downloadDocArray);
            objectOutput.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void migrateDownloadDocumentsIfNeeded() {
        try {
            // The legacy file holds a directly serialized ArrayList<DownloadDocument>. Reading it
            // and re-saving it writes the JSON-string format, which replaces the current
            // DownloadDocumentsJSON.dat. When the legacy file is absent, the call does nothing.
            File olderDownloadDocumentsFile = new File(IpromaApplication.getCurrent().getCacheDir().getAbsolutePath() + "/" + "DownloadDocuments" + ".dat");
            if (olderDownloadDocumentsFile.exists()) {
                FileInputStream fileInputStream = new FileInputStream(olderDownloadDocumentsFile);
                ObjectInputStream objectInput = new ObjectInputStream(fileInputStream);
                try {
                    ArrayList<DownloadDocument> downloadDocuments = (ArrayList<DownloadDocument>) objectInput.readObject();
                    objectInput.close();
                    saveDownloadDocuments(downloadDocuments);
                } catch (Exception e) {
                    // File corrupted, it is not migrated
                }
                // Migrated or corrupted: in any case the older file is removed
                olderDownloadDocumentsFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    public ArrayList<DownloadDocument> loadDownloadDocuments() {
        // Returns an empty list when the file is absent. Because the exception is caught after the
        // loop starts, a bad entry yields the entries parsed before it rather than none.
        ArrayList<DownloadDocument> downloadDocuments = new ArrayList<DownloadDocument>();
        try {
            File downloadDocumentsFile = new File(IpromaApplication.getCurrent().getCacheDir().getAbsolutePath() + "/" + "DownloadDocumentsJSON" + ".dat");
            if (downloadDocumentsFile.exists()) {
                FileInputStream fileInputStream = new FileInputStream(downloadDocumentsFile);
                ObjectInputStream objectInput = new ObjectInputStream(fileInputStream);

                ArrayList<String> downloadDocArray = (ArrayList<String>) objectInput.readObject();
                objectInput.close();
                for(String downloadDocumentJSON: downloadDocArray){
                    downloadDocuments.add(new DownloadDocument(new JSONObject(downloadDocumentJSON)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadDocuments;
    }

    public void clearDownloadDocuments() {
        // Removes only the list file. The downloaded files themselves stay on disk.
        File f = new File(IpromaApplication.getCurrent().getCacheDir().getAbsolutePath() + "/" + "DownloadDocumentsJSON" + ".dat");
        if (f.exists()) {
            if (f.exists()) {
                f.delete();
            }
        }
    }

    public void addNewRegisteredSample(InsertSampleRequest request) {
        JSONArray samples = new JSONArray();

        // The new sample goes first with preSampleInSituParameters stripped, so stored history
        // entries never carry that field.
        JSONObject insertItem = request.toJson();
        insertItem.remove("preSampleInSituParameters");
        samples.put(insertItem);

        JSONObject currentRegisteredSamplesJson = getJSON(KEY_LAST_20_REGISTERED_SAMPLES);
        if (currentRegisteredSamplesJson != null) {
            JSONArray currentRegisteredSamplesJsonArray = currentRegisteredSamplesJson.optJSONArray(KEY_REGISTERED_SAMPLES_ARRAY);
            if (currentRegisteredSamplesJsonArray != null) {
                // Only the first 19 stored entries are considered, and any equal to the new
                // request are skipped. With 20 stored and the new one equal to the fifth, the
                // result is 1 + 18 = 19 entries.
                int len = Math.min(currentRegisteredSamplesJsonArray.length(), MAX_REGISTERED_SAMPLES_COUNT - 1);
                for (int i = 0; i < len; i++) {
                    if (!request.equals(new InsertSampleRequest(currentRegisteredSamplesJsonArray.optJSONObject(i)))) {
                        samples.put(currentRegisteredSamplesJsonArray.optJSONObject(i));
                    }
                }
            }
        }
        JSONObject resultJSONObject = new JSONObject();
        try {
            resultJSONObject.put(KEY_REGISTERED_SAMPLES_ARRAY, samples);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveJSON(KEY_LAST_20_REGISTERED_SAMPLES, resultJSONObject);
    }

    public ArrayList<InsertSampleRequest> getRegisteredSamplesArray() {
        ArrayList<InsertSampleRequest> samplesList = new ArrayList<InsertSampleRequest>();

        JSONObject registeredSamplesJson = getJSON(KEY_LAST_20_REGISTERED_SAMPLES);
        if (registeredSamplesJson != null) {
            if (registeredSamplesJson.has(KEY_REGISTERED_SAMPLES_ARRAY)) {
                JSONArray registeredSamplesJsonArray = registeredSamplesJson.optJSONArray(KEY_REGISTERED_SAMPLES_ARRAY);
                if (registeredSamplesJsonArray != null) {
                    for (int i = 0; i < registeredSamplesJsonArray.length(); i++) {
                        // Entries come back newest first, in the order addNewRegisteredSample
                        // wrote them.
                        samplesList.add(new InsertSampleRequest(registeredSamplesJsonArray.optJSONObject(i)));
                    }
                }
            }
        }
        return samplesList;
    }

    public void saveCacheResponseItem(String key, String itemValue) {
        // Every call reloads and rewrites the whole map. loadCacheResult supplies an empty map
        // when nothing is stored.
        HashMap<String, String> cacheResults = loadCacheResult();
        if (cacheResults == null) {
            cacheResults = new HashMap<>();
        }
        cacheResults.put(key, itemValue);
        saveCacheResult(cacheResults);
    }

    public String getCacheResponseItem(String key) {
        HashMap<String, String> cacheResults = loadCacheResult();
        // Returns null when the key is absent, and also when it was saved with a null value.
        if (cacheResults != null && cacheResults.containsKey(key)) {
            return cacheResults.get(key);
        }
        return null;
    }

    public void saveCacheResult(HashMap<String, String> responses) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(IpromaApplication.getCurrent().getCacheDir().getAbsolutePath() + "/" + "ResponseCache" + ".dat");
            ObjectOutputStream objectOutput = new ObjectOutputStream(fileOutputStream);
            // Write failures are silently ignored, so the previous file, if any, remains.
            objectOutput.writeObject(responses);
            objectOutput.close();
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, String> loadCacheResult() {
        // A missing or unreadable file yields an empty map rather than an error.
        HashMap<String, String> ret = new HashMap<>();
        try {
            FileInputStream fis = new FileInputStream(IpromaApplication.getCurrent().getCacheDir().getAbsolutePath() + "/" + "ResponseCache" + ".dat");
            ObjectInputStream ois = new ObjectInputStream(fis);
            ret = (HashMap<String, String>) ois.readObject();
            ois.close();
        } catch (Exception e) {
        }
        return ret;
    }

    public void clearCacheResult() {
        File f = new File(IpromaApplication.getCurrent().getCacheDir().getAbsolutePath() + "/" + "ResponseCache" + ".dat");
        if (f.exists()) {
            if (f.exists()) {
                boolean result = f.delete();
                LogUtils.d("CACHE RESPONSE CLEAR: " + result);
            }
        }
    }

    public void addNotificationMessage(String message) {
        String existingMessage = getNotificationMessage();
        if (existingMessage != null) {
            // Messages accumulate separated by newlines: adding "A" then "B" stores "A\nB" until
            // clearNotificationMessage resets the value to null.
            existingMessage += "\n" + message;
        } else {
            existingMessage = message;
        }

        saveString(KEY_EXISTING_NOTIFICATION_MESSAGE, existingMessage);
    }

    public String getNotificationMessage() {
        return getString(KEY_EXISTING_NOTIFICATION_MESSAGE);
    }

    public boolean hasNotificationMessage() {
        return getNotificationMessage() != null;
    }

    public void clearNotificationMessage() {
        saveString(KEY_EXISTING_NOTIFICATION_MESSAGE, null);
    }

    public int getOldNumNotifications() {
        int value = getInt(KEY_NUM_NEW_NOTIFICATIONS_FOR_MAIN);
        // A stored -1 is reported as 0.
        return value == -1 ? 0 : value;
    }

    public void setNewNumNotifications(int numNotifications){
        saveInt(KEY_NUM_NEW_NOTIFICATIONS_FOR_MAIN, numNotifications);
    }
}
