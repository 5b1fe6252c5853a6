/*
 * Describes one webservice call: the response class to build, an id used for logging and caching,
 * the HTTP method and base URL, headers, repeatable query or form parameters, a JSON body, cache
 * settings and an optional download target. BaseService reads all of this through the getters.
 * getUrl and getExtraParams decide where parameters go: they are appended to the URL for GET and
 * DELETE, and sent by the service as a form body otherwise. Subclasses fill the fields in their
 * constructors, and executeAsFuture hands the request to a fresh BaseService.
 */
package com.zenmeren.iproma.webservice.base;

import com.zenmeren.commons.utils.MD5Utils;
import com.zenmeren.iproma.model.DownloadDocument;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest<T extends BaseResponse> {

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    /**
     * BaseService instantiates this class reflectively through a constructor taking one
     * JSONObject, so every T must declare such a constructor.
     */
    private final Class<T> responseClass;
    private String id;
    private String method;
    private String url;
    private final HashMap<String, String> headers;
    /**
     * Maps each parameter name to all its values, in insertion order; a repeated name yields one
     * name=value pair per value. Stays null until the first addParam or setParams.
     */
    private LinkedHashMap<String, ArrayList<String>> paramsNew;
    /**
     * Body fields serialized by getJsonData; when non-empty, BaseService sends them for POST and
     * PUT in preference to the form parameters.
     */
    protected Map<String, Object> jsonContent;
    private boolean cacheable;
    /**
     * Cache lifetime in milliseconds that BaseService copies before checking whether a cached
     * reply is still fresh; zero makes any stored reply usable.
     */
    private long ttl;
    /**
     * Target file for PDF or Excel replies; it must be set whenever the server may answer with one
     * of those content types, because BaseService writes the body to its path.
     */
    private DownloadDocument downloadDocument;

    public BaseRequest(Class<T> cls, String id, String method, String url) {
        this.responseClass = cls;
        this.id = id;
        this.method = method;
        this.url = url;

        this.cacheable = false;
        this.headers = new HashMap<>();
    }

    public DownloadDocument getDownloadDocument() {
        return downloadDocument;
    }

    public void setDownloadDocument(DownloadDocument downloadDocument) {
        this.downloadDocument = downloadDocument;
    }

    public String getId() {
        return id;
    }

    public String getIdForCache() {
        String idForCache;

        // Only cacheable GET requests append an MD5 of the query string, so one endpoint with
        // different parameters gets separate cache entries; for example, page 0 and page 1 of
        // ANALYSIS_TYPES differ in the offset parameter and so in the hash.
        if (isCacheable() && GET.equals(getMethod())) {
            idForCache = getId() + "_" + MD5Utils.calculateMD5(getExtraParams());
        } else {
            idForCache = getId();
        }

        return idForCache;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {

        // GET and DELETE carry their parameters in the URL, after the "?" getExtraParams adds.
        if (method.equals(GET) || method.equals(DELETE)) {
            // Nothing is appended when there are no parameters, since getExtraParams then returns
            // an empty string.
            return url +  getExtraParams();
        }

        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, ArrayList<String>> getParams() {
        return paramsNew;
    }

    public void setParams(LinkedHashMap<String, ArrayList<String>> params) {
        this.paramsNew = params;
    }

    public Map<String, Object> getJsonParams() {
        return this.jsonContent;
    }

    public void setJsonParams(Map<String, Object> contentParams) {
        this.jsonContent = contentParams;
    }

    /**
     * Values accumulate per name rather than replace: addParam("sort", a) followed by
     * addParam("sort", b) keeps both and later produces sort=a&sort=b.
     */
    public void addParam(String apiName, String value) {
        if (paramsNew == null) {
            paramsNew = new LinkedHashMap<>();
        }

        ArrayList<String> list;
        if (paramsNew.get(apiName) == null) {
            list = new ArrayList<>();
        } else {
            list = paramsNew.get(apiName);
        }

        list.add(value);
        paramsNew.put(apiName, list);
    }

    public void addJSONContent(String key, Object value) {
        if (this.jsonContent == null) {
            this.jsonContent = new HashMap<>();
        }

        this.jsonContent.put(key, value);
    }

    /**
     * Builds a new JSONObject from jsonContent on every call; with no content it returns an empty
     * object.
     */
    public JSONObject getJsonData() throws JSONException {
        JSONObject jsonData = new JSONObject();

        if (jsonContent != null) {
            for (String key : jsonContent.keySet()) {
                jsonData.put(key, jsonContent.get(key));
            }
        }

        return jsonData;
    }

    public boolean hasHeaders() {
        // headers is created in the constructor and is final, so this becomes true only after
        // addHeader has been called.
        return headers != null && headers.isEmpty() == false;
    }

    public HashMap<String, String> getHeaders() {
        return this.headers;
    }

    public void addHeader(String header, String value) {
        this.headers.put(header, value);
    }

    public boolean hasParams() {
        return paramsNew != null && paramsNew.isEmpty() == false;
    }

    public boolean hasJSONContent() {
        return jsonContent != null && jsonContent.isEmpty() == false;
    }

    /**
     * Joins parameters as key=value pairs separated by "&", URL-encoding each value as UTF-8 but
     * leaving keys as they are. For example, parameters a=1 and b=2 give "?a=1&b=2" for GET and
     * "a=1&b=2" for POST. Returns an empty string when there are no parameters.
     */
    public String getExtraParams() {
        String params = "";

        if (paramsNew != null && paramsNew.size() > 0) {
            try {
                StringBuilder sb = new StringBuilder();

                // The "?" is added only for GET and DELETE, where the string is appended to the
                // URL; form bodies get none.
                if (GET.equals(getMethod()) || DELETE.equals(getMethod())) {
                    sb.append("?");
                }

                for (String key : paramsNew.keySet()) {
                    ArrayList<String> value = paramsNew.get(key);

                    if (value.size() == 1) {
                        // Length greater than 1 skips the "&" before the first pair in both cases:
                        // after "?" for GET and DELETE, or an empty builder otherwise. A
                        // one-character first pair would still get "&" in front of it.
                        if (sb.length() > 1) {
                            sb.append("&");
                        }

                        sb.append(key);
                        sb.append("=");
                        sb.append(URLEncoder.encode(value.get(0), "utf-8"));
                    } else {
                        // A multi-valued name repeats its key once for each value.
                        for (String v : value) {
                            if (sb.length() > 1) {
                                sb.append("&");
                            }

                            sb.append(key);
                            sb.append("=");
                            sb.append(URLEncoder.encode(v, "utf-8"));
                        }
                    }
                }

                params = sb.toString();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        return params;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public Class<? extends BaseResponse> getResponseClass() {
        return responseClass;
    }

    /**
     * Calls the webservice asynchronously and returns a CompletableFuture with the response.
     */
    public CompletableFuture<T> executeAsFuture() {
        return new BaseService().executeAsFuture(this);
    }
}
