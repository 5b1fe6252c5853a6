/*
 * Holds the string keys and coded string values used to read and write the web service's JSON,
 * grouped into static nested classes per kind of record, plus paging and lifetime numbers. The
 * nested classes hold no state and act only as namespaces for constants. The only mutable state is
 * two static SimpleDateFormat fields. Each is built on the first call of its getter and then
 * reused by every caller to turn dates to and from the service's text.
 */
package com.zenmeren.iproma.webservice.base;

import com.zenmeren.iproma.utils.StaticResources;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class JsonResources {

  /**
   * Limit of twenty items per response page. Like every static final primitive or String constant
   * here, it is a compile-time constant that is copied into callers, so changing it means
   * recompiling the classes that use it.
   */
  public static final int MAX_ITEMS_PER_RESPONSE = 20;

  /**
   * Default time-to-live in milliseconds: 5 * 60 * 1000 = 300000, five minutes. The product is
   * computed as an int and then widened to long, which stays exact while the result is below
   * Integer.MAX_VALUE (about 24.8 days).
   */
  public static final long SERVICE_TTL_DEFAULT = 5 * 60 * 1000;

  /**
   * Cached by getWSDateFormat; null until that method is first called.
   */
  private static SimpleDateFormat from_ws_date_formatter;
  /**
   * Cached by getWSDateTimeFormat; null until that method is first called, and the only formatter
   * given an explicit time zone.
   */
  private static SimpleDateFormat from_ws_datetime_formatter;

  /** Common */
  public static final String JSON_TRUE = "true";
  /**
   * Text forms of the JSON literals, all lowercase; a case-sensitive comparison against "True" or
   * "NULL" will not match them.
   */
  public static final String JSON_FALSE = "false";
  public static final String JSON_NULL_RESERVED_WORD = "null";

  public static final String ERROR_MESSAGE = "message";

  /**
   * Common and paging keys. If OFFSET counts skipped items, a third page of MAX_ITEMS_PER_RESPONSE
   * items would be limit 20 with offset 40.
   */
  public static final String SUCCESS = "success";
  public static final String DATA = "data";
  public static final String TOTAL = "total";
  public static final String LIMIT = "limit";
  public static final String OFFSET = "offset";
  public static final String SORT = "sort";
  public static final String FILTER = "filter";
  public static final String FILTERS = "filters";
  /**
   * The key text is "logic"; FILTER_LOGIC_AND and FILTER_LOGIC_OR hold the lowercase words "and"
   * and "or" that sit beside it.
   */
  public static final String FILTER_LOGIC = "logic";

  /**
   * SORT_DIR is a key, while SORT_DIR_ASC and SORT_DIR_DESC are lowercase words. Matching is by
   * exact string, so "ASC" does not equal SORT_DIR_ASC.
   */
  public static final String SORT_DIR = "dir";
  public static final String SORT_DIR_ASC = "asc";
  public static final String SORT_DIR_DESC = "desc";

  public static final String FILTER_LOGIC_AND = "and";
  public static final String FILTER_LOGIC_OR = "or";
  /**
   * IGNORE_CASE is camel-cased ("ignoreCase"), unlike the all-lowercase words in Operators, so the
   * two conventions cannot be derived from each other.
   */
  public static final String FIELD = "field";
  public static final String VALUE = "value";
  public static final String IGNORE_CASE = "ignoreCase";
  public static final String OPERATOR = "operator";

  /**
   * Operator words as plain lowercase strings. Several are abbreviations (neq, lt, lte, gt, gte)
   * and must be matched exactly as written.
   */
  public static class Operators {
    public static final String CONTAINS = "contains";
    public static final String NOT_EQUALS = "neq";
    public static final String EQUALS = "eq";
    public static final String STARTS_WITH = "startswith";

    public static final String LOWER_THAN = "lt";
    public static final String LOWER_OR_EQUAL_THAN = "lte";

    public static final String GREATER_THAN = "gt";
    public static final String GREATER_OR_EQUAL_THAN = "gte";

    public static final String IN = "in";
    public static final String ENDS_WITH = "endswith";

    public static final String IS_NULL = "isnull";
    public static final String IS_NOT_NULL = "isnotnull";
    public static final String IS_EMPTY = "isempty";
    public static final String IS_NOT_EMPTY = "isnotempty";

  }

  /**
   * The key text "companyId" is shared by COMPANY_ID here and in Sample, Alarm, Incidence, Budget,
   * BudgetSection and SampleType, so the same string appears in seven groups.
   */
  public static class User {

    public static final String LOGIN = "login";
    public static final String NAME = "name";
    public static final String USER_ROLES = "userRoles";
    public static final String USER_TOKEN = "userToken";
    public static final String COMPANY_ID = "companyId";
    public static final String REQUESTER_NAME = "requesterName";
    public static final String LAST_PRIVACY_POLICY_ACCEPTED = "lastPrivacyPolicyAccepted";

  }

  /**
   * Several names here differ from their key text, so search by key text when tracing a field.
   * RECEIVED_DATE is "takenDate", ORIGIN is "samplingPointCode", and START_DATE and END_DATE are
   * "analysisStartDate" and "analysisFinishDate".
   */
  public static class Sample{

    public static final String ID = "id";
    public static final String SAMPLE_TYPE_ID = "sampleTypeId";
    public static final String SAMPLE_TYPE = "sampleType";
    public static final String SAMPLE_NUMBER_FULL = "sampleNumberFull";
    public static final String DESCRIPTION = "description";
    public static final String STATUS = "status";

    /**
     * These four status constants are uppercase values, not keys, and are compared as exact
     * strings. A status outside these four matches none of them.
     */
    public static final String STATUS_RECEIVED = "REGISTRADA";
    public static final String STATUS_ANALYZING = "ANALIZANDO";
    public static final String STATUS_ALERTS = "CON_ALERTAS";
    public static final String STATUS_FINISHED = "FINALIZADA";

    public static final String REPORT_FILE = "reportFileName";

    public static final String RECEIVED_DATE = "takenDate";
    public static final String ESTIMATED_DATE = "estimatedDate";
    public static final String DATE = "date";

    public static final String TIME_IN_HOURS = "timeInHours";
    public static final String OBSERVATIONS = "observations";
    public static final String CUSTOMER_ID = "customerId";

    public static final String TYPE = "type";
    /**
     * The counters map to differently named keys: NUM_INCIDENTS to "totalIssues",
     * NUM_NOTIFICATIONS to "totalNotificationLogs" and NUM_ALERTS to "totalNotifications".
     * Swapping the last two would read the other count.
     */
    public static final String NUM_INCIDENTS = "totalIssues";
    public static final String DRAFT_ASSIGNED_TO_USER = "draftAssignedToLogin";
    public static final String DRAFT_END_DATE = "draftEndDate";
    public static final String NUM_NOTIFICATIONS = "totalNotificationLogs";
    public static final String NUM_ALERTS = "totalNotifications";

    public static final String SAMPLE_NUMBER = "sampleNumber";
    public static final String YEAR = "year";
    public static final String ORIGIN = "samplingPointCode";
    public static final String URGENT = "urgent";
    public static final String URGENT_LIMIT_DATE = "urgencyDate";
    public static final String URGENT_REASON = "urgencyReason";

    public static final String SAMPLING_POINT_ID = "samplingPointId";
    public static final String SAMPLING_POINT_DESCRIPTION = "samplingPointDescription";

    public static final String QR = "qr";

    public static final String SAMPLE_PREREGISTRATION_ID = "samplePreregistrationId";

    public static final String SAMPLED_DATE = "sampledDate";

    public static final String PRE_SAMPLE_PARAMETERS = "preSampleParameters";
    public static final String PRE_SAMPLE_IN_SITU_PARAMETERS = "preSampleInSituParameters";
    public static final String PRE_SAMPLE_CONTAINERS = "preSampleContainers";

    public static final String BUDGET_SAMPLE_PARAMETERS = "budgetSampleParameters";

    public static final String BUDGET_COMPANY_ID = "budgetCompanyId";
    public static final String BUDGET_OFFER_ID = "budgetOfferId";
    public static final String BUDGET_VERSION = "budgetVersion";
    public static final String BUDGET_YEAR = "budgetYear";
    public static final String BUDGET_SECTION_ID = "budgetSectionId";

    public static final String PREREGISTRATION_SAMPLE_ID = "preregistrationSampleId";
    /**
     * Sample has CUSTOMER_ID ("customerId"), CLIENT_ID ("clientId") and CUSTOMER ("customer") as
     * three distinct keys that cannot stand in for each other.
     */
    public static final String COMPANY_ID = "companyId";
    public static final String START_DATE = "analysisStartDate";
    public static final String END_DATE = "analysisFinishDate";
    public static final String CLIENT_ID = "clientId";
    public static final String CUSTOMER = "customer";

  }

  public static class Notification{

    public static final String ID = "id";
    public static final String SAMPLE_LINE_NUMBER = "sampleLineNumber";
    public static final String SUBJECT = "subject";
    public static final String CONTENT = "content";
    public static final String ENTRY_DATE = "entryDate";
    public static final String CLIENT_ID = "clientId";

    public static final String PUSH_NOTIFICATIONS_ACTIVE = "pushActive";
    public static final String ARRIVAL_ALERTS_ACTIVE = "arrivalAlertsActive";
    public static final String EMAIL_NOTIFICATIONS_ACTIVE = "emailActive";

    /**
     * RECEIVE_NOTIFICATIONS has the same key text as PUSH_NOTIFICATIONS_ACTIVE, "pushActive", so
     * reading or writing through either constant touches one and the same JSON field.
     */
    public static final String RECEIVE_NOTIFICATIONS = "pushActive";

    public static final String PRIVACY_POLICY = "privacyPolicy";
  }

  /**
   * Alarm keys, plus two sets of coded string values: type ids and a one-letter active flag.
   */
  public static class Alarm{

    public static final String ID = "id";
    public static final String ORIGIN_ID = "originId";
    public static final String CUSTOMER_ID = "customerId";
    public static final String CUSTOMER_NAME = "customerName";
    public static final String DESCRIPTION = "description";
    public static final String ADDED_DATE = "addedDate";
    public static final String NOTIFICATION_ID = "notificationId";
    public static final String SENT_DATE = "sentDate";
    public static final String ACTIVE = "active";
    public static final String SEND_TYPE_ID = "sendTypeId";
    public static final String UNITS = "units";
    public static final String MIN_VALUE = "minValue";
    public static final String MAX_VALUE = "maxValue";
    public static final String END_DATE = "endDate";
    public static final String TYPE_ID = "typeId";
    public static final String TYPE_DESCRIPTION = "typeDescription";
    public static final String COMPANY_ID = "companyId";
    public static final String YEAR = "year";
    public static final String SENT_TYPE = "sentType";
    public static final String SAMPLE_NUMBER_FULL = "sampleNumberFull";
    public static final String LINE_NUMBER = "lineNumber";
    public static final String PARAMETER_ID = "parameterId";
    public static final String SENT_TYPE_DESC = "sentTypeDesc";
    public static final String NOTIFICATION_PARAMETERS = "notificationParameters";

    /**
     * Type ids are numeric text, not ints, so they must be compared with equals against the string
     * read from JSON. "7" is not next to "3", so the ids cannot be treated as a contiguous range.
     */
    public static final String TYPE_LEGAL = "1";
    public static final String TYPE_ERROR = "2";
    public static final String TYPE_NOTICE = "3";
    public static final String TYPE_AVISOS_DE_LLEGADA = "7";

    /**
     * The active state is one of three single letters rather than a boolean. Because ACTIVE_DELETE
     * is a third state, a check for "not ACTIVE_TRUE" is also true for "E" as well as "N".
     */
    public static final String ACTIVE_TRUE = "S";
    public static final String ACTIVE_FALSE = "N";
    public static final String ACTIVE_DELETE = "E";
  }

  /**
   * Here CUSTOMER_ID is "customerId", but Budget.CUSTOMER_ID is "clientId", so the same constant
   * name does not mean the same key across groups.
   */
  public static class Customer{

    public static final String CUSTOMER_ID = "customerId";
    public static final String DEFAULT_CUSTOMER = "defaultCustomer";
    public static final String ACCOUNT = "account";

  }

  public static class Origin{

    public static final String SAMPLING_POINT_NAME = "samplingPointName";
    public static final String SAMPLING_POINT_CODE = "samplingPointCode";
    public static final String SAMPLE_ORIGIN = "sampleOrigin";
    public static final String CUSTOMER_ID = "customerId";
    public static final String CUSTOMER_NAME = "customerName";
    public static final String DATE = "date";
    /**
     * PLACE_FROM's key is the non-English lowercase word "poblacion", unlike the English
     * camel-case keys around it.
     */
    public static final String PLACE_FROM = "poblacion";
  }

  /**
   * Three id-like keys have different texts and are not interchangeable: ID ("id"), PARAMETER_ID
   * ("parameterId") and ID_PARAMETER ("idParameter").
   */
  public static class Parameter{

    public static final String ID = "id";
    public static final String PARAMETER_ID = "parameterId";
    public static final String DESCRIPTION = "description";
    public static final String DISPLAY_STRING = "displayString";
    public static final String COMPONENT = "component";
    public static final String COMPONENT_ID = "componentId";
    public static final String ANALYSIS_METHOD = "analysisMethod";
    public static final String LINE_NUMBER = "lineNumber";
    public static final String FORMATTED_ENTRY = "formattedEntry";
    public static final String TYPE = "type";
    public static final String ANY_VALUE = "anyValue";
    public static final String LIMITS = "limits";
    public static final String UNIT = "unit";
    public static final String UNIT_NAME = "name";
    public static final String PARAMETER_NAME = "parameterName";
    public static final String ORDER = "order";
    public static final String NOTIFICATION_LOGS = "notificationLogs";
    public static final String NOTIFICATION_ID = "notificationId";
    public static final String ID_PARAMETER = "idParameter";

  }

  public static class Incidence{
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String DATE = "date";
    public static final String SAMPLE_NUMBER_FULL = "sampleNumberFull";
    public static final String COMPANY_ID = "companyId";
    public static final String YEAR = "year";
    public static final String READ = "read";
  }

  /**
   * CONTAINER_IMAGE, like Analysis.IMAGE, is the bare key "url". CONTAINER_ORDER_LINES and
   * ANALYSIS_ORDER_LINES are two separate keys.
   */
  public static class Container{
    public static final String ID = "id";
    public static final String CONTAINER_ID = "containerId";
    public static final String ANALYSIS_TYPE_ID = "analysisTypeId";
    public static final String CONTAINER_TYPE_ID = "containerTypeId";
    public static final String QUANTITY = "quantity";
    public static final String UNIT_ID = "unitId";
    public static final String VOLUME = "volume";
    public static final String CLIENT_ID = "clientId";
    public static final String OBSERVATIONS = "observations";
    public static final String TYPE_SHORT_DESCRIPTION = "containerTypeShortDesc";
    public static final String TYPE_DESCRIPTION = "containerTypeDesc";
    public static final String CONTAINER_ORDER_LINES = "containerOrderLines";
    public static final String ANALYSIS_ORDER_LINES = "analysisTypeOrderLines";
    public static final String CONTAINER_IMAGE = "url";
  }

  public static class Analysis{
    public static final String ID = "id";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE = "url";
  }

  /**
   * ABSOLUTE_PATH is the only snake_case key in these groups ("absolute_path"), so it cannot be
   * derived from the camel-case convention.
   */
  public static class DownloadDocument{
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String DATE = "date";
    public static final String ABSOLUTE_PATH = "absolute_path";
  }

  /**
   * CUSTOMER_ID here is "clientId", paired with PARENT_CLIENT_ID ("parentClientId").
   */
  public static class Budget{
    public static final String VERSION = "version";
    public static final String YEAR = "year";
    public static final String CUSTOMER_ID = "clientId";
    public static final String PARENT_CLIENT_ID = "parentClientId";
    public static final String COMPANY_ID = "companyId";
    public static final String OFFER_ID = "offerId";
    public static final String DESCRIPTION = "description";
    public static final String STATUS = "status";
    public static final String REFERENCE = "reference";
  }

  /**
   * Repeats the Budget identity keys (version, companyId, offerId, year) and adds SECTION_ID.
   * BUDGET_SECTION and BUDGET are separate keys from NAME.
   */
  public static class BudgetSection{
    public static final String VERSION = "version";
    public static final String COMPANY_ID = "companyId";
    public static final String OFFER_ID = "offerId";
    public static final String SECTION_ID = "sectionId";
    public static final String YEAR = "year";
    public static final String ORDER = "order";
    public static final String BUDGET_SECTION = "budgetSection";
    public static final String NAME = "name";
    public static final String BUDGET = "budget";
    public static final String SAMPLE_TYPE_ID = "sampleTypeId";
    public static final String PARAMETER_ID = "parameterId";
    public static final String PRINT_IN_BUDGET = "printInBudget";
    public static final String BUDGET_LINE_NUMBER = "budgetLineNumber";

    /**
     * The wire values map "S" to PRINT_IN_BUDGET_TRUE and "N" to PRINT_IN_BUDGET_FALSE, as for the
     * ACTIVE flags; code that compares against these constants depends on this mapping.
     */
    public static final String PRINT_IN_BUDGET_TRUE = "S";
    public static final String PRINT_IN_BUDGET_FALSE = "N";
  }

  public static class InSituSection{
    public static final String RESULT = "result";
    public static final String PARAMETER_ID = "parameterId";
    public static final String UNIT = "unit";
  }

  /**
   * Uses the same identity key texts as BudgetSection (companyId, offerId, version, year,
   * sectionId), plus ID, SAMPLE_TYPE and NAME.
   */
  public static class SampleType{
    public static final String ID = "id";
    public static final String COMPANY_ID = "companyId";
    public static final String OFFER_ID = "offerId";
    public static final String VERSION = "version";
    public static final String SAMPLE_TYPE = "sampleType";
    public static final String YEAR = "year";
    public static final String SECTION_ID = "sectionId";
    public static final String NAME = "name";
  }

  /**
   * ACTIVE has the same key text, "active", as Alarm.ACTIVE; ID_VERSION is "idVersion".
   */
  public static class PrivacyPolicy{
    public static final String ACTIVE = "active";
    public static final String CONTENT = "content";
    public static final String ID_VERSION = "idVersion";
    public static final String DESCRIPTION = "description";
  }

  /**
   * Builds the date-only format on the first call and returns that same instance afterwards. Only
   * year, month and day are real pattern fields. The quoted "T00:00:00.000Z" is literal text, so
   * formatting writes midnight plus Z whatever the hour, and parsing needs that exact suffix. No
   * time zone is set, so the date is read in the JVM's default zone even though the text ends in
   * Z.
   */
  public static DateFormat getWSDateFormat(){
    if(from_ws_date_formatter == null){
      from_ws_date_formatter =
              new SimpleDateFormat("yyyy-MM-dd'T00:00:00.000Z'", StaticResources.APP_LOCALE);
    }
    return from_ws_date_formatter;
  }

  /**
   * Builds the date-time format on the first call and reuses it afterwards. Hours, minutes and
   * seconds are real fields, while "T" and ".000Z" are literals. Milliseconds are therefore
   * dropped when formatting, so 14:05:09.750 UTC is written as T14:05:09.000Z, and a parsed string
   * must carry exactly ".000Z".
   */
  public static DateFormat getWSDateTimeFormat(){
    if(from_ws_datetime_formatter == null){
      from_ws_datetime_formatter =
              new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'", StaticResources.APP_LOCALE);
      // Setting the zone to UTC makes the fields agree with the literal Z. TimeZone.getTimeZone
      // falls back to GMT for an ID it does not recognise, so the offset is zero either way. The
      // zone is set only once, inside the null check, and stays on the cached instance.
      from_ws_datetime_formatter.setTimeZone(TimeZone.getTimeZone("Zulu"));
    }
    return from_ws_datetime_formatter;
  }
}
