// Stand-in for the app's web service: the laboratory's data (users, customers, budgets, sampling points,
// samples with their results, alarms, notification log, incidences, containers, pre-registrations and orders),
// loaded from /stubserver/seed.json on the class path and kept in memory while the stand-in server runs.
package com.zenmeren.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class StubData {

    /**
     * A call the service turns down; the message is shown to the user.
     */
    static final class Refusal extends Exception {
        final String mEnglish;

        Refusal(String spanish, String english) {
            super(spanish);
            mEnglish = english;
        }
    }

    private static final DateTimeFormatter WS_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.000Z'").withZone(ZoneOffset.UTC);
    private static final long DAY = 24L * 60 * 60 * 1000;
    // A token is refused once this long has passed since the login that issued it.
    private static final long SESSION_LIFETIME = 8L * 60 * 60 * 1000;
    private static final Map<String, String> ALARM_TYPES = Map.of("1", "Legal", "2", "Límites", "3", "Aviso", "7", "Aviso de llegada");

    private final long mStart = System.currentTimeMillis();
    private final long mCompanyId;
    private final JSONObject mPrivacyPolicy;
    private final Map<String, JSONObject> mUsers = new LinkedHashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Map<String, Long> mTokenIssued = new HashMap<>();
    // Time let pass on top of the clock for the sessions (see letTimePass).
    private long mTimePassed;
    private final Map<Long, JSONObject> mCustomers = new LinkedHashMap<>();
    private final Map<Long, JSONObject> mParameters = new LinkedHashMap<>();
    private final Map<Long, JSONObject> mPoints = new LinkedHashMap<>();
    private final List<JSONObject> mBudgets = new ArrayList<>();
    private final Map<String, JSONObject> mSampleTypes = new HashMap<>();
    private final Map<String, JSONObject> mSectionOfType = new HashMap<>();
    private final Map<String, JSONObject> mBudgetOfType = new HashMap<>();
    private final List<JSONObject> mSamples = new ArrayList<>();
    private final Map<String, List<JSONObject>> mLines = new HashMap<>();
    private final List<JSONObject> mLog = new ArrayList<>();
    private final List<JSONObject> mAlarms = new ArrayList<>();
    private final List<JSONObject> mIncidences = new ArrayList<>();
    private final List<JSONObject> mContainers = new ArrayList<>();
    private final List<JSONObject> mAnalysisTypes = new ArrayList<>();
    private final List<JSONObject> mPreSamples = new ArrayList<>();
    private final List<JSONObject> mOrders = new ArrayList<>();
    private long mNextId = 1000;

    static StubData load() throws IOException, JSONException {
        try (InputStream in = StubData.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) {
                throw new IOException("/stubserver/seed.json is not on the class path");
            }
            return new StubData(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    private StubData(JSONObject seed) throws JSONException {
        mCompanyId = seed.getLong("companyId");
        mPrivacyPolicy = seed.getJSONObject("privacyPolicy");
        for (JSONObject user : rows(seed, "users")) {
            mUsers.put(user.getString("login"), user);
        }
        for (JSONObject customer : rows(seed, "customers")) {
            mCustomers.put(customer.getLong("customerId"), customer);
        }
        for (JSONObject parameter : rows(seed, "parameters")) {
            mParameters.put(parameter.getLong("id"), parameter);
        }
        for (JSONObject point : rows(seed, "samplingPoints")) {
            mPoints.put(point.getLong("samplingPointCode"), point);
        }
        for (JSONObject budget : rows(seed, "budgets")) {
            budget.put("companyId", mCompanyId).put("parentClientId", budget.getLong("clientId"));
            mBudgets.add(budget);
            for (JSONObject section : rows(budget, "sections")) {
                for (JSONObject type : rows(section, "sampleTypes")) {
                    mSampleTypes.put(type.getString("id"), type);
                    mSectionOfType.put(type.getString("id"), section);
                    mBudgetOfType.put(type.getString("id"), budget);
                }
            }
        }
        for (JSONObject entry : rows(seed, "notificationLog")) {
            entry.put("entryDate", date(mStart - entry.getInt("daysAgo") * DAY - 3_600_000L));
            mLog.add(entry);
        }
        for (JSONObject seeded : rows(seed, "samples")) {
            loadSample(seeded);
        }
        for (JSONObject alarm : rows(seed, "alarms")) {
            alarm.put("addedDate", date(mStart - alarm.getInt("daysAgo") * DAY));
            if (alarm.has("endDaysAhead")) {
                alarm.put("endDate", date(midnight(-alarm.getInt("endDaysAhead"))));
            }
            JSONObject sample = alarm.has("sampleNumberFull") ? findSample(alarm.getString("sampleNumberFull")) : null;
            if (sample != null) {
                alarm.put("year", sample.getInt("year")).put("companyId", mCompanyId)
                        .put("originId", sample.getLong("samplingPointCode")).put("customerId", sample.getLong("customerId"));
            }
            mAlarms.add(alarm);
        }
        for (JSONObject incidence : rows(seed, "incidences")) {
            JSONObject sample = findSample(incidence.getString("sampleNumberFull"));
            incidence.put("date", date(mStart - incidence.getInt("daysAgo") * DAY)).put("year", sample.getInt("year"))
                    .put("companyId", mCompanyId);
            incidence.remove("daysAgo");
            mIncidences.add(incidence);
        }
        for (JSONObject type : rows(seed, "containerTypes")) {
            JSONArray sizes = type.getJSONArray("sizes");
            for (int i = 0; i < sizes.length(); i++) {
                JSONArray size = sizes.getJSONArray(i);
                mContainers.add(new JSONObject().put("id", size.getLong(0)).put("containerTypeId", type.getLong("containerTypeId"))
                        .put("containerTypeDesc", type.getString("containerTypeDesc"))
                        .put("containerTypeShortDesc", type.getString("containerTypeShortDesc"))
                        .put("url", "").put("volume", size.getInt(1)).put("unitId", size.getString(2)));
            }
        }
        for (JSONObject analysisType : rows(seed, "analysisTypes")) {
            mAnalysisTypes.add(analysisType.put("url", ""));
        }
    }

    /**
     * A seeded sample: dates counted back from now, customer and description from its sampling point and type,
     * one result line per parameter of its type (empty result = not analysed yet).
     */
    private void loadSample(JSONObject seeded) throws JSONException {
        String number = seeded.getString("sampleNumberFull");
        String status = seeded.getString("status");
        JSONObject point = mPoints.get(seeded.getLong("samplingPointCode"));
        JSONObject type = mSampleTypes.get(seeded.getString("sampleTypeId"));
        long sampled = midnight(seeded.getInt("daysAgo")) + 8 * 3_600_000L + 30 * 60_000L;
        int year = Instant.ofEpochMilli(sampled).atZone(ZoneOffset.UTC).getYear();
        JSONObject sample = new JSONObject()
                .put("id", mSamples.size() + 1)
                .put("sampleNumber", number.replaceFirst("^0+", ""))
                .put("sampleNumberFull", number)
                .put("year", year)
                .put("companyId", mCompanyId)
                .put("description", type.getString("name") + " - " + point.getString("samplingPointName"))
                .put("status", status)
                .put("sampledDate", date(sampled))
                .put("customerId", point.getLong("customerId"))
                .put("samplingPointCode", point.getLong("samplingPointCode"))
                .put("sampleTypeId", type.getString("id"))
                .put("urgent", false);
        if (!"REGISTRADA".equals(status)) {
            sample.put("analysisStartDate", date(sampled + 4 * 3_600_000L));
        }
        if ("FINALIZADA".equals(status)) {
            sample.put("analysisFinishDate", date(sampled + 5 * DAY));
        } else {
            sample.put("estimatedDate", date(Math.max(sampled + 5 * DAY, midnight(-2) + 12 * 3_600_000L)));
        }
        mSamples.add(sample);

        List<JSONObject> lines = new ArrayList<>();
        JSONArray parameters = type.getJSONArray("parameters");
        JSONArray results = seeded.getJSONArray("results");
        for (int i = 0; i < parameters.length(); i++) {
            JSONObject line = catalogueRow(parameters.getJSONObject(i).getLong("parameterId"))
                    .put("formattedEntry", results.optString(i, ""))
                    .put("sampleNumberFull", number)
                    .put("sampleNumber", Long.parseLong(number))
                    .put("year", year)
                    .put("companyId", mCompanyId)
                    .put("lineNumber", i + 1)
                    .put("order", i + 1);
            JSONArray logs = new JSONArray();
            for (JSONObject entry : mLog) {
                if (number.equals(entry.getString("sampleNumberFull")) && entry.getInt("sampleLineNumber") == i + 1) {
                    logs.put(new JSONObject().putOpt("minValue", entry.opt("minValue")).putOpt("maxValue", entry.opt("maxValue")));
                }
            }
            if (logs.length() > 0) {
                line.put("notificationLogs", logs);
            }
            lines.add(line);
        }
        mLines.put(number, lines);
    }

    //region Session

    JSONObject login(String login, String password) throws Refusal, JSONException {
        JSONObject user = mUsers.get(login);
        if (user == null || !user.getString("password").equals(password)) {
            throw new Refusal("Usuario o contraseña incorrectos", "Wrong user or password");
        }
        String token = UUID.randomUUID().toString();
        mTokens.put(token, login);
        mTokenIssued.put(token, System.currentTimeMillis() + mTimePassed);
        return new JSONObject().put("login", login).put("name", user.getString("name"))
                .put("requesterName", user.getString("requesterName")).put("userToken", token)
                .put("companyId", mCompanyId).put("lastPrivacyPolicyAccepted", user.getLong("lastPrivacyPolicyAccepted"))
                .put("userRoles", user.getJSONArray("roles"));
    }

    /**
     * The login whose token this is, or null (also when the token has expired).
     */
    String authenticate(String login, String token) {
        return login != null && token != null && login.equals(mTokens.get(token))
                && System.currentTimeMillis() + mTimePassed - mTokenIssued.get(token) < SESSION_LIFETIME ? login : null;
    }

    void letTimePass(long millis) {
        mTimePassed += millis;
    }

    /**
     * How many times the user has logged in.
     */
    int logins(String login) {
        return Collections.frequency(mTokens.values(), login);
    }

    JSONObject privacyPolicy() {
        return mPrivacyPolicy;
    }

    JSONObject configuration(String login) throws JSONException {
        JSONObject user = mUsers.get(login);
        return new JSONObject().put("pushActive", user.getBoolean("pushActive")).put("emailActive", user.getBoolean("emailActive"))
                .put("arrivalAlertsActive", user.getBoolean("arrivalAlertsActive"))
                .put("privacyPolicy", new JSONObject().put("idVersion", user.getLong("lastPrivacyPolicyAccepted")));
    }

    void updateConfiguration(String login, JSONObject body) throws JSONException, Refusal {
        JSONObject user = mUsers.get(login);
        for (String key : new String[]{"pushActive", "emailActive", "arrivalAlertsActive"}) {
            if (body.has(key)) {
                user.put(key, body.getBoolean(key));
            }
        }
        JSONObject policy = body.optJSONObject("privacyPolicy");
        if (policy != null) {
            if (policy.optLong("idVersion") != mPrivacyPolicy.getLong("idVersion")) {
                throw new Refusal("Esa versión de la política de privacidad no es la vigente", "That privacy policy version is not the current one");
            }
            user.put("lastPrivacyPolicyAccepted", policy.getLong("idVersion"));
        }
    }

    //endregion

    //region Catalogues

    List<JSONObject> customers(String login) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject customer : mCustomers.values()) {
            if (sees(login, customer.optLong("customerId"))) {
                rows.add(customer);
            }
        }
        return rows;
    }

    List<JSONObject> customerUsers(String login, long customerId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject user : mUsers.values()) {
            if (sees(login, customerId) && sees(user.getString("login"), customerId)) {
                rows.add(new JSONObject().put("login", user.getString("login")).put("name", user.getString("name"))
                        .put("requesterName", user.getString("requesterName")));
            }
        }
        return rows;
    }

    List<JSONObject> budgets(String login, long customerId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject budget : mBudgets) {
            if (budget.getLong("clientId") == customerId && sees(login, customerId)) {
                rows.add(budgetKey(budget, new JSONObject()).put("parentClientId", budget.getLong("parentClientId"))
                        .put("clientId", customerId).put("status", budget.getString("status"))
                        .put("description", budget.getString("description")).put("reference", budget.getString("reference")));
            }
        }
        return rows;
    }

    /**
     * Sections of the budget addressed as "companyId,year,offerId,version".
     */
    List<JSONObject> sections(String login, long customerId, String key) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject budget = findBudget(login, customerId, key);
        for (JSONObject section : budget == null ? List.<JSONObject>of() : rows(budget, "sections")) {
            rows.add(budgetKey(budget, new JSONObject()).put("sectionId", section.getString("sectionId"))
                    .put("name", section.getString("name"))
                    .put("sampleTypeId", section.getJSONArray("sampleTypes").getJSONObject(0).getLong("id")));
        }
        return rows;
    }

    List<JSONObject> sampleTypes(String login, long customerId, String key, String sectionId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject type : typesOf(login, customerId, key, sectionId)) {
            rows.add(budgetKey(mBudgetOfType.get(type.getString("id")), new JSONObject()).put("id", type.getString("id"))
                    .put("sectionId", sectionId).put("name", type.getString("name")));
        }
        return rows;
    }

    List<JSONObject> sampleTypeParameters(String login, long customerId, String key, String sectionId, String typeId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject type : typesOf(login, customerId, key, sectionId)) {
            if (!type.getString("id").equals(typeId)) {
                continue;
            }
            JSONArray parameters = type.getJSONArray("parameters");
            for (int i = 0; i < parameters.length(); i++) {
                JSONObject line = parameters.getJSONObject(i);
                rows.add(budgetKey(mBudgetOfType.get(typeId), catalogueRow(line.getLong("parameterId")))
                        .put("sectionId", sectionId).put("budgetLineNumber", line.getLong("budgetLineNumber"))
                        .put("printInBudget", line.getString("printInBudget")).put("order", i + 1)
                        .put("sampleTypeId", Long.parseLong(typeId)));
            }
        }
        return rows;
    }

    List<JSONObject> samplingPoints(String login) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject point : mPoints.values()) {
            if (sees(login, point.getLong("customerId"))) {
                rows.add(new JSONObject(point.toString()).put("customerName", mCustomers.get(point.getLong("customerId")).getString("account")));
            }
        }
        return rows;
    }

    /**
     * The parameter catalogue, or only the parameters measured in situ.
     */
    List<JSONObject> parameters(boolean onlyInSitu) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject parameter : mParameters.values()) {
            if (!onlyInSitu || parameter.optBoolean("insitu")) {
                rows.add(catalogueRow(parameter.getLong("id")));
            }
        }
        return rows;
    }

    List<JSONObject> units(long parameterId) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject parameter = mParameters.get(parameterId);
        JSONArray units = parameter == null ? new JSONArray() : parameter.getJSONArray("units");
        for (int i = 0; i < units.length(); i++) {
            rows.add(new JSONObject().put("name", units.getString(i)).put("parameterId", parameterId));
        }
        return rows;
    }

    List<JSONObject> containers() {
        return mContainers;
    }

    List<JSONObject> analysisTypes() {
        return mAnalysisTypes;
    }

    List<JSONObject> orders() {
        return mOrders;
    }

    //endregion

    //region Samples

    /**
     * The samples of the user's customers, with their counts of alerts fired, alarms and incidences.
     */
    List<JSONObject> samples(String login) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject sample : mSamples) {
            if (!sees(login, sample.getLong("customerId"))) {
                continue;
            }
            String number = sample.getString("sampleNumberFull");
            int fired = 0;
            int alarms = 0;
            int issues = 0;
            for (JSONObject entry : mLog) {
                fired += number.equals(entry.getString("sampleNumberFull")) ? 1 : 0;
            }
            for (JSONObject alarm : mAlarms) {
                alarms += login.equals(alarm.getString("login")) && number.equals(alarm.optString("sampleNumberFull"))
                        && !"E".equals(alarm.getString("active")) ? 1 : 0;
            }
            for (JSONObject incidence : mIncidences) {
                issues += number.equals(incidence.getString("sampleNumberFull")) ? 1 : 0;
            }
            rows.add(new JSONObject(sample.toString()).put("totalNotificationLogs", fired).put("totalNotifications", alarms)
                    .put("totalIssues", issues));
        }
        return rows;
    }

    /**
     * Result lines of the user's samples.
     */
    List<JSONObject> resultLines(String login) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject sample : mSamples) {
            if (sees(login, sample.getLong("customerId"))) {
                rows.addAll(mLines.get(sample.getString("sampleNumberFull")));
            }
        }
        return rows;
    }

    List<JSONObject> resultLines(JSONObject sample) throws JSONException {
        return mLines.get(sample.getString("sampleNumberFull"));
    }

    String customerName(long customerId) throws JSONException {
        return mCustomers.get(customerId).getString("account");
    }

    String samplingPointName(long samplingPointCode) throws JSONException {
        return mPoints.get(samplingPointCode).getString("samplingPointName");
    }

    String sampleTypeName(String sampleTypeId) throws JSONException {
        return mSampleTypes.get(sampleTypeId).getString("name");
    }

    //endregion

    //region Notifications and alarms

    List<JSONObject> notificationLog(String login) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject entry : mLog) {
            JSONObject sample = findSample(entry.getString("sampleNumberFull"));
            if (sees(login, sample.getLong("customerId"))) {
                rows.add(new JSONObject().put("id", entry.getLong("id")).putOpt("notificationId", entry.opt("notificationId"))
                        .put("sampleNumberFull", sample.getString("sampleNumberFull")).put("sampleLineNumber", entry.getLong("sampleLineNumber"))
                        .put("subject", entry.getString("subject")).put("content", entry.getString("content"))
                        .put("entryDate", entry.getString("entryDate")).put("clientId", sample.getLong("customerId"))
                        .put("companyId", mCompanyId).put("year", sample.getInt("year")));
            }
        }
        return rows;
    }

    List<JSONObject> alarms(String login) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject alarm : mAlarms) {
            if (!login.equals(alarm.getString("login")) || "E".equals(alarm.getString("active"))) {
                continue;
            }
            JSONObject parameter = alarm.getJSONObject("parameter");
            JSONObject notificationParameter = new JSONObject(parameter.toString());
            if (mParameters.containsKey(parameter.optLong("parameterId"))) {
                notificationParameter.put("parameterName", mParameters.get(parameter.getLong("parameterId")).getString("name"));
            }
            JSONObject row = new JSONObject().put("id", alarm.getLong("id")).put("active", alarm.getString("active"))
                    .put("description", alarm.optString("description")).put("addedDate", alarm.getString("addedDate"))
                    .putOpt("endDate", alarm.opt("endDate")).put("typeId", alarm.getString("typeId"))
                    .put("typeDescription", ALARM_TYPES.getOrDefault(alarm.getString("typeId"), ""))
                    .putOpt("sampleNumberFull", alarm.opt("sampleNumberFull")).putOpt("year", alarm.opt("year"))
                    .putOpt("companyId", alarm.opt("companyId"))
                    .put("notificationParameters", new JSONArray().put(notificationParameter));
            if (mCustomers.containsKey(alarm.optLong("customerId"))) {
                row.put("customerId", alarm.getLong("customerId")).put("customerName", customerName(alarm.getLong("customerId")));
            }
            if (mPoints.containsKey(alarm.optLong("samplingPointId"))) {
                row.put("samplingPointId", alarm.getLong("samplingPointId"))
                        .put("samplingPointName", mPoints.get(alarm.getLong("samplingPointId")).getString("samplingPointName"));
            }
            rows.add(row);
        }
        return rows;
    }

    long createAlarm(String login, JSONObject body) throws JSONException, Refusal {
        JSONObject alarm = new JSONObject().put("id", ++mNextId).put("login", login).put("active", "S")
                .put("addedDate", date(System.currentTimeMillis())).put("parameter", new JSONObject());
        mergeAlarm(login, alarm, body);
        if (!alarm.getJSONObject("parameter").has("parameterId")) {
            throw new Refusal("La alarma no indica ningún parámetro", "The alarm names no parameter");
        }
        mAlarms.add(alarm);
        return alarm.getLong("id");
    }

    /**
     * Changes only the keys sent: {"active":"N"} switches the alarm off, {"active":"E"} removes it.
     */
    void updateAlarm(String login, long id, JSONObject body) throws JSONException, Refusal {
        mergeAlarm(login, findAlarm(login, id), body);
    }

    void clearAlarmEndDate(String login, long id) throws Refusal, JSONException {
        findAlarm(login, id).remove("endDate");
    }

    private void mergeAlarm(String login, JSONObject alarm, JSONObject body) throws JSONException, Refusal {
        for (String key : new String[]{"active", "endDate", "description", "typeId"}) {
            if (body.has(key)) {
                alarm.put(key, body.getString(key));
            }
        }
        if (body.has("sampleNumberFull")) {
            JSONObject sample = findSample(body.getString("sampleNumberFull"));
            if (sample == null || !sees(login, sample.getLong("customerId"))) {
                throw new Refusal("No se encuentra la muestra " + body.getString("sampleNumberFull"),
                        "Sample " + body.getString("sampleNumberFull") + " not found");
            }
            alarm.put("sampleNumberFull", sample.getString("sampleNumberFull")).put("year", sample.getInt("year"))
                    .put("companyId", mCompanyId).put("originId", body.optLong("originId", sample.getLong("samplingPointCode")));
        } else if (body.has("samplingPointId")) {
            alarm.put("samplingPointId", body.getLong("samplingPointId"));
        }
        if (body.has("customerId")) {
            if (!sees(login, body.getLong("customerId"))) {
                throw new Refusal("Cliente desconocido", "Unknown customer");
            }
            alarm.put("customerId", body.getLong("customerId"));
        }
        JSONArray parameters = body.optJSONArray("notificationParameters");
        JSONObject sent = parameters == null ? null : parameters.optJSONObject(0);
        if (sent != null && sent.has("parameterId")) {
            if (!mParameters.containsKey(sent.getLong("parameterId"))) {
                throw new Refusal("Parámetro desconocido", "Unknown parameter");
            }
            JSONObject parameter = new JSONObject().put("id", alarm.getJSONObject("parameter").optLong("id", alarm.getLong("id")))
                    .put("parameterId", sent.getLong("parameterId")).put("anyValue", sent.optBoolean("anyValue"))
                    .putOpt("units", sent.optString("units", null));
            for (String bound : new String[]{"minValue", "maxValue"}) {
                if (sent.has(bound) && sent.getDouble(bound) != -1) {
                    parameter.put(bound, sent.getDouble(bound));
                }
            }
            alarm.put("parameter", parameter);
        }
    }

    private JSONObject findAlarm(String login, long id) throws Refusal, JSONException {
        for (JSONObject alarm : mAlarms) {
            if (alarm.getLong("id") == id && login.equals(alarm.getString("login")) && !"E".equals(alarm.getString("active"))) {
                return alarm;
            }
        }
        throw new Refusal("No se encuentra la alarma " + id, "Alarm " + id + " not found");
    }

    //endregion

    //region Incidences, orders, pre-registrations

    List<JSONObject> incidences(String login) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject incidence : mIncidences) {
            if (sees(login, findSample(incidence.getString("sampleNumberFull")).getLong("customerId"))) {
                rows.add(incidence);
            }
        }
        return rows;
    }

    void createIncidence(String login, JSONObject body) throws JSONException, Refusal {
        JSONObject sample = findSample(body.optString("sampleNumberFull"));
        if (sample == null || !sees(login, sample.getLong("customerId")) || sample.getInt("year") != body.optInt("year")) {
            throw new Refusal("No se encuentra la muestra " + body.optString("sampleNumberFull"),
                    "Sample " + body.optString("sampleNumberFull") + " not found");
        }
        mIncidences.add(new JSONObject().put("id", ++mNextId).put("date", date(System.currentTimeMillis()))
                .put("title", body.optString("title")).put("content", body.optString("content"))
                .put("year", sample.getInt("year")).put("sampleNumberFull", sample.getString("sampleNumberFull"))
                .put("companyId", mCompanyId).put("read", false).put("login", login));
    }

    long createOrder(String login, JSONObject body) throws JSONException, Refusal {
        if (!sees(login, body.optLong("clientId"))) {
            throw new Refusal("Cliente desconocido", "Unknown customer");
        }
        JSONArray containerLines = body.optJSONArray("containerOrderLines");
        JSONArray analysisLines = body.optJSONArray("analysisTypeOrderLines");
        if (containerLines == null && analysisLines == null) {
            throw new Refusal("El pedido no tiene líneas", "The order has no lines");
        }
        checkLines(containerLines, "containerId", mContainers);
        checkLines(analysisLines, "analysisTypeId", mAnalysisTypes);
        long id = ++mNextId;
        mOrders.add(new JSONObject(body.toString()).put("containerOrderId", id).put("login", login)
                .put("date", date(System.currentTimeMillis())));
        return id;
    }

    private static void checkLines(JSONArray lines, String key, List<JSONObject> catalogue) throws JSONException, Refusal {
        for (int i = 0; lines != null && i < lines.length(); i++) {
            long id = lines.getJSONObject(i).getLong(key);
            boolean known = false;
            for (JSONObject item : catalogue) {
                known |= item.getLong("id") == id;
            }
            if (!known || lines.getJSONObject(i).getInt("quantity") <= 0) {
                throw new Refusal("Línea de pedido no válida: " + id, "Invalid order line: " + id);
            }
        }
    }

    /**
     * Pre-registrations and drafts the user created or has been assigned, with the names of their parameters.
     */
    List<JSONObject> preSamples(String login) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject stored : mPreSamples) {
            if (login.equals(stored.getString("createdBy")) || login.equals(stored.optString("draftAssignedToLogin"))) {
                JSONObject row = new JSONObject(stored.toString());
                row.remove("createdBy");
                for (String key : new String[]{"preSampleParameters", "preSampleInSituParameters"}) {
                    JSONArray parameters = row.optJSONArray(key);
                    for (int i = 0; parameters != null && i < parameters.length(); i++) {
                        JSONObject parameter = parameters.getJSONObject(i);
                        JSONObject known = mParameters.get(parameter.optLong("parameterId"));
                        if (known != null) {
                            parameter.put("parameterName", known.getString("name")).put("description", known.getString("description"))
                                    .put("unit", parameter.optString("unit", known.getString("unit")));
                        }
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Stores a new pre-registration ("P") or draft ("B"); with an id, replaces that one.
     */
    void savePreSample(String login, Long id, JSONObject body) throws JSONException, Refusal {
        if (body.has("customerId") && !sees(login, body.getLong("customerId"))) {
            throw new Refusal("Cliente desconocido", "Unknown customer");
        }
        if (body.has("draftAssignedToLogin") && !mUsers.containsKey(body.getString("draftAssignedToLogin"))) {
            throw new Refusal("Usuario desconocido", "Unknown user");
        }
        String createdBy = login;
        if (id != null) {
            JSONObject stored = null;
            for (JSONObject preSample : preSamples(login)) {
                stored = preSample.getLong("id") == id ? preSample : stored;
            }
            if (stored == null) {
                throw new Refusal("No se encuentra el borrador " + id, "Draft " + id + " not found");
            }
            for (int i = 0; i < mPreSamples.size(); i++) {
                if (mPreSamples.get(i).getLong("id") == id) {
                    createdBy = mPreSamples.remove(i).getString("createdBy");
                    break;
                }
            }
        }
        mPreSamples.add(new JSONObject(body.toString()).put("id", id != null ? id : ++mNextId).put("createdBy", createdBy));
    }

    /**
     * True when a pre-registered sample (not a draft) already carries this container code.
     */
    boolean qrUsed(String qr) throws JSONException {
        for (JSONObject preSample : mPreSamples) {
            JSONArray containers = preSample.optJSONArray("preSampleContainers");
            for (int i = 0; "P".equals(preSample.optString("type")) && containers != null && i < containers.length(); i++) {
                if (qr.equals(containers.getJSONObject(i).optString("qr"))) {
                    return true;
                }
            }
        }
        return false;
    }

    //endregion

    //region Helpers

    private boolean sees(String login, long customerId) {
        JSONArray customers = mUsers.get(login).optJSONArray("customers");
        for (int i = 0; i < customers.length(); i++) {
            if (customers.optLong(i) == customerId) {
                return true;
            }
        }
        return false;
    }

    private JSONObject findSample(String sampleNumberFull) throws JSONException {
        for (JSONObject sample : mSamples) {
            if (sample.getString("sampleNumberFull").equals(sampleNumberFull)) {
                return sample;
            }
        }
        return null;
    }

    private JSONObject findBudget(String login, long customerId, String key) throws JSONException {
        String[] parts = key.split(",", -1);
        for (JSONObject budget : mBudgets) {
            if (parts.length == 4 && budget.getLong("clientId") == customerId && sees(login, customerId)
                    && String.valueOf(budget.getLong("companyId")).equals(parts[0]) && String.valueOf(budget.getInt("year")).equals(parts[1])
                    && budget.getString("offerId").equals(parts[2]) && budget.getString("version").equals(parts[3])) {
                return budget;
            }
        }
        return null;
    }

    private List<JSONObject> typesOf(String login, long customerId, String key, String sectionId) throws JSONException {
        JSONObject budget = findBudget(login, customerId, key);
        for (JSONObject section : budget == null ? List.<JSONObject>of() : rows(budget, "sections")) {
            if (section.getString("sectionId").equals(sectionId)) {
                return rows(section, "sampleTypes");
            }
        }
        return List.of();
    }

    private static JSONObject budgetKey(JSONObject budget, JSONObject row) throws JSONException {
        return row.put("companyId", budget.getLong("companyId")).put("year", budget.getInt("year"))
                .put("offerId", budget.getString("offerId")).put("version", budget.getString("version"));
    }

    /**
     * A catalogue parameter in the shape the app reads (component / parameterName, unit in displayString).
     */
    private JSONObject catalogueRow(long parameterId) throws JSONException {
        JSONObject parameter = mParameters.get(parameterId);
        return new JSONObject().put("componentId", parameterId).put("parameterId", parameterId)
                .put("component", parameter.getString("name")).put("parameterName", parameter.getString("name"))
                .put("description", parameter.getString("description")).put("displayString", parameter.getString("unit"));
    }

    private static List<JSONObject> rows(JSONObject parent, String key) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = parent.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    /**
     * Midnight UTC of the day that many days before the start (negative = after).
     */
    private long midnight(int daysAgo) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(mStart), ZoneOffset.UTC).minusDays(daysAgo)
                .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    static String date(long millis) {
        return WS_DATE.format(Instant.ofEpochMilli(millis));
    }

    //endregion
}
