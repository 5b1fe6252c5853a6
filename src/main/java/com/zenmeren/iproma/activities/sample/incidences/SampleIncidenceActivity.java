/*
 * Form for recording a new incidence against one sample. It takes the sample from the start intent
 * and shows its number in the header. On save it checks that the title and description are filled
 * in: if not, it shows a dialog; otherwise it builds a SampleIncidence stamped with the current
 * date, linked to the sample's full number, year and company, and sends it to the web service. The
 * reply arrives in onCallObtained, which sets RESULT_OK or RESULT_CANCELED, shows a toast and
 * closes the screen, so the list screen that launched it can decide whether to reload.
 */
package com.zenmeren.iproma.activities.sample.incidences;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseActivity;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.model.SampleIncidence;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.incidences.create.CreateIncidenceRequest;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SampleIncidenceActivity extends IpromaBaseActivity{

    /**
     * Key used both when writing the sample into the intent and when reading it back in onCreate.
     */
    private static final String EXTRA_KEY_SELECTED_SAMPLE = "EXTRA_KEY_SELECTED_SAMPLE";

   private TextView mTv_save;
   private TextView mTv_sampleNumber;
   private ImageView mImg_close;
   private TextView mTv_sampleNumberSubTitle;

    private EditText mEt_incidenceTitle;
    private EditText mEt_incidenceDescription;

    private SimpleDateFormat mDateFormatter = new SimpleDateFormat("EEEE',' dd MMMM yyyy", StaticResources.APP_LOCALE);
    private Sample mSelectedSample;

    public static void start(Context context, Sample sample){
        Intent intent = getStartIntent(context, sample);
        context.startActivity(intent);
    }

    public static Intent getStartIntent(Context context, Sample sample) {
        Intent intent = new Intent(context, SampleIncidenceActivity.class);
        // A null sample gives an intent with no extra, and onCreate then leaves mSelectedSample
        // null and the title text unset.
        if(sample != null) {
            intent.putExtra(EXTRA_KEY_SELECTED_SAMPLE, sample);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_incidence);
        // setStatusBarColor exists from API 21, and the system only paints the status bar colour
        // when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.window_bar_status_sample_analyzing_alarm));
            }
        }
       // Views must be looked up after setContentView and before the sample number is written into
       // mTv_sampleNumber below.
       initComponents();
       initClickOptions();

       //Obtenemos los datos de la muestra
        if (getIntent().hasExtra(EXTRA_KEY_SELECTED_SAMPLE)) {
            mSelectedSample = getIntent().getParcelableExtra(EXTRA_KEY_SELECTED_SAMPLE);
            // The header shows getIdNumber, while the new incidence is later linked through
            // getIdNumberFull.
            mTv_sampleNumber.setText(this.mSelectedSample.getIdNumber());
        }
    }

    private void initClickOptions() {
        mImg_close.setOnClickListener(view -> finish());

        mTv_save.setOnClickListener(view -> {
            // Both fields are required. The check reads the current text each time save is tapped,
            // so nothing is sent while either field is empty.
            if (StringUtils.isEmpty(mEt_incidenceTitle.getText().toString()) || StringUtils.isEmpty(mEt_incidenceDescription.getText().toString()))
               DialogUtils.showDialog(SampleIncidenceActivity.this, I18nUtils.getTranslatedResource(R.string.TR_PRIMERO_ES_NECESARIO_QUE_RELLENE_LOS_CAMPOS_SOLICITADOS));
            else createNewIncidence();
        });
    }

    private void createNewIncidence() {

       // The incidence date comes from the device clock at the moment save is tapped.
       SampleIncidence sampleIncidence = new SampleIncidence(mEt_incidenceTitle.getText().toString(), new Date(), mEt_incidenceDescription.getText().toString());
        // The sample's full number and year are the same two values the list screen filters on,
        // which is how the new incidence appears there after a reload.
        sampleIncidence.setSampleNumberFull(mSelectedSample.getIdNumberFull());
        sampleIncidence.setYear(mSelectedSample.getYear());

        CreateIncidenceRequest creation = new CreateIncidenceRequest(sampleIncidence, mSelectedSample.getCompanyId());
        // A translated message is passed along with the request; the reply returns through
        // onCallObtained under the name INCIDENCES_CREATE.
        requestWebservice(creation, this, I18nUtils.getTranslatedResource(R.string.TR_CREANDO_NUEVA_INCIDENCIA));
    }

    @Override
    public void onCallObtained(String callName, final BaseResponse response) {
		super.onCallObtained(callName, response);
        if(callName.equals("INCIDENCES_CREATE")) {
            if (response.isSuccess()) {
                // The result must be set before finish so it travels back; RESULT_OK makes the
                // list screen reload and raise its count.
                setResult(RESULT_OK);
                Toast.makeText(SampleIncidenceActivity.this, I18nUtils.getTranslatedResource(R.string.TR_INCIDENCIA_CREADA), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Failure also closes the form, so the typed title and description are not kept;
                // RESULT_CANCELED leaves the list screen's count as it was.
                setResult(RESULT_CANCELED);
                Toast.makeText(SampleIncidenceActivity.this, I18nUtils.getTranslatedResource(R.string.TR_NO_HA_SIDO_POSIBLE_CREAR_INCIDENCIA), Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void initComponents() {
        findViewById(R.id.sample_incidence_header).setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        mImg_close = findViewById(R.id.img_no_toolbar_close);
        mTv_save = findViewById(R.id.tv_no_toolbar_save);
        mTv_sampleNumber = findViewById(R.id.tv_no_toolbar_title);
        mTv_sampleNumberSubTitle = findViewById(R.id.tv_no_toolbar_subTitle);
        // The subtitle is fixed text, while the title slot is filled with the sample number in
        // onCreate.
        mTv_sampleNumberSubTitle.setText(I18nUtils.getTranslatedResource(R.string.TR_NUEVA_INCIDENCIA));
        mEt_incidenceTitle = findViewById(R.id.et_sample_incidence_title);
        mEt_incidenceDescription = findViewById(R.id.et_sample_incidence_description);
    }

}
