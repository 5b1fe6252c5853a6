// Stand-in for the app's web service: a small in-process HTTP server (JDK com.sun.net.httpserver) that answers
// every call the app's request classes make, on the paths they append to the base URL http://localhost:<port>.
// It checks the GG-User-Login / GG-User-Signature token issued at login, applies the list protocol (ListQuery)
// and keeps what the app creates or changes in memory (StubData), fresh from the seed on each start.
package com.zenmeren.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /**
     * Path of the validated-report PDF, the app's COIpromaWebserviceSamplePDFURL below the base URL.
     */
    public static final String SAMPLE_PDF_PATH = "/samples/pdf";

    private static final String JSON = "application/json; charset=utf-8";
    private static final String PDF = "application/pdf";
    private static final String XLS = "application/vnd.ms-excel";
    private static final Pattern BUDGET = Pattern.compile("/customers/(-?\\d+)/budgets/([^/]+)/sections(?:/([^/]+)/sample-types(?:/([^/]+)/parameters)?)?");

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);
    private final StubData mData;

    /**
     * A response: status, content type and body.
     */
    private static final class Reply {
        final int mStatus;
        final String mType;
        final byte[] mBody;

        Reply(int status, String type, byte[] body) {
            mStatus = status;
            mType = type;
            mBody = body;
        }
    }

    private StubServer(int port) throws IOException {
        try {
            mData = StubData.load();
        } catch (JSONException e) {
            throw new IOException("Bad seed data", e);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/", this::handle);
    }

    /**
     * Starts a server on localhost:port with fresh data from the seed.
     */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.mServer.start();
        return server;
    }

    /**
     * The pre-registrations and drafts the server now holds for a user, as the drafts list would return them.
     */
    public List<JSONObject> preSamples(String login) throws JSONException {
        synchronized (mData) {
            return mData.preSamples(login);
        }
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * Lets time pass for the sessions: tokens issued longer ago than the session lifetime (8 hours) are refused.
     */
    public void letTimePass(Duration duration) {
        synchronized (mData) {
            mData.letTimePass(duration.toMillis());
        }
    }

    /**
     * How many times the user has logged in.
     */
    public int logins(String login) {
        synchronized (mData) {
            return mData.logins(login);
        }
    }

    /**
     * The container orders the server now holds, as stored (what a test checks after the app sent one).
     */
    public List<JSONObject> orders() {
        synchronized (mData) {
            return new ArrayList<>(mData.orders());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        boolean english = "en".equals(exchange.getRequestHeaders().getFirst("GG-Language"));
        Reply reply;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, List<String>> query = form(exchange.getRequestURI().getRawQuery());
            synchronized (mData) {
                if ("POST".equals(method) && path.matches("/users/?")) {
                    Map<String, List<String>> fields = form(body);
                    reply = ok(mData.login(first(fields, "login"), first(fields, "password")));
                } else {
                    String login = mData.authenticate(exchange.getRequestHeaders().getFirst("GG-User-Login"),
                            exchange.getRequestHeaders().getFirst("GG-User-Signature"));
                    // The PDF URL also carries the user and token as parameters.
                    if (login == null && path.equals(SAMPLE_PDF_PATH)) {
                        login = mData.authenticate(first(query, "CodAccesoUsuario"), first(query, "Token"));
                    }
                    reply = login == null ? new Reply(401, JSON, fail("Sesión no válida").mBody)
                            : route(method, path, query, body, login);
                }
            }
        } catch (StubData.Refusal refusal) {
            reply = fail(english ? refusal.mEnglish : refusal.getMessage());
        } catch (Exception e) {
            reply = fail(e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.mType);
        exchange.sendResponseHeaders(reply.mStatus, reply.mBody.length == 0 ? -1 : reply.mBody.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.mBody);
        }
    }

    private Reply route(String method, String path, Map<String, List<String>> query, String body, String login) throws Exception {
        boolean get = "GET".equals(method);
        String route = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        Matcher m;
        if (path.startsWith("/preregister-sample/qr/") && get) {
            // The app sends the scanned text as one encoded path segment; the decoded rest of the path is the code.
            String qr = path.substring("/preregister-sample/qr/".length());
            return ok(new JSONObject().put("result", mData.qrUsed(qr)));
        }
        ListQuery list = new ListQuery(query);
        switch (method + " " + route) {
            case "GET /privacypolicy":
                return ok(mData.privacyPolicy());
            case "GET /users/configuration":
                return ok(mData.configuration(login));
            case "POST /users/configuration":
                mData.updateConfiguration(login, new JSONObject(body));
                return ok(null);
            case "GET /notifications/log/count":
                return ok(new JSONObject().put("count", mData.notificationLog(login).size()));
            case "GET /notifications/log":
                return list(list, mData.notificationLog(login));
            case "GET /notifications":
                return list(list, mData.alarms(login));
            case "PUT /notifications":
                return ok(new JSONObject().put("notificationId", mData.createAlarm(login, new JSONObject(body))));
            case "GET /analysis-types":
                return list(list, mData.analysisTypes());
            case "GET /containers":
                return list(list, mData.containers());
            case "PUT /containers/orders":
                return ok(new JSONObject().put("containerOrderId", mData.createOrder(login, new JSONObject(body))));
            case "GET /customers":
                return list(list, mData.customers(login));
            case "GET /sampling-points":
                return list(list, mData.samplingPoints(login));
            case "GET /parameters":
                return list(list, mData.resultLines(login));
            case "GET /parameters/all":
                return list(list, mData.parameters(false));
            case "GET /parameters/insitu":
                return list(list, mData.parameters(true));
            case "GET /samples":
                return list(list, mData.samples(login));
            case "GET /samples/xls":
            case "GET /samples/xls/extended":
                return new Reply(200, XLS, StubReports.resultsWorkbook(mData, exportedSamples(list, query, login), route.endsWith("extended")));
            case "GET " + SAMPLE_PDF_PATH:
                return samplePdf(query, login);
            case "GET /incidents":
                return list(list, mData.incidences(login));
            case "PUT /incidents":
                mData.createIncidence(login, new JSONObject(body));
                return ok(null);
            case "GET /preregister-sample":
                return list(list, mData.preSamples(login));
            case "POST /preregister-sample":
                mData.savePreSample(login, null, new JSONObject(body));
                return ok(null);
            default:
                break;
        }
        if ((m = Pattern.compile("/notifications/(\\d+)(/always-valid)?").matcher(route)).matches() && "POST".equals(method)) {
            if (m.group(2) != null) {
                mData.clearAlarmEndDate(login, Long.parseLong(m.group(1)));
            } else {
                mData.updateAlarm(login, Long.parseLong(m.group(1)), new JSONObject(body));
            }
            return ok(null);
        }
        if ((m = Pattern.compile("/preregister-sample/(\\d+)").matcher(route)).matches() && "PUT".equals(method)) {
            mData.savePreSample(login, Long.parseLong(m.group(1)), new JSONObject(body));
            return ok(null);
        }
        if ((m = Pattern.compile("/parameters/(-?\\d+)/units").matcher(route)).matches() && get) {
            return list(list, mData.units(Long.parseLong(m.group(1))));
        }
        if ((m = Pattern.compile("/customers/(-?\\d+)/(budgets|users)").matcher(route)).matches() && get) {
            long customerId = Long.parseLong(m.group(1));
            return list(list, m.group(2).equals("users") ? mData.customerUsers(login, customerId) : mData.budgets(login, customerId));
        }
        if ((m = BUDGET.matcher(route)).matches() && get) {
            long customerId = Long.parseLong(m.group(1));
            if (m.group(4) != null) {
                return list(list, mData.sampleTypeParameters(login, customerId, m.group(2), m.group(3), m.group(4)));
            }
            return list(list, m.group(3) != null ? mData.sampleTypes(login, customerId, m.group(2), m.group(3))
                    : mData.sections(login, customerId, m.group(2)));
        }
        return new Reply(404, JSON, fail("No existe " + method + " " + path).mBody);
    }

    /**
     * Every sample matching the list's filter and the companyId parameter, in its sort order, without paging.
     */
    private List<JSONObject> exportedSamples(ListQuery list, Map<String, List<String>> query, String login) throws JSONException {
        List<JSONObject> samples = new ArrayList<>();
        String companyId = first(query, "companyId");
        for (JSONObject sample : list.matching(mData.samples(login))) {
            if (companyId == null || companyId.equals(String.valueOf(sample.getLong("companyId")))) {
                samples.add(sample);
            }
        }
        return samples;
    }

    /**
     * The report of the finished sample given by Serie (year), Muestra (full number) and IdEmpresa.
     */
    private Reply samplePdf(Map<String, List<String>> query, String login) throws Exception {
        for (JSONObject sample : mData.samples(login)) {
            if (sample.getString("sampleNumberFull").equals(first(query, "Muestra"))
                    && String.valueOf(sample.getInt("year")).equals(first(query, "Serie"))
                    && String.valueOf(sample.getLong("companyId")).equals(first(query, "IdEmpresa"))) {
                if ("REGISTRADA".equals(sample.getString("status")) || "ANALIZANDO".equals(sample.getString("status"))) {
                    throw new StubData.Refusal("Los resultados de la muestra aún no están validados", "The sample's results are not validated yet");
                }
                return new Reply(200, PDF, StubReports.samplePdf(mData, sample));
            }
        }
        throw new StubData.Refusal("No se encuentra la muestra " + first(query, "Muestra"), "Sample " + first(query, "Muestra") + " not found");
    }

    private static Reply list(ListQuery list, List<JSONObject> rows) throws JSONException {
        List<JSONObject> matching = list.matching(rows);
        return json(new JSONObject().put("success", true).put("total", matching.size()).put("data", list.page(matching)));
    }

    private static Reply ok(JSONObject data) throws JSONException {
        return json(new JSONObject().put("success", true).putOpt("data", data));
    }

    private static Reply fail(String message) {
        try {
            return json(new JSONObject().put("success", false).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply json(JSONObject envelope) {
        return new Reply(200, JSON, envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes "k=v&k=v2" (query string or form body); a repeated key keeps every value in order.
     */
    private static Map<String, List<String>> form(String encoded) {
        Map<String, List<String>> fields = new LinkedHashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return fields;
    }

    private static String first(Map<String, List<String>> fields, String key) {
        return fields.containsKey(key) ? fields.get(key).get(0) : null;
    }
}
