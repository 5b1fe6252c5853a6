/*
 * Runs a QR scanner for sample containers and routes each scanned code onward. onResume asks for
 * the camera permission or starts the camera, and handleResult(Result) stops it and sends the code
 * to a webservice check. onCallObtained reads that answer and either shows a dialog that restarts
 * the camera or calls handleResult(String). That method shows a success overlay and, after a
 * delay, returns the code to the caller, opens a matching draft or opens the screen for a new
 * sample. lastQrCodeResult carries the code across these asynchronous steps.
 */
package com.zenmeren.iproma.activities.sample.addNew;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseActivity;
import com.zenmeren.iproma.activities.sample.dialogs.SampleAlreadyScannedDialog;
import com.zenmeren.iproma.activities.sample.pre_registered.PreRegisteredSamplesActivity;
import com.zenmeren.iproma.repositories.SampleDraftsRepository;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.samples.addNew.InsertSampleRequest;
import com.zenmeren.iproma.webservice.samples.validateQr.ValidateSampleQrRequest;
import com.zenmeren.iproma.webservice.samples.validateQr.ValidateSampleQrResponse;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import java9.util.Optional;
import java9.util.stream.StreamSupport;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Clase del escaner de codigo de barras
 */

public class ScanContainerQRActivity extends IpromaBaseActivity implements ZXingScannerView.ResultHandler
{
    /**
     * Only the presence of this extra is checked in onCreate, not its boolean value.
     */
    private static final String EXTRA_KEY_FINISH_WITH_RESULT = "EXTRA_KEY_FINISH_WITH_RESULT";
    /**
     * Launches the scanner so that a valid code moves on to the draft, pre-registered or
     * new-sample screen.
     */
    public static void start(Context context)
    {
        Intent start = new Intent(context, ScanContainerQRActivity.class);
        context.startActivity(start);
    }

    /**
     * The intent carries the flag that makes the activity hand the code back as a result instead
     * of opening the next screen; use it with a for-result launch.
     */
    public static Intent getStartIntent(Context context)
    {
        Intent start = new Intent(context, ScanContainerQRActivity.class);
        start.putExtra(EXTRA_KEY_FINISH_WITH_RESULT, true);
        return(start);
    }

    private ImageView mImg_close;

    private FrameLayout mFl_scannerParent;
    private FrameLayout mFl_scannerResultOk;
    private ZXingScannerView mScannerView;

    private Handler mHandler;

    /**
     * Milliseconds the success overlay stays visible before the scanned code is acted on.
     */
    private final long TIME_SHOWING_RESULT_OK = 2000L;
    private final long TIME_TO_VIBRATE = 200L;

    private boolean mFinishWithResult = false;
    /**
     * Set once the camera permission has been requested, so the onResume that follows the
     * permission prompt does not ask again; onRequestPermissionsResult starts the camera then. Once
     * the permission is granted that onResume clears the flag, so later ones start the camera again.
     */
    private boolean mAlreadyAsked = false;

    /**
     * Holds the code between the scan and the webservice callback, which receives only a call id
     * and a response.
     */
    private String lastQrCodeResult = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container_scanner);

        mHandler = new Handler();

        mImg_close = findViewById(R.id.img_container_scanner_close);
        mImg_close.setOnClickListener(view -> finish());

        mFl_scannerParent = findViewById(R.id.fl_container_scanner_parent);
        mFl_scannerResultOk = findViewById(R.id.fl_container_scanner_result_ok);

        // The scanner view is built in code and added to the parent frame; setFormats limits
        // decoding to QR codes only.
        mScannerView = new ZXingScannerView(this);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        mScannerView.setFormats(formats);
        mFl_scannerParent.addView(mScannerView);

        if (getIntent().hasExtra(EXTRA_KEY_FINISH_WITH_RESULT)) mFinishWithResult = true;
    }

    private void onTestCodeClicked(View view)
    {
        String qrCodeObtained = "18827_test"; // Código de ejemplo
        lastQrCodeResult = qrCodeObtained;
        validatedQrCode(qrCodeObtained);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        startCameraCheckingPermission();
    }

    /**
     * Runs on each resume; the mAlreadyAsked flag keeps a pending permission prompt from being
     * requested twice.
     */
    private void startCameraCheckingPermission()
    {
        if (!mAlreadyAsked)
        {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, StaticResources.REQUEST_CAMERA_PERMISSION);
                mAlreadyAsked = true;
            }
            else startCamera();
        }
        else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) mAlreadyAsked = false;
    }

    private void startCamera()
    {
        mScannerView.setResultHandler(this);
        mScannerView.setAutoFocus(true);
        mScannerView.startCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == StaticResources.REQUEST_CAMERA_PERMISSION)
        {
            // An empty grantResults array, as when the prompt is dismissed, counts as a denial and
            // shows the permission error dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startCamera();
            else DialogUtils.showDialogWithActivityToFinish(this, I18nUtils.getTranslatedResource(R.string.TR_ERROR_CAMERA_PERMISO));
        }
        else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // The camera is released on every pause; onResume starts it again, except right after
        // the permission prompt, when onRequestPermissionsResult has started it.
        mScannerView.stopCamera();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // A success overlay still pending must not open the next screen from a closed scanner.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handleResult(Result result)
    {
         // The text goes through Uri.parse and back to a string, and the result is stored in
         // lastQrCodeResult even when empty. Only a non-empty code stops the camera, so no further
         // scans arrive while the check is running.
         if (!StringUtils.isEmpty(lastQrCodeResult = checkQRTicketUri(Uri.parse(result.getText()))))
         {
             mScannerView.stopCamera();
             validatedQrCode(lastQrCodeResult);
         }
    }

    private void validatedQrCode(String qrCode)
    {
        try
        {
            // Any failure while vibrating is ignored, so the code is still sent for validation.
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            v.vibrate(TIME_TO_VIBRATE);
        }
        catch (Throwable t)
        {

        }
        // The answer arrives in onCallObtained under the id "VALIDATE_SAMPLE_QR".
        requestWebservice(new ValidateSampleQrRequest(qrCode), this);
    }

    @Override
    public void onCallObtained(String callId, BaseResponse response)
    {
        super.onCallObtained(callId, response);
        if ("VALIDATE_SAMPLE_QR".equals(callId))
        {
            // Shared by both dialogs: dismissing them restarts the camera so the user can scan
            // another code.
            DialogInterface.OnClickListener onPositiveClick = (dialogInterface, i) -> startCamera();
            if (response.isSuccess())
            {
               // A code that already exists is rejected, and the message shows the scanned code.
               if (((ValidateSampleQrResponse) response).getQrCodeAlreadyExists())
               {
                   new AlertDialog .Builder(this, R.style.AlertDialogTheme)
                           .setMessage(String.format(I18nUtils.getTranslatedResource(R.string.TR_CODIGO_QR_LEIDO_NO_ES_VALIDO), lastQrCodeResult))
                           .setCancelable(false)
                           .setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR), onPositiveClick)
                           .show();
               }
               else handleResult(lastQrCodeResult);
            }
            else
            {
                // When validation fails, Accept goes on with the unchecked code, and Cancel
                // restarts scanning.
                new AlertDialog .Builder(this, R.style.AlertDialogTheme)
                        .setMessage(I18nUtils.getTranslatedResource(R.string.TR_NO_HA_SIDO_POSIBLE_VALIDAR_CODIGO_QR))
                        .setCancelable(false)
                        .setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR), (dialogInterface, i) -> handleResult(lastQrCodeResult))
                        .setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR), onPositiveClick)
                        .show();
            }
        }
    }

    /**
     * Overload for a validated code. An empty code does nothing and leaves the camera stopped.
     */
    private void handleResult(String qrCode)
    {
        if (!StringUtils.isEmpty(qrCode))
        {
            mFl_scannerResultOk.setVisibility(View.VISIBLE);
            mHandler.postDelayed(() ->
            {
                // Result mode sets RESULT_OK with the code under "EXTRA_KEY_SCANNED_QR_CODE" and
                // then finishes.
                if (mFinishWithResult)
                {
                    Intent returnedQr = new Intent();
                    returnedQr.putExtra("EXTRA_KEY_SCANNED_QR_CODE", qrCode);
                    setResult(RESULT_OK, returnedQr);
                }
                else if(existsDraftWithQRCode(qrCode)) {
                    showDialogSampleHasDraft(qrCode);
                    // Returns without finishing: the draft dialog decides whether the activity
                    // closes.
                    return;
                }
                else
                {
                    // Sin muestras pre-registradas se pasa directamente a configurar una nueva
                    List<InsertSampleRequest> registeredSamplesArray = IpromaApplicationCache.getInstance().getRegisteredSamplesArray();
                    // Routing uses the cached registered samples, so an empty cache skips the
                    // pre-registered list.
                    if (registeredSamplesArray.isEmpty()) ConfigureNewSampleDataActivity.start(this, qrCode);
                    else PreRegisteredSamplesActivity.start(this, qrCode);
                }
                finish();
            }, TIME_SHOWING_RESULT_OK);
        }
    }

    private void showDialogSampleHasDraft(String qrCode)
    {
        // Cancel finishes the scanner. Accept shows a progress dialog and looks up the first draft
        // whose pre-sample containers include the code.
        new SampleAlreadyScannedDialog(this, this::finish, () -> {
            showProgressDialog(I18nUtils.getTranslatedResource(R.string.TR_CARGANDO_INFORMACION));
            // A null drafts value or no matching draft falls to the second branch, which shows an
            // error and hides the progress dialog.
            Optional.ofNullable(SampleDraftsRepository.getDrafts().getValue())
                    .map(StreamSupport::stream)
                    .flatMap(samples -> samples.filter(sample -> sample.getPreSampleContainers() != null).filter(sample -> sample.getPreSampleContainers().contains(qrCode)).findFirst())
                    .map(SampleDraftsRepository::solveRequestParamsForDraft)
                    .ifPresentOrElse(callbackReturnSample -> callbackReturnSample
                                                                .thenAccept(response -> CreateNewSampleActivity.start(this, response))
                                                                .thenRun(this::finish)
                                                                .exceptionally(throwable -> {
                                                                    // Reached when resolving the draft fails or when
                                                                    // starting the next screen throws; in that case the
                                                                    // finish step is skipped. It returns null so the
                                                                    // following thenRun still hides the progress dialog
                                                                    // on both paths.
                                                                    DialogUtils.showDialog(this, I18nUtils.getTranslatedResource(R.string.TR_ERROR_OBTENIENDO_INFORMACION));
                                                                    return null;
                                                                }).thenRun(() -> hideProgressDialog())
                            , () -> {
                                DialogUtils.showDialog(this, I18nUtils.getTranslatedResource(R.string.TR_ERROR_OBTENIENDO_INFORMACION));
                                hideProgressDialog();
                            });
        }).show();
    }

    /**
     * Same search as the draft dialog, but only reports whether a match exists. A null drafts
     * value gives false, and drafts without containers are skipped.
     */
    private boolean existsDraftWithQRCode(String qrCode)
    {
        return Optional.ofNullable(SampleDraftsRepository.getDrafts().getValue())
                .map(StreamSupport::stream)
                .flatMap(samples -> samples.filter(sample -> sample.getPreSampleContainers() != null).filter(sample -> sample.getPreSampleContainers().contains(qrCode)).findAny())
                .isPresent();
    }

    /**
     * Returns the full URI text unchanged.
     */
    private String checkQRTicketUri(Uri uri)
    {
        return uri.toString();
    }



}
