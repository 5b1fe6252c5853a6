/*
 * Records a downloaded XLS or PDF document (file path, display name, creation time and type code)
 * and converts it to and from JSON. The File constructor stamps the current time. The JSON
 * constructor restores what toJSONObject writes, with the date stored as epoch milliseconds. The
 * icon and MIME type are worked out on demand from the type code and the path's extension, and the
 * size is read from disk on every call.
 */
package com.zenmeren.iproma.model;

import android.webkit.MimeTypeMap;

import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.utils.StaticResources;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDocument implements Serializable {

    public static final int TYPE_XLS = 1;
    public static final int TYPE_PDF = 2;
    /**
     * Day/month/year, then hour and minute on a 12-hour clock (hh runs 1 to 12) with the AM/PM
     * marker in the app locale.
     */
    private final SimpleDateFormat mDateFormatter = new SimpleDateFormat("dd'/'MM'/'yyyy' - 'hh':'mm' 'a", StaticResources.APP_LOCALE);
    private String absolutePath;
    private String name;
    private Date date;
    private int type;

    public DownloadDocument(int type, String name, File file) {
        absolutePath = file.getAbsolutePath();
        this.name = name;
        date = new Date();
        this.type = type;
    }

    /**
     * A missing "absolute_path", "type" or "date" throws JSONException; a missing "name" gives "".
     */
    public DownloadDocument(JSONObject json) throws JSONException {
        absolutePath = json.getString("absolute_path");
        name = json.optString("name");
        type = json.getInt("type");
        date = new Date(json.getLong("date"));
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    /**
     * Only TYPE_XLS gets the spreadsheet icon; PDF and any other type value fall through to the
     * PDF icon.
     */
    public int getIcon() {
        if (type == TYPE_XLS) {
            return R.drawable.ic_doc_xml;
        } else {
            return R.drawable.ic_doc_pdf;
        }
    }

    /**
     * Returns "" when no date is set, instead of passing null to the formatter.
     */
    public String getDateFormatted() {
        if (date != null) {
            return mDateFormatter.format(date);
        }
        return "";
    }

    public String getName() {
        return name;
    }

    /**
     * The extension is taken from the stored path, so "/dir/report.pdf" gives "pdf", which
     * MimeTypeMap maps to "application/pdf". An extension it has no mapping for yields null.
     */
    public String getMimeType() {
        String extension = MimeTypeMap.getFileExtensionFromUrl(getAbsolutePath());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    /**
     * File.length() is 0 when the file no longer exists, so a deleted download reports size 0
     * rather than failing.
     */
    public long getFileSize() {
        return (new File(absolutePath)).length();
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject doc = new JSONObject();

        // An empty name is left out; the JSON constructor reads it back as "".
        if (!StringUtils.isEmpty(name)) {
            doc.put("name", name);
        }
        doc.put("type", type);
        doc.put("absolute_path", absolutePath);
        // Epoch milliseconds, which the JSON constructor reads back with getLong and new
        // Date(long).
        doc.put("date", date.getTime());
        return doc;
    }

    @Override
    public String toString() {
        // If building the JSON fails, the stack trace is printed and the default Object string is
        // returned instead.
        try {
            return toJSONObject().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.toString();
    }
}
