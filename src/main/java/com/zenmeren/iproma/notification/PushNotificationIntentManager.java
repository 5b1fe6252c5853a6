/*
 * Handles the notification data an activity received in its intent. managePushMessage builds an
 * AppNotification, which strips the extras from the intent. It then either shows a dialog offering
 * to open a downloaded file, or clears the cached push text and opens the notifications list.
 * retrieveSampleData and onCallObtained form a second path: a sample query whose async reply comes
 * back to this object and either opens the first matching sample or shows the error, with a
 * progress dialog shown in between.
 */
package com.zenmeren.iproma.notification;

import android.app.ProgressDialog;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.bases.IpromaBaseActivity;
import com.zenmeren.iproma.activities.notifications.NotificationsListActivity;
import com.zenmeren.iproma.activities.sample.SampleDetailActivity;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.utils.DialogUtils;
import com.zenmeren.iproma.webservice.base.BaseRequest;
import com.zenmeren.iproma.webservice.base.BaseResponse;
import com.zenmeren.iproma.webservice.base.BaseService;
import com.zenmeren.iproma.webservice.base.IServiceResponse;
import com.zenmeren.iproma.webservice.filter.Filter;
import com.zenmeren.iproma.webservice.filter.WSFilter;
import com.zenmeren.iproma.webservice.samples.SamplesRequest;
import com.zenmeren.iproma.webservice.samples.SamplesResponse;

public class PushNotificationIntentManager implements IServiceResponse {

	private IpromaBaseActivity context;

	private ProgressDialog progressDialog;

	/**
	 * Set by managePushMessage and read later by the dialog button and retrieveSampleData, so
	 * those must run after it.
	 */
	private AppNotification notification;

	public PushNotificationIntentManager(IpromaBaseActivity context) {
		this.context = context;
	}

	public void managePushMessage(Intent intent) {
		notification = new AppNotification(intent);
        if (!StringUtils.isEmpty(notification.getMessage())) {
            if (notification.getNotificationType().equals(AppNotification.TYPE_EXCEL_DOWNLOADED) || notification.getNotificationType().equals(AppNotification.TYPE_PDF_DOWNLOADED)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme)
                        .setTitle(StringUtils.getStringNullSafe(notification.getTitle()))
                        .setMessage(StringUtils.getStringNullSafe(notification.getMessage()))
                        .setCancelable(true)
                        .setPositiveButton(I18nUtils.getTranslatedResource(R.string.TR_ACEPTAR), (dialogInterface, i) -> {
                            // Download types are never only text, so for them Accept always opens
                            // the file at the stored path.
                            if (!notification.isOnlyText()) {
                                switch (notification.getNotificationType()) {
                                    case AppNotification.TYPE_PDF_DOWNLOADED:
                                    case AppNotification.TYPE_EXCEL_DOWNLOADED:
                                        notification.openNotification(context);
                                        break;
                                    default:
                                        break;
                                }
                            }
						});
				// This is always true for the download types that reach here, so a Cancel button
				// that only closes the dialog is added.
				if (!notification.isOnlyText()) {
					dialog.setNegativeButton(I18nUtils.getTranslatedResource(R.string.TR_CANCELAR), null);
				}
				dialog.show();
            } else {
                // Clearing the cache first means the next push starts a fresh message instead of
                // appending to the text collected so far.
                IpromaApplicationCache.getInstance().clearNotificationMessage();
                NotificationsListActivity.start(context);
            }
        }
    }

    private void retrieveSampleData() {
        WSFilter filter = new WSFilter("and");
        // Queries samples whose sampleNumberFull equals the notification id; the reply arrives in
        // onCallObtained.
        filter.addFilter(new Filter("sampleNumberFull", notification.getId(), "eq"));
        SamplesRequest request = new SamplesRequest(filter, 0);
        requestWebservice(request);
    }


    /**
     * Mostrará el ProgressDialog con el mensaje asignado
     */
    protected void showProgressDialog(String title, String message) {
        // Any dialog already shown is dismissed first, so at most one progress dialog is open.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(context, title, message);
        progressDialog.setCancelable(true);
    }

    /**
     * Oculta el diálogo de progreso
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Solicita los datos al WebService y muestra el progreso.
     *
     * @param request : Request que se llamar al WebService/
     */
    protected void requestWebservice(BaseRequest request) {
        showProgressDialog(null, I18nUtils.getTranslatedResource(R.string.TR_CARGANDO_INFORMACION));
        BaseService service = new BaseService();
        // The result comes back through onCallObtained on this object, which dismisses the
        // progress dialog.
        service.getGetAsync(request, this);
    }

    @Override
    public void onCallObtained(String callingService, BaseResponse callResponse) {
        dismissProgressDialog();
        if (callResponse.isSuccess()) {
            if (callResponse instanceof SamplesResponse) {
                SamplesResponse samplesResponse = (SamplesResponse) callResponse;
                // Only the first retrieved sample is opened. A success with no samples falls
                // through to the error dialog, like any failure.
                if (samplesResponse.hasSamples()) {
                    SampleDetailActivity.start(context, samplesResponse.getRetrievedSamples().get(0));
                    return;
                }
            }
        }
        DialogUtils.showDialog(context, callResponse.getErrorMessage());
    }

}
