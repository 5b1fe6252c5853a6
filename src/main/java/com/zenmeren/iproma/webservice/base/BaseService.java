/*
 * Executes BaseRequest objects over HttpURLConnection and turns the replies into BaseResponse
 * subclasses, with a response cache and one automatic re-login. getSync calls processRequest,
 * which answers from the cache, performs the HTTP exchange, or builds a failure JSON; the
 * resulting JSON is passed reflectively to the constructor of the request's response class. On a
 * 401 the service logs in again with the stored credentials, refreshes the current user and
 * repeats the original request once. getGetAsync runs getSync on a new thread and posts the result
 * to the Android main thread, and executeAsFuture adapts that callback into a CompletableFuture.
 * The ttl field is copied from each request in processRequest and read by thereIsNewVersion, so it
 * is state shared between those calls.
 */
package com.zenmeren.iproma.webservice.base;

import android.os.Handler;
import android.os.Looper;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.NetworkUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.IpromaApplication;
import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.DownloadDocument;
import com.zenmeren.iproma.model.User;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.webservice.login.LoginRequest;
import com.zenmeren.iproma.webservice.login.LoginResponse;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseService {

    /**
     * Prefix for cache keys that hold the time, in milliseconds, of the last HTTP 200 JSON reply
     * for a cache id.
     */
    public static final String PREFIX_KEY = "SERVICE_VERSION_";

    /**
     * Replaced by the request's own ttl at the start of every processRequest.
     */
    private long ttl = JsonResources.SERVICE_TTL_DEFAULT;

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    /**
     * Returns a response for the request and tries once more after a re-login when the server
     * answers 401. If the failing request is itself a login, or the re-login fails, it returns an
     * ErrorResponse flagged as an auth error with the credentials message. A second 401 on the
     * repeated request is not caught here and propagates to the caller.
     */
    public BaseResponse getSync(BaseRequest request) throws Exception {
        try {
            JSONObject data = processRequest(request);
            return parseResponse(request, data);
        } catch (AuthIpromaException error) {
            if (!(request instanceof LoginRequest)) {
                LoginRequest loginRequest = new LoginRequest(LoginUtils.getCurrentUsername(), LoginUtils.getCurrentPassword());
                JSONObject data = processRequest(loginRequest);

                // The cast relies on LoginRequest declaring LoginResponse as its response class.
                LoginResponse loginResponse = (LoginResponse) parseResponse(loginRequest, data);
                if (loginResponse.isSuccess()) {
                    // The refreshed user must be stored before the retry, because processRequest
                    // reads the current user on each call to set the signature headers.
                    LoginUtils.getInstance().updateCurrentUser(loginResponse.getUser());

                    data = processRequest(request);
                    return parseResponse(request, data);
                } else {
                    ErrorResponse errorResponse = new ErrorResponse(false, I18nUtils.getTranslatedResource(R.string.TR_ERROR_CREDENCIALES));
                    errorResponse.setAuthError(true);
                    return errorResponse;
                }
            } else {
                ErrorResponse errorResponse = new ErrorResponse(false, I18nUtils.getTranslatedResource(R.string.TR_ERROR_CREDENCIALES));
                errorResponse.setAuthError(true);
                return errorResponse;
            }
        }
    }

    /**
     * Looks up the response class's constructor that takes exactly one JSONObject; a class without
     * one makes this throw, and asynchronous callers then receive an ErrorResponse.
     */
    private BaseResponse parseResponse(BaseRequest request, JSONObject data) throws Exception {
        Constructor constructor = request.getResponseClass().getDeclaredConstructor(JSONObject.class);
        return (BaseResponse) constructor.newInstance(data);
    }

    /**
     * Starts a new thread on each call; the listener is invoked on the main thread in both
     * outcomes, with an ErrorResponse when getSync throws.
     */
    public <T extends BaseResponse> void getGetAsync(BaseRequest<T> request, IServiceResponse<T> listener) {
        new GetRequestThread(request, listener).start();
    }

    /**
     * Calls the webservice asynchronously and returns a CompletableFuture with the response.
     */
    public <T extends BaseResponse> CompletableFuture<T> executeAsFuture(BaseRequest<T> request) {

        CompletableFuture<T> completableFuture = new CompletableFuture<>();

        // Each call creates a new BaseService, so this instance's ttl is not touched by the
        // request.
        new BaseService().getGetAsync(
                request,
                new IServiceResponse<T>() {
                    @Override
                    public void onCallObtained(String caller, T response) {

                        // Unsuccessful responses, including ErrorResponse objects from the worker
                        // thread, complete the future exceptionally with the response's error
                        // message, so callers of the future never receive a failed response
                        // object.
                        if (response.isSuccess()) {
                            completableFuture.complete(response);
                        } else {
                            completableFuture.completeExceptionally(new Exception(response.getErrorMessage()));
                        }
                    }
                }
        );

        return completableFuture;
    }

    /**
     * Returns the reply as JSON from the network, from the cache or from a locally built failure
     * object, and throws AuthIpromaException on HTTP 401. PDF and Excel replies are written to a
     * file and answered with a synthetic success object.
     */
    private JSONObject processRequest(BaseRequest request) throws Exception {
        JSONObject returnObject = null;

        LogUtils.d(String.format("[%s] LAUNCH %s REQUEST TO %s ", request.getId(), request.getMethod(), request.getUrl()));

        // Must come before the cache test below, which reads ttl through thereIsNewVersion.
        setTtl(request.getTtl());

        // The network is used unless a cacheable request finds a non-empty cached reply that is
        // still fresh, or ttl is 0. For example, with ttl 60000 and a reply stored 30000 ms ago,
        // thereIsNewVersion is false and the cache wins even online; after 90000 ms the network is
        // called again.
        if (NetworkUtils.isNetworkAvailable(IpromaApplication.getCurrent()) && !(request.isCacheable() && (!thereIsNewVersion(request.getIdForCache()) || ttl == 0) && !StringUtils.isEmpty(getResponseFromCache(request.getIdForCache())))) {
            Charset UTF8 = Charset.forName("UTF-8");

            URL url = new URL(request.getUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Timeouts are in milliseconds: 25 seconds to read and 30 seconds to connect.
            conn.setReadTimeout(25000);
            conn.setConnectTimeout(30000);
            conn.setRequestMethod(request.getMethod());
            conn.setRequestProperty("Accept-Charset", "UTF-8");

            User currentUser = LoginUtils.getInstance().getCurrentUser();
            String currentLanguage = IpromaApplication.getCurrent().getLanguage();

            // Authentication headers only when a user is logged in
            if (currentUser != null) {
                conn.setRequestProperty("GG-User-Signature", currentUser.getUserToken());
                conn.setRequestProperty("GG-User-Login", currentUser.getLogin());
                conn.setRequestProperty("GG-Language", currentLanguage);
            }

            // User headers
            if (request.hasHeaders()) {
                Map<String, String> headers = request.getHeaders();

                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    conn.setRequestProperty(key, value);
                }
            }

            // Only POST and PUT send a body. A JSON body takes precedence, and form parameters are
            // sent only when there is no JSON content.
            if (BaseRequest.POST.equals(request.getMethod()) || BaseRequest.PUT.equals(request.getMethod())) {
                conn.setDoOutput(true);

                // JSON content
                if (request.hasJSONContent()) {
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");

                    JSONObject dataJSON = request.getJsonData();

                    OutputStream os = conn.getOutputStream();
                    byte[] buffer = new byte[1024];
                    InputStream in = new ByteArrayInputStream(dataJSON.toString().getBytes(UTF8));
                    int bytesRead = -1;
                    while ((bytesRead = in.read(buffer)) != -1) {
                        os.write(buffer, 0, bytesRead);
                    }
                    os.close();

                    LogUtils.d(String.format("[%s] SEND JSON DATA: %s", request.getId(), dataJSON.toString(1)));
                }

                // Params content
                else if (request.hasParams()) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");

                    String data = request.getExtraParams();
                    byte[] dataBytes = data.getBytes(Charset.forName("UTF-8"));

                    // Content-Length is the byte count of the UTF-8 encoded form string.
                    conn.setRequestProperty("Content-Length", Integer.toString(dataBytes.length));

                    OutputStream os = conn.getOutputStream();
                    os.write(dataBytes);
                    os.close();

                    LogUtils.d(String.format("[%s] SEND PARAMS DATA: %s", request.getId(), data));
                }
            }

            //Connect
            conn.connect();
            // getResponseCode completes the exchange, so the response headers read below are
            // available.
            int responseCode = conn.getResponseCode();

            /*
             * Get content type.
             */
            String contentType = conn.getHeaderField("Content-Type");
            LogUtils.d(String.format("[%s] RESPONSE CONTENT-TYPE_ID: %s", request.getId(), contentType));

            LogUtils.d(String.format("[%s] RESPONSE: %s", request.getId(), responseCode));

            // Reading response, from the error stream if there is one
            InputStream inputStream = conn.getErrorStream();
            // The error stream is null for successful replies, so the normal body stream is read
            // instead.
            if (inputStream == null) {
                inputStream = conn.getInputStream();
            }

            if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Handled in getSync: log in again to get a new signature and relaunch the initial request.
                throw new AuthIpromaException();
            } else if ("application/vnd.ms-excel".equals(contentType) || "application/pdf".equals(contentType)) {
                // A download answers with a success object whose data is the document's own JSON
                // form, not with the server's body.
                DownloadDocument downloadDocument = request.getDownloadDocument();

                File file = new File(downloadDocument.getAbsolutePath());

                // An already existing file is overwritten
                if (!file.exists() && !file.createNewFile()) {
                    // When the file can be neither found nor created, null is returned instead of
                    // a response JSON.
                    return null;
                }

                byte[] buffer = new byte[4096];
                int bytesRead = -1;
                FileOutputStream fos = new FileOutputStream(file);
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                fos.close();

                returnObject = new JSONObject();
                returnObject.put("success", true);
                returnObject.put("data", downloadDocument.toJSONObject());
                return returnObject;
            } else if (contentType != null && contentType.startsWith("application/json")) {
                String response = "";
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, UTF8));

                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                response = sb.toString();
                reader.close();

                // Only HTTP 200 replies are cached, and the timestamp saved with them is what
                // thereIsNewVersion compares against ttl.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    if (request.isCacheable()) {
                        setLastVersion(request.getIdForCache(), System.currentTimeMillis());
                        saveResponseToCache(request.getIdForCache(), response);
                    }
                }

                // An error status with an empty body is replaced by a generic translated failure,
                // so the JSONObject parse below still succeeds.
                if (responseCode != HttpURLConnection.HTTP_OK && StringUtils.isEmpty(response)) {
                    returnObject = new JSONObject();
                    returnObject.put("success", false);
                    returnObject.put("message", I18nUtils.getTranslatedResource(R.string.TR_ERROR_OBTENIENDO_INFORMACION));
                    response = returnObject.toString();
                }

                returnObject = new JSONObject(response);
                LogUtils.d(String.format("[%s] RETURN FROM NETWORK: %s", request.getId(), new JSONObject(response).toString(1)));
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                returnObject = new JSONObject();
                returnObject.put("success", true);
            } else {
                returnObject = new JSONObject();
                returnObject.put("success", false);
                returnObject.put("message", String.valueOf(responseCode));
            }
        } else {
            // No network, or a valid cached response is available
            if (request.isCacheable() && (!thereIsNewVersion(request.getIdForCache()) || ttl == 0) && !StringUtils.isEmpty(getResponseFromCache(request.getIdForCache()))) {
                LogUtils.d(String.format("[%s] RETURN FROM CACHE", request.getId()));
                returnObject = new JSONObject(getResponseFromCache(request.getIdForCache()));
            } else {
                try {
                    LogUtils.d(String.format("[%s] RETURN ERROR", request.getId()));

                    returnObject = new JSONObject();
                    returnObject.put("success", false);
                    returnObject.put("message", I18nUtils.getTranslatedResource(R.string.TR_ERROR_OBTENIENDO_INFORMACION));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return returnObject;
    }

    public void saveResponseToCache(String id, String response) {
        IpromaApplicationCache.getInstance().saveCacheResponseItem(id, response);
    }

    public String getResponseFromCache(String id) {
        return IpromaApplicationCache.getInstance().getCacheResponseItem(id);
    }

    /**
     * Returns true when no timestamp is stored or the stored one is more than ttl milliseconds
     * old. A ttl of Long.MIN_VALUE counts as fresh only within the same millisecond. For example,
     * stored 1000, now 1500 and ttl 600 give 500 <= 600, so the result is false.
     */
    public boolean thereIsNewVersion(String id) {
        long currentVersion = System.currentTimeMillis();

        long lastCallTime = getLastVersion(id);
        boolean result = true;

        if (lastCallTime != Long.MIN_VALUE) {
            if (ttl == Long.MIN_VALUE) {
                result = lastCallTime != currentVersion;
            } else if (currentVersion - lastCallTime <= ttl) {
                result = false;
            }
        }

        return result;
    }

    /**
     * Long.MIN_VALUE stands for no stored timestamp, which thereIsNewVersion treats as needing the
     * network.
     */
    public long getLastVersion(String id) {
        if (IpromaApplicationCache.getInstance().getLong(PREFIX_KEY + id) != null) {
            return IpromaApplicationCache.getInstance().getLong(PREFIX_KEY + id);
        } else {
            return Long.MIN_VALUE;
        }
    }

    public void setLastVersion(String id, long currentTimeMillis) {
        IpromaApplicationCache.getInstance().saveLong(PREFIX_KEY + id, currentTimeMillis);
    }

    /**
     * Carries one request and its listener to a background thread; raw types let it serve any
     * response type.
     */
    private class GetRequestThread extends Thread {

        BaseRequest request;
        IServiceResponse listener;

        public GetRequestThread(BaseRequest request, IServiceResponse listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Posting through a main-looper Handler delivers the callback on the Android UI
            // thread, whichever thread runs getSync.
            Handler uiThread = new Handler(Looper.getMainLooper());

            try {
                BaseResponse baseResponse = getSync(request);
                uiThread.post(() -> listener.onCallObtained(request.getId(), baseResponse));
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any exception, including network errors and reflective construction failures,
                // becomes an unsuccessful ErrorResponse with the exception's message; when that
                // message is null, getErrorMessage supplies the generic text.
                uiThread.post(() -> listener.onCallObtained(request.getId(), new ErrorResponse(false, ex.getMessage())));
            }
        }
    }
    /**
     * Thrown by processRequest on HTTP 401 so that getSync can log in again and retry.
     */
    public static class AuthIpromaException extends Exception {
    }
}
