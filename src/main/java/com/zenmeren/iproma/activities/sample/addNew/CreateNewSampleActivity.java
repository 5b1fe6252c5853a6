/*
 * Runs the screen that builds a new sample. It fills the form from the launching Intent: customer,
 * budget, sample type, parameters, in-situ readings, urgency and scanned container codes. The user
 * then edits the form through pickers and child search screens. Child results come back through
 * onActivityResult, which completes any future registered by requestActivityForResult and updates
 * fields by fixed request code. Accepting validates the form, then either sends an
 * InsertSampleRequest to the web service or stores it through SampleDraftsRepository when a draft
 * id is present. Saving a draft chains futures (pick assignee, confirm, build, insert, toast,
 * finish), and every failure ends in handleError. initComponents must run before the other init
 * steps, because they all read the view fields it assigns.
 */
package com.zenmeren.iproma.activities.sample.addNew;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.tracker.TrackerManager;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.ToolbarBaseActivity;
import com.zenmeren.iproma.activities.sample.dialogs.ConfirmPersonToAssignDialog;
import com.zenmeren.iproma.activities.search.activities.SearchCustomerActivity;
import com.zenmeren.iproma.activities.search.activities.SearchOriginActivity;
import com.zenmeren.iproma.activities.search.activities.SearchParametersActivity;
import com.zenmeren.iproma.activities.search.activities.SearchParametersInSituActivity;
import com.zenmeren.iproma.activities.search.activities.SearchUsersWithCustomerVisibilityActivity;
import com.zenmeren.iproma.databinding.ViewParameterInSituInputBinding;
import com.zenmeren.iproma.model.Budget;
import com.zenmeren.iproma.model.BudgetSection;
import com.zenmeren.iproma.model.Customer;
import com.zenmeren.iproma.model.ISearchableItem;
import com.zenmeren.iproma.model.SampleOrigin;
import com.zenmeren.iproma.model.SampleParameter;
import com.zenmeren.iproma.model.SampleType;
import com.zenmeren.iproma.model.User;
import com.zenmeren.iproma.repositories.SampleDraftsRepository;
import com.zenmeren.iproma.utils.CollectorsExt;
import com.zenmeren.iproma.utils.DecimalDigitsInputFilter;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.utils.FutureUtils;
import com.zenmeren.iproma.utils.KeyboardUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.BaseService;
import com.zenmeren.iproma.webservice.parameters.ParameterResponse;
import com.zenmeren.iproma.webservice.parameters.ParametersInSituRequest;
import com.zenmeren.iproma.webservice.samples.addNew.InsertSampleRequest;

import java.io.Serializable;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import java9.util.Optional;
import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionException;
import java9.util.concurrent.CompletionStage;
import java9.util.function.Function;
import java9.util.function.Predicate;
import java9.util.stream.Stream;
import java9.util.stream.StreamSupport;

/**
 * The selection fields below are the single source that both generateDraftInsertRequest and
 * processDataAndCreateSample copy into a request, so any new form field must be added to both
 * builders.
 */
public class CreateNewSampleActivity extends ToolbarBaseActivity {

  private TextView mTv_sampleTitle;
  private EditText mEt_sampleDate;
  private EditText mEt_sampleHour;
  private EditText mEt_denominacion;
  private TextView mTv_sampleOrigin;
  private TextView mTv_sampleBudget;
  private TextView mTv_sampleBudgetSection;
  private FrameLayout mFl_checkSelectedParams;
  private EditText mEt_addNewParameter;
  private TextView mTv_paramsToBudgetText;
  private TableLayout mTl_paramsToBudget;

  private TextView mTv_sampleMoreContainers;
  private TextView mTv_sampleNumScannedContainers;
  private TextView mTv_sampleScanNewContainer;
  private SwitchCompat mSc_applyUrgent;
  private EditText mEt_applyUrgentLimitDate;
  private EditText mEt_applyUrgentReason;
  private TextView mTv_accept;
  private TextView mTv_saveAsDraft;
  /**
   * Null until createTableRow first runs. It is kept in step with the rows of mTl_paramsToBudget:
   * createTableRow appends and ParameterItemHolder removes.
   */
  private LinkedList<SampleParameter> mSampleBudgetParameters;

  /**
   * Assigned the current time in initGraphicalElements. The date and time pickers then change this
   * same Calendar in place, so each picker keeps the part set by the other.
   */
  private Calendar mSampleSelectedDate;
  private Budget mSelectedBudget;
  private BudgetSection mSelectedBudgetSection;
  private Customer mSelectedCustomer;
  private SampleOrigin mSelectedOrigin;
  private SampleType mSelectedSampleType;
  /**
   * The raw array from the Intent or from ConfigureNewSampleDataActivity. It is handed unchanged
   * to every request builder.
   */
  private Parcelable[] mSelectedParameters;
  /**
   * Created only in initArgs when the Intent carries a customer. The single-code extra is added
   * before the code array.
   */
  private List<String> mReadedContainersQR;
  /**
   * Assigned in processDataAndCreateSample and read again by onSampleInserted, which registers it
   * in the application cache. It must therefore be set before an insert result arrives.
   */
  private InsertSampleRequest mInsertSampleReq;
  private Calendar mApplyUrgentLimitDate;
  /**
   * Shared by both date fields. The quoted comma is literal, giving an abbreviated weekday, a
   * comma, the day number, the abbreviated month and the year in APP_LOCALE.
   */
  private final SimpleDateFormat mDateFormatter = new SimpleDateFormat("EEE',' dd MMM yyyy", StaticResources.APP_LOCALE);
  private LinearLayout mLl_paramsInSitu;
  private TextView mTv_selectEditInSituFields;
  /**
   * Maps each chosen in-situ parameter to the text typed for it. Its keys decide which input rows
   * updateParamsInSituViews builds. initArgs and the in-situ picker result both replace the whole
   * map.
   */
  private Map<SampleParameter, String> mInSituParameters = new HashMap<>();
  /**
   * Non-null only when the Intent carries EXTRA_KEY_DRAFT_ID. It switches Accept from the web
   * insert to the draft repository and is copied into every draft request.
   */
  private Long mDraftId;

  /**
   * Next dynamic request code for requestActivityForResult. It starts at 0 and increases by one
   * per call.
   */
  private int mAtomicReqCode = 0;
  /**
   * Futures waiting for a child result, keyed by request code. registerActivityResult completes
   * them from onActivityResult.
   */
  private final Map<Integer, CompletableFuture<ActivityResult>> mMapActivityResults = new HashMap<>();

  /**
   * Starts a fresh sample with at most one scanned code. It passes no origin, draft id, in-situ
   * map or urgency, so initArgs leaves those at their defaults.
   */
  public static void start(Context context, Customer selectedCustomer, Budget budget, BudgetSection budgetSection, SampleType sampleType, ISearchableItem[] selectedParameters, String oneQRCodeScanResult) {
    Intent callingIntent = new Intent(context, CreateNewSampleActivity.class);
    callingIntent.putExtra("EXTRA_KEY_SELECTED_CUSTOMER", selectedCustomer);
    callingIntent.putExtra("EXTRA_KEY_SELECTED_BUDGET", budget);
    callingIntent.putExtra("EXTRA_KEY_SELECTED_BUDGET_SECTION", budgetSection);
    callingIntent.putExtra("EXTRA_KEY_SELECTED_SAMPLE_TYPE", sampleType);
    callingIntent.putExtra("EXTRA_KEY_SELECTED_PARAMETERS_ARRAY", selectedParameters);
    callingIntent.putExtra("EXTRA_KEY_SCANNED_QR_CODE", oneQRCodeScanResult);
    context.startActivity(callingIntent);
  }

  /**
   * Reopens the form from an existing request plus one newly scanned code. Without a draft id,
   * Accept on that screen submits through the web service.
   */
  public static void start(Context context, InsertSampleRequest insertSampleRequest, String oneQRCodeScanResult) {
    Intent callingIntent = new Intent(context, CreateNewSampleActivity.class);

    callingIntent.putExtra("EXTRA_KEY_SELECTED_CUSTOMER", insertSampleRequest.getCustomer());

    callingIntent.putExtra("EXTRA_KEY_SELECTED_ORIGIN", insertSampleRequest.getSampleOrigin());
    callingIntent.putExtra("EXTRA_KEY_SELECTED_BUDGET", insertSampleRequest.getBudget());
    callingIntent.putExtra("EXTRA_KEY_SELECTED_BUDGET_SECTION", insertSampleRequest.getBudgetSection());
    callingIntent.putExtra("EXTRA_KEY_SELECTED_SAMPLE_TYPE", insertSampleRequest.getSampleType());
    callingIntent.putExtra("EXTRA_KEY_SELECTED_PARAMETERS_ARRAY", insertSampleRequest.getParameters());

    callingIntent.putExtra("EXTRA_KEY_SELECTED_BUDGET_PARAMETERS_ARRAY", insertSampleRequest.getBudgetParameters());
    // The map is copied into a HashMap so it can travel as a Serializable extra. A request without
    // in-situ data sends null, which initArgs turns into an empty map.
    callingIntent.putExtra("EXTRA_KEY_SELECTED_IN_SITU_PARAMETERS_MAP", (Serializable) Optional.ofNullable(insertSampleRequest.getInSituParameters()).map(HashMap::new).orElse(null));
    callingIntent.putExtra("EXTRA_KEY_URGENT", insertSampleRequest.isUrgent());
    callingIntent.putExtra("EXTRA_KEY_URGENT_REASON", insertSampleRequest.getUrgentReason());
    callingIntent.putExtra("EXTRA_KEY_SCANNED_QR_CODE", oneQRCodeScanResult);

    context.startActivity(callingIntent);
  }

  /**
   * Reopens a saved draft. It carries the draft id and the request's full container list under the
   * plural key, which initArgs appends after the singular key.
   */
  public static void start(Context context, InsertSampleRequest insertSampleRequest) {
    Intent callingIntent = new Intent(context, CreateNewSampleActivity.class);

    callingIntent.putExtra("EXTRA_KEY_DRAFT_ID", insertSampleRequest.getDraftId());

    callingIntent.putExtra("EXTRA_KEY_SELECTED_CUSTOMER", insertSampleRequest.getCustomer());

    callingIntent.putExtra("EXTRA_KEY_SELECTED_ORIGIN", insertSampleRequest.getSampleOrigin());
    callingIntent.putExtra("EXTRA_KEY_SELECTED_BUDGET", insertSampleRequest.getBudget());
    callingIntent.putExtra("EXTRA_KEY_SELECTED_BUDGET_SECTION", insertSampleRequest.getBudgetSection());
    callingIntent.putExtra("EXTRA_KEY_SELECTED_SAMPLE_TYPE", insertSampleRequest.getSampleType());
    callingIntent.putExtra("EXTRA_KEY_SELECTED_PARAMETERS_ARRAY", insertSampleRequest.getParameters());

    callingIntent.putExtra("EXTRA_KEY_SELECTED_BUDGET_PARAMETERS_ARRAY", insertSampleRequest.getBudgetParameters());
    callingIntent.putExtra("EXTRA_KEY_SELECTED_IN_SITU_PARAMETERS_MAP", (Serializable) Optional.ofNullable(insertSampleRequest.getInSituParameters()).map(HashMap::new).orElse(null));
    callingIntent.putExtra("EXTRA_KEY_URGENT", insertSampleRequest.isUrgent());
    callingIntent.putExtra("EXTRA_KEY_URGENT_REASON", insertSampleRequest.getUrgentReason());
    callingIntent.putExtra("EXTRA_KEY_SCANNED_QR_CODES", insertSampleRequest.getScannedContainers().toArray(new String[]{}));

    context.startActivity(callingIntent);
  }

    /**
     * Turns a stored in-situ value back into editable text. For "µS/cm" the value is truncated to
     * an integer, so 12.7 gives "12". Other units give float text, so "3" gives "3.0". A null
     * value or a parse failure, caught by the broad catch, gives "".
     */
    private static String parseInSituEntryTextValue(Map.Entry<SampleParameter, Object> entry) {
        try {
            if (entry.getKey().getUnit().equals("µS/cm")) return String.valueOf((int) Float.parseFloat(entry.getValue().toString()));
            return String.valueOf(Float.parseFloat(entry.getValue().toString()));
        } catch (Exception ignore) {
            return "";
        }
    }

  /**
   * Turns typed text into the number stored in the request. Null or empty text becomes the empty
   * String. For "µS/cm", "150" is parsed as a long and widened to 150.0f. Other units use
   * Float.parseFloat, so "2.50" gives 2.5f. Parse errors are not caught here; on the create path
   * checkIfFieldsAreCorrectForNewSample has already rejected such text.
   */
  private Object convertInSituValueEntryToNumber(Map.Entry<SampleParameter, String> entry) {
    return Optional.ofNullable(entry.getValue())
        .filter(Predicate.not(String::isEmpty))
        .<Object>map(it -> entry.getKey().getUnit().equals("µS/cm") ? (float) Long.parseLong(entry.getValue()) : Float.parseFloat(entry.getValue()))
        .orElse("");
  }

  @Override
  protected int getLayoutResource() {
    return R.layout.activity_new_sample;
  }

  /**
   * Order matters: views first, then the toolbar, then Intent values, then listeners that test
   * what initArgs filled in. The Intent carries no date, so the sample date always starts at the
   * current moment.
   */
  @Override
  protected void initGraphicalElements() {
    initComponents();
    initToolbar();
    initArgs();
    initTouchableViews();
    initParamsInSitu();
    mSampleSelectedDate = Calendar.getInstance();
    mEt_sampleDate.setText(mDateFormatter.format(mSampleSelectedDate.getTime()));

    int hour = mSampleSelectedDate.get(Calendar.HOUR_OF_DAY);
    int minute = mSampleSelectedDate.get(Calendar.MINUTE);
    setHourAndMinute(hour, minute);
  }

  private void changeParametersInSituFields() {
    // Preselects the parameters already in the map. The chosen set returns under
    // REQUEST_CODE_PARAMETERS_IN_SITU.
    startActivityForResult(SearchParametersInSituActivity.getStartIntent(this,
            Optional.ofNullable(mInSituParameters).map(Map::keySet).map(it -> it.toArray(new SampleParameter[]{})).orElse(null)),
        StaticResources.REQUEST_CODE_PARAMETERS_IN_SITU);
  }

  private void initParamsInSitu() {
    mTv_selectEditInSituFields.setOnClickListener(it -> changeParametersInSituFields());
  }

  /**
   * Rebuilds every in-situ row from scratch, sorted by parameter name. Typed values live in
   * mInSituParameters rather than in the views, so rebuilding keeps the text of parameters that
   * remain.
   */
  private void updateParamsInSituViews(SampleParameter[] parameters) {
    mLl_paramsInSitu.removeAllViews();

    // The link reads as "edit" once at least one parameter is chosen and as "select" when the
    // array is empty.
    mTv_selectEditInSituFields.setText(I18nUtils.getTranslatedResource(parameters.length > 0 ? R.string.TR_EDITAR_DATOS : R.string.TR_SELECCIONAR_DATOS));

    Stream.of(parameters)
        .sorted(Comparator.comparing(SampleParameter::getName))
        .map(this::createParameterInSituInput)
        .forEach(mLl_paramsInSitu::addView);
  }

  private View createParameterInSituInput(SampleParameter parameter) {
    ViewParameterInSituInputBinding binding = ViewParameterInSituInputBinding.inflate(getLayoutInflater(), mLl_paramsInSitu, false);

    // Uses the description, or the name when the description is null or empty, followed by the
    // unit. For example, description "Temp" and unit "°C" give "Temp (°C)".
    binding.tvLabel.setText(MessageFormat.format("{0} ({1})",
        Optional.ofNullable(parameter.getDescription()).filter(Predicate.not(String::isEmpty)).orElse(parameter.getName()),
        parameter.getUnit()));
    // The stored text is set before the listener is attached, so filling the field does not write
    // back into the map.
    binding.etValue.setText(mInSituParameters.get(parameter));
    // "µS/cm" fields accept digits only. Every other unit also allows a decimal separator,
    // matching the integer and float parsing in isValidInSituEntryValue.
    binding.etValue.setInputType(InputType.TYPE_CLASS_NUMBER |
        (parameter.getUnit().equals("µS/cm")
            ? 0
            : InputType.TYPE_NUMBER_FLAG_DECIMAL));

    // Every change stores the whole current text, so the map always holds the latest input,
    // including "" after the field is cleared.
    binding.etValue.addTextChangedListener((SimplifiedTextWatcher) sequence -> mInSituParameters.put(parameter, sequence));
    binding.etValue.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});

    return binding.getRoot();
  }

  /**
   * Wraps the callback-style service call in a future. It completes with the items only for a
   * successful ParameterResponse; any other response fails the future with the response's error
   * message.
   */
  private CompletableFuture<List<SampleParameter>> requestParamsInSitu() {
    CompletableFuture<List<SampleParameter>> future = new CompletableFuture<>();

    new BaseService().getGetAsync(new ParametersInSituRequest(), (key, response) -> {
      if (response.isSuccess() && response instanceof ParameterResponse) {
        future.complete(response.getItems());
      } else {
        future.completeExceptionally(new Exception(response.getErrorMessage()));
      }
    });

    return future;
  }

  private void initArgs() {
    Intent args = getIntent();

    // All of initArgs runs only when the customer extra is present. Otherwise every selection
    // field keeps its default and mReadedContainersQR stays unassigned.
    if (args != null && args.hasExtra("EXTRA_KEY_SELECTED_CUSTOMER")) {
      // QR CODES ENVASES
      mReadedContainersQR = new LinkedList<>();
      Optional.ofNullable(args.getStringExtra("EXTRA_KEY_SCANNED_QR_CODE")).ifPresent(mReadedContainersQR::add);
      Optional.ofNullable(args.getStringArrayExtra("EXTRA_KEY_SCANNED_QR_CODES")).map(Arrays::asList).ifPresent(mReadedContainersQR::addAll);

      mSelectedCustomer = args.getParcelableExtra("EXTRA_KEY_SELECTED_CUSTOMER");
      mSelectedBudget = args.getParcelableExtra("EXTRA_KEY_SELECTED_BUDGET");
      mSelectedBudgetSection = args.getParcelableExtra("EXTRA_KEY_SELECTED_BUDGET_SECTION");
      mSelectedSampleType = args.getParcelableExtra("EXTRA_KEY_SELECTED_SAMPLE_TYPE");
      mSelectedParameters = args.getParcelableArrayExtra("EXTRA_KEY_SELECTED_PARAMETERS_ARRAY");

      // Checked first so mDraftId stays null, rather than 0, when no draft id was passed.
      if (args.hasExtra("EXTRA_KEY_DRAFT_ID")) {
        mDraftId = args.getLongExtra("EXTRA_KEY_DRAFT_ID", 0L);
      }

      /* Denominacion/Origin */
      mSelectedOrigin = args.getParcelableExtra("EXTRA_KEY_SELECTED_ORIGIN");
      if (mSelectedOrigin != null) {
        mEt_denominacion.setText(mSelectedOrigin.getItemTitle());
      }

      // Each row goes through createTableRow, which also appends the parameter to
      // mSampleBudgetParameters, so the list is rebuilt from the Intent.
      Parcelable[] budgetParameters = args.getParcelableArrayExtra("EXTRA_KEY_SELECTED_BUDGET_PARAMETERS_ARRAY");
      if (budgetParameters != null) {
        for (Parcelable p : budgetParameters) {
          mTl_paramsToBudget.addView(createTableRow((SampleParameter) p));
        }
      }

      // Stored values are turned back into text with parseInSituEntryTextValue. When the extra is
      // absent the map is empty, and updateParamsInSituViews then shows no rows.
      mInSituParameters = Optional.ofNullable(((Map<SampleParameter, Object>) args.getSerializableExtra("EXTRA_KEY_SELECTED_IN_SITU_PARAMETERS_MAP")))
          .map(Map::entrySet)
          .map(StreamSupport::stream)
          .map(it -> it.collect(CollectorsExt.toMapOverridingValues(Map.Entry::getKey,
              CreateNewSampleActivity::parseInSituEntryTextValue)))
          .orElse(Collections.emptyMap());

      updateParamsInSituViews(StreamSupport.stream(mInSituParameters.keySet())
          .toArray(SampleParameter[]::new));

      // The reason text is restored whether or not the flag is set, but its field is made visible
      // only when the restored flag is true.
      mSc_applyUrgent.setChecked(args.getBooleanExtra("EXTRA_KEY_URGENT", false));
      mEt_applyUrgentReason.setText(args.getStringExtra("EXTRA_KEY_URGENT_REASON"));
      if (mSc_applyUrgent.isChecked()) {
        mEt_applyUrgentReason.setVisibility(View.VISIBLE);
      }


      String titleClient = I18nUtils.getTranslatedResource(R.string.TR_NUEVA_MUESTRA);
      mTv_sampleTitle.setText(titleClient);
      if (mSelectedCustomer != null) {
        mTv_sampleOrigin.setText(mSelectedCustomer.getItemTitle());
      }
      if (mSelectedBudget != null) {
        mTv_sampleBudget.setText(mSelectedBudget.getItemTitle());
      }
      if (mSelectedBudgetSection != null) {
        mTv_sampleBudgetSection.setText(mSelectedBudgetSection.getItemTitle());
      }
      // The translated title, lower-cased, fills the "more containers" placeholder. The next line
      // fills the scanned counter with the list size, so two codes show 2.
      mTv_sampleMoreContainers.setText(String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_HAY_MAS_ENVASES_PLACEHOLDER), titleClient.toLowerCase()));
      mTv_sampleNumScannedContainers.setText(String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_ENVASE_ESCANEADO_PLACEHOLDER), mReadedContainersQR.size()));
    }
  }

  /**
   * Wraps a function so its result goes through String.valueOf, which turns a null result into
   * "null".
   */
  private <T> Function<T, String> stringify(Function<T, ?> producer) {
    return input -> String.valueOf(producer.apply(input));
  }

  private void initTouchableViews() {
    mEt_sampleDate.setOnClickListener(v -> {
      // Falls back to now when no date is set. The chosen Calendar object itself becomes
      // mSampleSelectedDate, so the hour and minute survive a date change. Months stay 0-based, as
      // Calendar uses them.
      Calendar calendarSelected = mSampleSelectedDate != null ? mSampleSelectedDate : Calendar.getInstance();
      int year = calendarSelected.get(Calendar.YEAR);
      int monthOfYear = calendarSelected.get(Calendar.MONTH);
      int dayOfMonth = calendarSelected.get(Calendar.DAY_OF_MONTH);
      // date picker dialog
      DatePickerDialog mDateDialog = new DatePickerDialog(this, R.style.DialogTheme,
          (view, yearSelected, monthOfYearSelected, dayOfMonthSelected) -> {
            mSampleSelectedDate = calendarSelected;
            mSampleSelectedDate.set(Calendar.YEAR, yearSelected);
            mSampleSelectedDate.set(Calendar.MONTH, monthOfYearSelected);
            mSampleSelectedDate.set(Calendar.DAY_OF_MONTH, dayOfMonthSelected);
            mEt_sampleDate.setText(mDateFormatter.format(mSampleSelectedDate.getTime()));
          }, year, monthOfYear, dayOfMonth);

      mDateDialog.show();
    });
    mEt_sampleHour.setOnClickListener(v -> {
      Calendar calendarSelected = mSampleSelectedDate != null ? mSampleSelectedDate : Calendar.getInstance();
      int hourOfDay = calendarSelected.get(Calendar.HOUR_OF_DAY);
      int minute = calendarSelected.get(Calendar.MINUTE);
      TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.DialogTheme,
          (view, hourOfDaySelected, minuteSelected) -> {
            // Writes into mSampleSelectedDate directly and relies on initGraphicalElements having
            // set it. The picker runs in 24-hour mode.
            mSampleSelectedDate.set(Calendar.HOUR_OF_DAY, hourOfDaySelected);
            mSampleSelectedDate.set(Calendar.MINUTE, minuteSelected);
            setHourAndMinute(hourOfDaySelected, minuteSelected);
          }, hourOfDay, minute, true);

      timePickerDialog.show();
    });
    mEt_applyUrgentLimitDate.setOnClickListener(v -> {
      // The urgent limit date uses the same fallback and in-place pattern as the sample date,
      // starting from now until the user picks a date.
      Calendar calendarSelected = mApplyUrgentLimitDate != null ? mApplyUrgentLimitDate : Calendar.getInstance();
      int year = calendarSelected.get(Calendar.YEAR);
      int monthOfYear = calendarSelected.get(Calendar.MONTH);
      int dayOfMonth = calendarSelected.get(Calendar.DAY_OF_MONTH);
      // date picker dialog
      DatePickerDialog mDateDialog = new DatePickerDialog(this, R.style.DialogTheme,
          (view, yearSelected, monthOfYearSelected, dayOfMonthSelected) -> {
            mApplyUrgentLimitDate = calendarSelected;
            mApplyUrgentLimitDate.set(Calendar.YEAR, yearSelected);
            mApplyUrgentLimitDate.set(Calendar.MONTH, monthOfYearSelected);
            mApplyUrgentLimitDate.set(Calendar.DAY_OF_MONTH, dayOfMonthSelected);
            mEt_applyUrgentLimitDate.setText(mDateFormatter.format(mApplyUrgentLimitDate.getTime()));
          }, year, monthOfYear, dayOfMonth);

      mDateDialog.show();
    });
    // Passes the current customer and origin. The search screen can also create a new origin, and
    // its result is handled under REQUEST_CODE_FIND_ORIGIN.
    mEt_denominacion.setOnClickListener(v -> startActivityForResult(SearchOriginActivity
            .getStartIntWithPossibilityToCreateItem(this, mSelectedCustomer, mSelectedOrigin),
        StaticResources.REQUEST_CODE_FIND_ORIGIN));

    // Logs a tracking event, then opens the parameter review with the current parameters and
    // sample type. Its result replaces mSelectedParameters entirely.
    mFl_checkSelectedParams.setOnClickListener(v -> {
      TrackerManager.getInstance().trackEvent("NEW_MUESTRA", "CHECK_PARAMETERS", "");
      startActivityForResult(ConfigureNewSampleDataActivity.getStartIntent(this, mSelectedParameters, mSelectedSampleType), StaticResources.REQUEST_CODE_MANAGE_SELECTED_PARAMETERS);
    });
    // getBudgetParameters returns null when no rows exist, so the search screen receives null
    // rather than an empty array.
    mEt_addNewParameter.setOnClickListener(view -> {
      startActivityForResult(SearchParametersActivity.getStartIntent(this, getBudgetParameters(), true)
          , StaticResources.REQUEST_CODE_FIND_PARAMETERS);
    });

    mTv_sampleScanNewContainer.setOnClickListener(view -> {
      startActivityForResult(ScanContainerQRActivity.getStartIntent(this), StaticResources.REQUEST_CODE_SCAN_CONTAINER_QR);
    });

    // Hides the keyboard before toggling the reason field, then logs the new state as "true" or
    // "false".
    mSc_applyUrgent.setOnCheckedChangeListener((compoundButton, isChecked) -> {
      KeyboardUtils.hideKeyboard(compoundButton);
      if (isChecked) {
        mEt_applyUrgentReason.setVisibility(View.VISIBLE);
      } else {
        mEt_applyUrgentReason.setVisibility(View.GONE);
      }
      TrackerManager.getInstance().trackEvent("NEW_MUESTRA", "APPLY_URGENT", String.valueOf(isChecked));
    });
    mTv_accept.setOnClickListener(this::processDataAndCreateSample);
    mTv_saveAsDraft.setOnClickListener(this::processDataAndSaveDraft);

    // This runs after initArgs, so the client field is clickable only when the screen opened
    // without a customer title. A customer passed in by the Intent cannot be changed here.
    TextView etClient = findViewById(R.id.tv_new_sample_client);
    if (etClient.getText().length() == 0) {
      etClient.setOnClickListener(view -> startActivityForResult(SearchCustomerActivity.getStartIntent(this),
          StaticResources.REQUEST_CODE_FIND_CUSTOMER));
    }
  }

  private void processDataAndSaveDraft(View ignored) {
    // Each stage runs only if the one before it succeeded. A missing customer ends in a "customer
    // required" dialog. Backing out of the user search ends silently through CancelledException.
    // The progress dialog covers only the repository insert.
    requestPersonToAssignDraft()
        .thenCompose(this::requestUserToConfirmAssignedPerson)
        .thenCompose(this::generateDraftInsertRequest)
        .thenCompose(inLoadingContext(SampleDraftsRepository::insertDraft))
        .thenRun(onUIThread(this::showToastDraftSaved))
        .thenRun(this::finish)
        .exceptionally(this::handleError);
  }

  /**
   * "µS/cm" needs integer text, so "12" passes and "12.5" fails. Other units need float text. A
   * null or empty value makes the parse throw, so a blank in-situ field counts as invalid and
   * blocks creation.
   */
  private boolean isValidInSituEntryValue(Map.Entry<SampleParameter, String> entry) {
    try {
      if (entry.getKey().getUnit().equals("µS/cm")) {
        Integer.parseInt(entry.getValue());
      } else {
        Float.parseFloat(entry.getValue());
      }
      return true;
    } catch (Exception ignore) {
      return false;
    }
  }

  private Void handleError(Throwable throwable) {
    if (throwable instanceof CompletionException) {
      // Esto es necesario para desenvolver todas las excepciones futuras y acabar leyendo la raíz.
      return handleError(throwable.getCause());
    }

    // InvalidFieldException subclasses are matched here too, each showing its own getMessage.
    // CancelledException is dropped without any message, and anything else shows the generic error
    // dialog.
    if (throwable instanceof InvalidFieldException) {
      Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();

    } else if (throwable instanceof CustomerMissingException) {
      DialogUtils.showDialog(CreateNewSampleActivity.this, I18nUtils.getTranslatedResource(R.string.TR_EL_CLIENTE_ES_OBLIGATORIO));

    } else if (!(throwable instanceof CancelledException)) {
      DialogUtils.showDialog(CreateNewSampleActivity.this, I18nUtils.getTranslatedResource(R.string.TR_ERROR_OBTENIENDO_INFORMACION));
    }

    // Returning null lets exceptionally turn the failure into a normal completion, so the chain
    // ends there.
    return null;
  }

  // ----------------------------------------------------
  // UI Effects
  // ----------------------------------------------------

  private void showToastDraftSaved() {
    Toast.makeText(this, I18nUtils.getTranslatedResource(R.string.TR_BORRADOR_GUARDADO), Toast.LENGTH_LONG).show();
  }

  private Runnable onUIThread(Runnable runnable) {
    // runOnUiThread runs the task at once when already on the main thread and posts it otherwise.
    return () -> runOnUiThread(runnable);
  }

  private <T, Q> Function<T, CompletionStage<Q>> inLoadingContext(Function<T, CompletionStage<Q>> function) {
    return t -> {
      // Shows the progress dialog just before the wrapped stage starts and hides it when that
      // stage ends, whether it succeeded or failed.
      showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_CARGANDO_INFORMACION));
      return function.apply(t).whenComplete((success, error) -> hideProgressDialog());
    };
  }

  // ----------------------------------------------------
  // Save As Draft
  // ----------------------------------------------------

  private CompletableFuture<InsertSampleRequest> generateDraftInsertRequest() {
    // Used by the create path. With no user, the request gets type "P", an end date of now, and no
    // assigned login.
    return generateDraftInsertRequest(null);
  }

  /**
   * Builds the request synchronously and returns a future that is already complete, so a following
   * thenCompose continues at once. It copies the same fields as processDataAndCreateSample, plus
   * the draft-only settings below.
   */
  private CompletableFuture<InsertSampleRequest> generateDraftInsertRequest(User user) {
    CompletableFuture<InsertSampleRequest> future = new CompletableFuture<>();

    InsertSampleRequest insertSampleReq = new InsertSampleRequest();
    insertSampleReq.setDate(mSampleSelectedDate);

    insertSampleReq.setUrgent(mSc_applyUrgent.isChecked());
    if (mSc_applyUrgent.isChecked()) {
      insertSampleReq.setUrgentReason(mEt_applyUrgentReason.getText().toString());
    }

    // Muestras de análisis
    insertSampleReq.setParameters(mSelectedParameters);
    insertSampleReq.setBudgetParameters(mSampleBudgetParameters);

    // Anotamos los envases escaneados.
    insertSampleReq.setScannedContainers(mReadedContainersQR);

    insertSampleReq.setBudget(mSelectedBudget);
    insertSampleReq.setBudgetSection(mSelectedBudgetSection);
    insertSampleReq.setSampleOrigin(mSelectedOrigin);
    insertSampleReq.setSampleType(mSelectedSampleType);
    insertSampleReq.setCustomer(mSelectedCustomer);

    // Added only when at least one in-situ parameter exists. Each value goes through
    // convertInSituValueEntryToNumber, so empty text is stored as "".
    Optional.of(mInSituParameters)
        .filter(Predicate.not(Map::isEmpty))
        .map(Map::entrySet)
        .map(StreamSupport::stream)
        .map(it -> it.collect(CollectorsExt.toMapOverridingValues(Map.Entry::getKey,
            this::convertInSituValueEntryToNumber)))
        .map(HashMap::new)
        .ifPresent(insertSampleReq::setInSituParameters);

    // With a user the type is "B" and there is no end date. The user's login is recorded as the
    // assignee on the next line but one.
    insertSampleReq.setRequestType(user == null ? "P" : "B");

    insertSampleReq.setDraftEndDate(user == null ? System.currentTimeMillis() : null);
    Optional.ofNullable(user).map(User::getLogin).ifPresent(insertSampleReq::setDraftAssignedToLogin);

    insertSampleReq.setDraftId(mDraftId);

    // Called after every setter, so it sees the complete request.
    insertSampleReq.createNewSampleJsonData();

    future.complete(insertSampleReq);

    return future;
  }

  private CompletableFuture<User> requestUserToConfirmAssignedPerson(User assignedUser) {
    CompletableFuture<User> future = new CompletableFuture<>();

    // The future completes when the dialog hands back a user. The dialog receives
    // requestPersonToAssignDraft so the user can search for another person from inside it.
    ConfirmPersonToAssignDialog dialog = new ConfirmPersonToAssignDialog(this, this::requestPersonToAssignDraft, assignedUser, future::complete);
    dialog.show();

    return future;
  }

  private CompletableFuture<User> requestPersonToAssignDraft(User user) {
    // No user search is possible without a customer, because the search screen needs its id.
    if (mSelectedCustomer == null) {
      return CompletableFuture.failedFuture(new CustomerMissingException());
    }

    // A result other than RESULT_OK becomes CancelledException, which exceptionable wraps in a
    // CompletionException. An OK result yields the User under "RES_USER".
    return requestActivityForResult(new Intent(this, SearchUsersWithCustomerVisibilityActivity.class)
        .putExtra("ARG_CUSTOMER_ID", mSelectedCustomer.getCustomerId())
        .putExtra("ARG_CURRENTLY_ASSIGNED_LOGIN", user))
        .thenApply(exceptionable(this::getDataIfAvailable))
        .thenApply(it -> (User) it.getParcelableExtra("RES_USER"));
  }

  private CompletableFuture<User> requestPersonToAssignDraft() {
    return requestPersonToAssignDraft(null);
  }

  private <T, S> Function<T, S> exceptionable(FutureUtils.ExceptionableFunction<T, S> function) {
    // Rethrows checked exceptions as CompletionException so a stage fails instead of needing a
    // checked-exception signature. handleError unwraps them again.
    return t -> {
      try {
        return function.apply(t);
      } catch (Exception ex) {
        throw new CompletionException(ex);
      }
    };
  }

  private Intent getDataIfAvailable(ActivityResult activityResult) throws CancelledException {
    // Only RESULT_OK passes through, and its data Intent may still be null.
    if (activityResult.getResultCode() == RESULT_OK) {
      return activityResult.getData();
    } else {
      throw new CancelledException();
    }
  }

  /**
   * Marks a child screen closed without a result. handleError shows nothing for it.
   */
  private static class CancelledException extends Exception {

  }

  private CompletableFuture<ActivityResult> requestActivityForResult(Intent intent) {
    CompletableFuture<ActivityResult> future = new CompletableFuture<>();

    // Each call takes the next code, stores the future under it, and then starts the child.
    // onActivityResult completes the future through registerActivityResult.
    final int newRequestCode = mAtomicReqCode++;
    mMapActivityResults.put(newRequestCode, future);
    startActivityForResult(intent, newRequestCode);

    return future;
  }

  // ----------------------------------------------------
  // Create Sample
  // ----------------------------------------------------

  private void processDataAndCreateSample(View view) {
    // Validation runs first. A failure skips the body and goes straight to handleError, which
    // shows the toast for the invalid field.
    checkIfFieldsAreCorrectForNewSample()
        .thenRun(() -> {
          mInsertSampleReq = new InsertSampleRequest();
          mInsertSampleReq.setDate(mSampleSelectedDate);

          mInsertSampleReq.setUrgent(mSc_applyUrgent.isChecked());
          if (mSc_applyUrgent.isChecked()) {
            mInsertSampleReq.setUrgentReason(mEt_applyUrgentReason.getText().toString());
          }

          // Muestras de análisis
          mInsertSampleReq.setParameters(mSelectedParameters);
          mInsertSampleReq.setBudgetParameters(mSampleBudgetParameters);

          // Anotamos los envases escaneados.
          mInsertSampleReq.setScannedContainers(mReadedContainersQR);

          mInsertSampleReq.setBudget(mSelectedBudget);
          mInsertSampleReq.setBudgetSection(mSelectedBudgetSection);
          mInsertSampleReq.setSampleOrigin(mSelectedOrigin);
          mInsertSampleReq.setSampleType(mSelectedSampleType);
          mInsertSampleReq.setCustomer(mSelectedCustomer);

          Optional.of(mInSituParameters)
              .filter(Predicate.not(Map::isEmpty))
              .map(Map::entrySet)
              .map(StreamSupport::stream)
              .map(it -> it.collect(CollectorsExt.toMapOverridingValues(Map.Entry::getKey,
                  this::convertInSituValueEntryToNumber)))
              .map(HashMap::new)
              .ifPresent(mInsertSampleReq::setInSituParameters);

          mInsertSampleReq.createNewSampleJsonData();

          // For a draft, a fresh no-user draft request (type "P", end date now) is stored through
          // the repository. onSampleInserted then registers mInsertSampleReq and closes the
          // screen.
          if (mDraftId != null) {
            generateDraftInsertRequest()
                .thenCompose(inLoadingContext(SampleDraftsRepository::insertDraft))
                .thenRun(onUIThread(this::onSampleInserted))
                .exceptionally(this::handleError);
          } else {
            // This activity is the listener. onCallObtained finishes the screen after a successful
            // "INSERT_SAMPLE".
            requestWebservice(mInsertSampleReq, this);
          }
        }).exceptionally(this::handleError);
  }

  private CompletionStage<Object> checkIfFieldsAreCorrectForNewSample() {
    // The in-situ values are checked before the denomination, so a bad number is reported first.
    // HashMap order decides which invalid entry is named when there are several.
    Map.Entry<SampleParameter, String> invalidInSituEntry = StreamSupport.stream(mInSituParameters.entrySet())
        .filter(Predicate.not(this::isValidInSituEntryValue))
        .findAny()
        .orElse(null);

    if (invalidInSituEntry != null) {
      return CompletableFuture.failedFuture(new InvalidNumericFieldException(getLabel(invalidInSituEntry.getKey())));
    }

    // Fails with InvalidDenominationFieldException when the denomination text is empty. Otherwise
    // it returns a stage already completed with null.
    return Optional.of(mEt_denominacion)
        .map(EditText::getText)
        .map(Object::toString)
        .filter(StringUtils::isEmpty)
        .map(it -> CompletableFuture.failedFuture(new InvalidDenominationFieldException()))
        .orElse(CompletableFuture.completedFuture(null));
  }

  private String getLabel(SampleParameter key) {
    // Same rule as the label built in createParameterInSituInput, without the unit.
    return Optional.ofNullable(key.getDescription()).filter(Predicate.not(String::isEmpty)).orElse(key.getName());
  }

  /**
   * Carries an optional field name. getMessage inserts it, so "pH" gives: El campo "pH" no es
   * válido. With no name it gives the generic text.
   */
  private static class InvalidFieldException extends Exception {

    private String fieldName;

    public InvalidFieldException(String fieldName) {
      setFieldName(fieldName);
    }

    public InvalidFieldException() {

    }

    @Override
    public String getMessage() {
      return Optional.ofNullable(getFieldName())
          .map(it -> MessageFormat.format("El campo \"{0}\" no es válido.", it))
          .orElse("Existe un campo inválido.");
    }

    public void setFieldName(String fieldName) {
      this.fieldName = fieldName;
    }

    public String getFieldName() {
      return fieldName;
    }
  }

  /**
   * Replaces the message with the translated "must be numeric" placeholder, filled with the field
   * label by String.format.
   */
  private static class InvalidNumericFieldException extends InvalidFieldException {

    public InvalidNumericFieldException(String fieldName) {
      super(fieldName);
    }

    @Override
    public String getMessage() {
      return String.format(
          I18nUtils.getTranslatedResourceForFormat(R.string.TR_EL_CAMPO_TIENE_QUE_SER_NUMERICO_PLACEHOLDER),
          getFieldName());
    }
  }

  /**
   * Has no field name; its message is the fixed translated "denomination required" text.
   */
  private static class InvalidDenominationFieldException extends InvalidFieldException {

    @Override
    public String getMessage() {
      return I18nUtils.getTranslatedResource(R.string.TR_DENOMINACION_OBLIGATORIA);
    }
  }

  /**
   * Marks an action that needs a customer when none is selected. handleError shows the "customer
   * required" dialog for it.
   */
  private static class CustomerMissingException extends Exception {

  }

  @Override
  public void onCallObtained(String method, BaseResponse baseResponse) {
    super.onCallObtained(method, baseResponse);
    // The base class handles the response first. This screen closes only after a successful
    // "INSERT_SAMPLE"; every other method, and every failure, is left to the base class.
    if (baseResponse.isSuccess() && method.equals("INSERT_SAMPLE")) {
      onSampleInserted();
    }
  }

  private void onSampleInserted() {
    // Records the request built in processDataAndCreateSample, shows a toast, logs an event and
    // closes the screen.
    IpromaApplicationCache.getInstance().addNewRegisteredSample(mInsertSampleReq);

    Toast.makeText(CreateNewSampleActivity.this, I18nUtils.getTranslatedResource(R.string.TR_MUESTRA_ANYADIDA), Toast.LENGTH_LONG).show();
    TrackerManager.getInstance().trackEvent("NEW_MUESTRA", "CREATE_MUESTRA", "");

    CreateNewSampleActivity.this.finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Runs for every result code, so pending futures also see cancellations. The fixed-code switch
    // below runs only for RESULT_OK.
    registerActivityResult(requestCode, resultCode, data);

    if (resultCode == RESULT_OK) {

      switch (requestCode) {
        case StaticResources.REQUEST_CODE_FIND_PARAMETERS:
          // A null array and null entries are skipped. The same parameter can be added again,
          // giving a second row.
          Parcelable[] parameters = data.getParcelableArrayExtra("EXTRA_KEY_SELECTED_PARAMETERS_ARRAY");
          if (parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
              if (parameters[i] != null) {
                mTl_paramsToBudget.addView(createTableRow((SampleParameter) parameters[i]));
                TrackerManager.getInstance().trackEvent("NEW_MUESTRA", "ADD_PARAMETER", ((SampleParameter) parameters[i]).getName());
              }
            }
          }
          break;
        case StaticResources.REQUEST_CODE_FIND_ORIGIN:
          mSelectedOrigin = data.getParcelableExtra("EXTRA_KEY_SELECTED_ORIGIN");
          if (mSelectedOrigin != null) {
            mEt_denominacion.setText(mSelectedOrigin.getItemTitle());
            // When the chosen origin carries no customer, it inherits the currently selected
            // customer.
            mSelectedOrigin.setCustomer(Optional.ofNullable(mSelectedOrigin.getCustomer()).orElse(mSelectedCustomer));
          }
          break;
        case StaticResources.REQUEST_CODE_MANAGE_SELECTED_PARAMETERS:
          mSelectedParameters = data.getParcelableArrayExtra("EXTRA_KEY_SELECTED_PARAMETERS_ARRAY");
          break;
        case StaticResources.REQUEST_CODE_SCAN_CONTAINER_QR:
          // The new code is appended, the counter label is refreshed with the new list size, and
          // the code is logged as a tracking event.
          String newQRCode = data.getStringExtra("EXTRA_KEY_SCANNED_QR_CODE");
          mReadedContainersQR.add(newQRCode);
          mTv_sampleNumScannedContainers.setText(String.format(StaticResources.APP_LOCALE, I18nUtils.getTranslatedResourceForFormat(R.string.TR_ENVASE_ESCANEADO_PLACEHOLDER), mReadedContainersQR.size()));
          TrackerManager.getInstance().trackEvent("NEW_MUESTRA", "SCAN_CONTAINER", newQRCode);
          break;
        case StaticResources.REQUEST_CODE_FIND_CUSTOMER:
          // The customer field is replaced even with null, but the label changes only when a
          // customer came back.
          Customer selectedCustomer = data.getParcelableExtra("EXTRA_KEY_SELECTED_CUSTOMER");
          mSelectedCustomer = selectedCustomer;
          if (selectedCustomer != null) {
            mTv_sampleOrigin.setText(selectedCustomer.getItemTitle());
          }
          break;
        case StaticResources.REQUEST_CODE_PARAMETERS_IN_SITU:
          // Null entries are dropped. The new map's keys are exactly the chosen parameters, and
          // each value is looked up in the previous map, so kept parameters keep their text and
          // dropped ones lose it.
          Optional.ofNullable(data.getParcelableArrayExtra("EXTRA_KEY_SELECTED_PARAMETERS_ARRAY"))
              .map(Stream::of)
              .map(it -> it.filter(Objects::nonNull).toArray(SampleParameter[]::new))
              .ifPresent(it -> {
                mInSituParameters =
                    Stream.of(it).collect(CollectorsExt.toMapOverridingValues(Function.identity(), mInSituParameters::get));

                updateParamsInSituViews(it);
              });
          break;
      }

    }
  }

  private void registerActivityResult(int requestCode, int resultCode, Intent data) {
    // Completes a future only when this code was registered by requestActivityForResult.
    Optional.ofNullable(mMapActivityResults.get(requestCode))
        .ifPresent(it -> it.complete(new ActivityResult(resultCode, data)));
  }

  private void setHourAndMinute(int hourOfDaySelected, int minuteSelected) {
    String mminute;
    String mZero = "0";
    String hour = hourOfDaySelected + " : ";
    // Only the minute is zero-padded. For example, 9 and 5 give "9 : 05 h", and 14 and 30 give "14
    // : 30 h".
    if (minuteSelected > 9) {
      mminute = String.valueOf(minuteSelected);
    } else {
      mminute = mZero + minuteSelected;
    }
    String timeStr = hour + mminute + " h";
    mEt_sampleHour.setText(timeStr);
  }

  private TableRow createTableRow(SampleParameter parameter) {
    // Creates the list on first use, so it stays null until a row is first made.
    if (mSampleBudgetParameters == null) {
      mSampleBudgetParameters = new LinkedList<SampleParameter>();
    }
    // The row is inflated with the table as parent but not attached; the caller adds it to
    // mTl_paramsToBudget.
    TableRow trParameter = (TableRow) LayoutInflater.from(this).inflate(R.layout.activity_new_sample_param_item, mTl_paramsToBudget, false);
    mSampleBudgetParameters.add(parameter);
    ParameterItemHolder holder = new ParameterItemHolder(trParameter);
    holder.bindItem(parameter);
    // Runs after the parameter is appended, so the header check sees the new count.
    checkForTableSize();
    return trParameter;
  }

  private void checkForTableSize() {
    // Removing the last row while the header is VISIBLE hides it. Adding a row while it is GONE
    // shows it again.
    if ((mSampleBudgetParameters == null || mSampleBudgetParameters.isEmpty())
        && mTv_paramsToBudgetText.getVisibility() == View.VISIBLE) {
      mTv_paramsToBudgetText.setVisibility(View.GONE);
    } else if (mTv_paramsToBudgetText.getVisibility() == View.GONE) {
      mTv_paramsToBudgetText.setVisibility(View.VISIBLE);
    }
  }

  private void initToolbar() {
    // Enabled on API 21 and below before the vector close icon is loaded.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_close_clear);
    if (icon != null) {
      // 160 of 255 makes the close icon partly transparent.
      icon.setAlpha(160);
    }
    getCustomActionBar().setHomeAsUpIndicator(icon);
    setActionBarTitle(null);
    setUpButton(true);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The toolbar close button asks for confirmation, the same as the back key.
    switch (item.getItemId()) {
      case android.R.id.home:
        askUserForExit();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    askUserForExit();
  }

  private void askUserForExit() {
    // Only the confirm button leaves the screen. It calls the superclass onBackPressed so the
    // overridden method does not open this dialog again.
    DialogUtils.showDialogWithListener(CreateNewSampleActivity.this, I18nUtils.getTranslatedResource(R.string.TR_SALIR),
        I18nUtils.getTranslatedResource(R.string.TR_SE_VA_A_CANCELAR_LA_CREACION_DE_LA_NUEVA_MUESTRA),
        I18nUtils.getTranslatedResource(R.string.TR_SALIR_IGUALMENTE),
        (dialog, which) -> CreateNewSampleActivity.super.onBackPressed());
  }

  private void initComponents() {
    mTv_sampleTitle = findViewById(R.id.tv_new_sample_title);
    mTv_sampleOrigin = findViewById(R.id.tv_new_sample_client);
    mTv_sampleBudget = findViewById(R.id.tv_new_sample_budget);
    mTv_sampleBudgetSection = findViewById(R.id.tv_new_sample_budget_section);
    mEt_sampleDate = findViewById(R.id.et_new_sample_date);
    mEt_sampleHour = findViewById(R.id.et_new_sample_hour);
    mEt_denominacion = findViewById(R.id.et_new_sample_denominacion);

    mFl_checkSelectedParams = findViewById(R.id.fl_new_sample_check_selected_params);
    mEt_addNewParameter = findViewById(R.id.et_new_sample_add_parameter);
    mTv_paramsToBudgetText = findViewById(R.id.tv_new_sample_params_to_budget);
    mTl_paramsToBudget = findViewById(R.id.tl_new_sample_selected_params);

    mTv_sampleMoreContainers = findViewById(R.id.tv_new_sample_num_containers_title);
    mTv_sampleNumScannedContainers = findViewById(R.id.tv_new_sample_num_containers_scanned);
    mTv_sampleScanNewContainer = findViewById(R.id.tv_new_sample_num_containers_scan);
    mSc_applyUrgent = findViewById(R.id.sc_new_sample_apply_urgent);
    mEt_applyUrgentLimitDate = findViewById(R.id.et_new_sample_urgent_limit_date);
    // The urgent limit-date field starts hidden, and nothing in this class makes it visible.
    mEt_applyUrgentLimitDate.setVisibility(View.GONE);
    mEt_applyUrgentReason = findViewById(R.id.et_new_sample_urgent_reason);
    mTv_accept = findViewById(R.id.tv_new_sample_accept);
    mTv_saveAsDraft = findViewById(R.id.tv_new_sample_save_as_draft);
    mLl_paramsInSitu = findViewById(R.id.ll_new_sample_params_in_situ);
    mTv_selectEditInSituFields = findViewById(R.id.tv_select_edit_in_situ_fields);
  }

  public SampleParameter[] getBudgetParameters() {
    // Returns the rows' parameters in list order, or null, not an empty array, when there are
    // none.
    if (mSampleBudgetParameters != null && !mSampleBudgetParameters.isEmpty()) {
      SampleParameter[] params = new SampleParameter[mSampleBudgetParameters.size()];
      for (int i = 0; i < mSampleBudgetParameters.size(); i++) {
        params[i] = mSampleBudgetParameters.get(i);
      }
      return params;
    }
    return null;
  }


  /**
   * Binds one budget-parameter row. Its remove button deletes the first equal parameter from
   * mSampleBudgetParameters and the row from the table, then updates the header.
   */
  private class ParameterItemHolder {

    private TableRow mTr_parent;
    private TextView mTv_name;
    private ImageView mImg_remove;

    public ParameterItemHolder(View item) {
      mTr_parent = (TableRow) item;
      mTv_name = item.findViewById(R.id.tv_new_sample_item_name);
      mImg_remove = item.findViewById(R.id.img_new_sample_param_item_remove);
    }

    public void bindItem(final SampleParameter parameter) {
      mTv_name.setText(parameter.getItemTitle());
      mImg_remove.setOnClickListener(view -> {
        mSampleBudgetParameters.remove(parameter);
        mTl_paramsToBudget.removeView(mTr_parent);
        checkForTableSize();
      });
    }
  }

  /**
   * Only onTextChanged(String) is abstract and the three TextWatcher callbacks have defaults, so a
   * lambda can implement it. The CharSequence callback forwards its text converted to a String.
   */
  interface SimplifiedTextWatcher extends TextWatcher {

    void onTextChanged(String sequence);

    @Override
    default void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    default void afterTextChanged(Editable s) {

    }

    @Override
    default void onTextChanged(CharSequence sequence, int start, int before, int count) {
      onTextChanged(sequence.toString());
    }
  }

}
