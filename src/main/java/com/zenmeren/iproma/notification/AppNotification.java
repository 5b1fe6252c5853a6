/*
 * Models one app notification built from one of four sources: a received push JSON payload, a
 * finished PDF download, a finished Excel export, or an intent carrying extras. fillIntent writes
 * the fields into intent extras, either for a broadcast or for the intent that a system
 * notification opens, and the Intent constructor reads them back, so the EXTRA_ keys serve both
 * directions. Push payloads share accumulated message text through IpromaApplicationCache, so
 * several pushes fold into one message. Download types get time-based notification IDs, while all
 * other types share one fixed ID.
 */
package com.zenmeren.iproma.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.activities.SplashActivity;
import com.zenmeren.iproma.utils.LaunchUtils;
import com.zenmeren.iproma.utils.StaticResources;
import com.zenmeren.iproma.webservice.downloadPdf.DownloadSamplePDFDResponse;
import com.zenmeren.iproma.webservice.exportXMLresults.ExportXMLResultsResponse;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNotification {

    /**
     * Action of the intent built by getIntentForBroadcast.
     */
    public final static String EXTRA_NOTIFICATION_ACTION = "com.zenmeren.iproma.NOTIFY";
    public final static String EXTRA_NOTIFICATION_TYPE = "EXTRA_NOTIFICATION_TYPE";
    public final static String EXTRA_NOTIFICATION_MESSAGE = "EXTRA_NOTIFICATION_MESSAGE";
    public final static String EXTRA_NOTIFICATION_EXCEL_PATH = "EXTRA_NOTIFICATION_EXCEL_PATH";
    public final static String EXTRA_NOTIFICATION_PDF_PATH = "EXTRA_NOTIFICATION_PDF_PATH";
    public final static String EXTRA_NOTIFICATION_URL = "EXTRA_NOTIFICATION_URL";
    public final static String EXTRA_NOTIFICATION_TITLE = "EXTRA_NOTIFICATION_TITLE";
    public static final String DEFAULT_CHANNEL_ID = "iproma_default_channel";
    /**
     * Extra para rellenar los datos de la notificación
     */
    public final static String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";

    /**
     * Values of notificationType; push payloads carry the same strings under the tp key.
     */
    public final static String TYPE_TEXT = "txt";
    public final static String TYPE_SAMPLE_ALERT = "s";
	public final static String TYPE_EXCEL_DOWNLOADED = "xls";
	public final static String TYPE_PDF_DOWNLOADED = "pdf";

	/**
	 * Keys of the push JSON payload read by the JSONObject constructor.
	 */
	private static final String NOTIFICATION_MESSAGE = "alert";
	private static final String NOTIFICATION_TITLE = "t";
	private static final String NOTIFICATION_TYPE = "tp";
	private static final String NOTIFICATION_URL = "url";
	private static final String NOTIFICATION_EXCEL_PATH = "xlspath";
	private static final String NOTIFICATION_PDF_PATH = "pdfpath";
	private static final String NOTIFICATION_ID = "id";

	private String notificationType;
	private String message = "";
	private String title = "";
	private String url;
	private String xlsAbsolutePath;
    /**
     * Set only by generateNotificationId, and only for download types.
     */
    private Integer notificationId;
    private String pdfAbsolutePath;
    private String id;

    /**
     * Crea la notificación a partir de un intent y retira del intent los extras leídos.
     */
    public AppNotification(Intent intent) {
        // type and url are read without getStringNullSafe, so they are null when those extras are
        // absent.
        notificationType = intent.getStringExtra(AppNotification.EXTRA_NOTIFICATION_TYPE);
        url = intent.getStringExtra(AppNotification.EXTRA_NOTIFICATION_URL);
        message = StringUtils.getStringNullSafe(intent.getStringExtra(AppNotification.EXTRA_NOTIFICATION_MESSAGE));
        title = StringUtils.getStringNullSafe(intent.getStringExtra(AppNotification.EXTRA_NOTIFICATION_TITLE));
        xlsAbsolutePath = StringUtils.getStringNullSafe(intent.getStringExtra(AppNotification.EXTRA_NOTIFICATION_EXCEL_PATH));
        pdfAbsolutePath = StringUtils.getStringNullSafe(intent.getStringExtra(AppNotification.EXTRA_NOTIFICATION_PDF_PATH));
        id = StringUtils.getStringNullSafe(intent.getStringExtra(AppNotification.EXTRA_NOTIFICATION_ID));

        // Removing the extras after reading means a second AppNotification built from the same
        // intent finds none of this data, so one delivery is handled once.
        intent.removeExtra(AppNotification.EXTRA_NOTIFICATION_TYPE);
        intent.removeExtra(AppNotification.EXTRA_NOTIFICATION_MESSAGE);
        intent.removeExtra(AppNotification.EXTRA_NOTIFICATION_TITLE);
        intent.removeExtra(AppNotification.EXTRA_NOTIFICATION_URL);
        intent.removeExtra(AppNotification.EXTRA_NOTIFICATION_EXCEL_PATH);
        intent.removeExtra(AppNotification.EXTRA_NOTIFICATION_PDF_PATH);
        intent.removeExtra(AppNotification.EXTRA_NOTIFICATION_ID);
    }

    public AppNotification(DownloadSamplePDFDResponse pdfdResponse) {
        notificationType = TYPE_PDF_DOWNLOADED;
        title = I18nUtils.getTranslatedResource(R.string.TR_DOCUMENTO_VALIDADO);
        // On failure pdfAbsolutePath stays null, so fillIntent adds no PDF path extra. A null
        // document gives an empty name in the failure message.
        if (pdfdResponse.isSuccess() && pdfdResponse.getDownloadDocument() != null) {
            message = String.format(I18nUtils.getTranslatedResource(R.string.TR_DESCARGA_PDF_OK), pdfdResponse.getDownloadDocument().getName());
            pdfAbsolutePath = pdfdResponse.getDownloadDocument().getAbsolutePath();
        } else {
            message = String.format(I18nUtils.getTranslatedResource(R.string.TR_DESCARGA_PDF_KO),
                    pdfdResponse.getDownloadDocument() != null ? pdfdResponse.getDownloadDocument().getName() : "");
        }
    }

	public AppNotification(ExportXMLResultsResponse response) {
		notificationType = TYPE_EXCEL_DOWNLOADED;
		title = I18nUtils.getTranslatedResource(R.string.TR_DOCUMENTO_VALIDADO);
		if (response.isSuccess()) {
			// Both branches read the document name, so this constructor requires
			// getDownloadDocument to be non-null even on failure.
			message = String.format(I18nUtils.getTranslatedResource(R.string.TR_EXPORTAR_EXCEL_OK), response.getDownloadDocument().getName());
			xlsAbsolutePath = response.getDownloadDocument().getAbsolutePath();
		} else {
			message = String.format(I18nUtils.getTranslatedResource(R.string.TR_EXPORTAR_EXCEL_KO), response.getDownloadDocument().getName());
		}
		// The not-validated note is appended on a new line for both success and failure.
		message += "\n";
		message += I18nUtils.getTranslatedResource(R.string.TR_LOS_RESULTADOS_NO_HAN_SIDO_VALIDADOS);

	}

	/**
	 * Si la información de notificación tiene más de un elemento se deberá concatenar
	 * el mensaje en vez de sustituirlo
	 * @param jsonObject: Toda la información de la notificación
	 */
	public AppNotification(JSONObject jsonObject) throws JSONException {
		// A missing tp key yields an empty type, which matches no TYPE_ constant and so gets the
		// fixed notification ID.
		notificationType = jsonObject.has(NOTIFICATION_TYPE)?jsonObject.getString(NOTIFICATION_TYPE):"";

        // The cache is checked before this payload is added. If earlier text is pending, the title
        // becomes the app name and the message becomes the cache's combined text plus a newline.
        // Otherwise this payload's own title and alert are used, then stored in the cache for the
        // next push.
        if (IpromaApplicationCache.getInstance().hasNotificationMessage()) {
			title = I18nUtils.getTranslatedResource(R.string.app_name);

			IpromaApplicationCache.getInstance().addNotificationMessage(jsonObject.optString(NOTIFICATION_MESSAGE, ""));
			message = IpromaApplicationCache.getInstance().getNotificationMessage();
			message += "\n";
		} else {
			title = jsonObject.has(NOTIFICATION_TITLE)?jsonObject.getString(NOTIFICATION_TITLE):I18nUtils.getTranslatedResource(R.string.app_name);
			message = jsonObject.has(NOTIFICATION_MESSAGE)?jsonObject.getString(NOTIFICATION_MESSAGE):"";
			IpromaApplicationCache.getInstance().addNotificationMessage(message);
        }
        url = jsonObject.optString(NOTIFICATION_URL);
        xlsAbsolutePath = jsonObject.optString(NOTIFICATION_EXCEL_PATH);

        // optString returns an empty string for absent keys, so url, xlsAbsolutePath and id are
        // never null here. pdfAbsolutePath is never set by this constructor.
        id = jsonObject.optString(NOTIFICATION_ID);
        LogUtils.d("AppNotification -> ReceivedData: " + jsonObject.toString(1));
    }

    /**
     * Devuelve un Intent para ser difundido por un Broadcast Receiver
     *
     * @return el Intent que contiene todos los datos de la notificación
     */
    public Intent getIntentForBroadcast() {
        Intent intent = new Intent(AppNotification.EXTRA_NOTIFICATION_ACTION);
        fillIntent(intent);
        return intent;
    }

    private void fillIntent(Intent intent) {
        // Message, title and type are always put; url, the paths and id are put only when
        // non-null.
        intent.putExtra(AppNotification.EXTRA_NOTIFICATION_MESSAGE, message);
        intent.putExtra(AppNotification.EXTRA_NOTIFICATION_TITLE, title);
        intent.putExtra(AppNotification.EXTRA_NOTIFICATION_TYPE, notificationType);
        if (url != null) {
            intent.putExtra(AppNotification.EXTRA_NOTIFICATION_URL, url);
        }
        if (xlsAbsolutePath != null) {
            intent.putExtra(AppNotification.EXTRA_NOTIFICATION_EXCEL_PATH, xlsAbsolutePath);
        }
        if (pdfAbsolutePath != null) {
            intent.putExtra(AppNotification.EXTRA_NOTIFICATION_PDF_PATH, pdfAbsolutePath);
        }
        if (id != null) {
            intent.putExtra(AppNotification.EXTRA_NOTIFICATION_ID, id);
        }
    }

    public Notification getNotification(Context context) {
        // CLEAR_TOP with SINGLE_TOP delivers the intent to a SplashActivity already on top through
        // onNewIntent, instead of stacking a new one.
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        fillIntent(resultIntent);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setColor(context.getResources().getColor(R.color.primary))
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        // FLAG_IMMUTABLE exists from API 23. FLAG_UPDATE_CURRENT replaces the extras of a pending
        // intent already registered with the same request code. For non-download types that code
        // is the fixed ID, so a tap opens the latest data.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        // The receiver calls generateNotificationId again for notify, so for download types the
        // request code and the notification ID come from two separate clock readings.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, generateNotificationId(), resultIntent, flag);
        mBuilder.setContentIntent(pendingIntent);

        return mBuilder.build();
    }

    public String getId() {
        return id;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public boolean isOnlyText() {
        // True only for the txt type with no URL; download types are never only text.
        return TYPE_TEXT.equals(notificationType) && StringUtils.isEmpty(url);
    }

    public int generateNotificationId() {
        if (notificationType.equals(TYPE_EXCEL_DOWNLOADED) || notificationType.equals(TYPE_PDF_DOWNLOADED)) {
            // Taking elapsedRealtime modulo Integer.MAX_VALUE keeps the cast a non-negative int,
            // e.g. 5,000,000,000 ms gives 705,032,706.
            notificationId = (int) (SystemClock.elapsedRealtime() % Integer.MAX_VALUE);
            LogUtils.d("Notificacion ID:" + notificationId);
            return notificationId;
        }

        // Identificador fijo: las notificaciones que no son descargas se sustituyen entre sí
        return StaticResources.FINAL_APP_NOTIFICATION_ID;
    }

	public void openNotification(Context context) {
		// Download types open the stored file path, txt opens the URL externally, and other types
		// do nothing.
		switch (getNotificationType()) {
			case AppNotification.TYPE_EXCEL_DOWNLOADED:
                LaunchUtils.openFile(context, new File(xlsAbsolutePath));
				break;
			case AppNotification.TYPE_PDF_DOWNLOADED:
				LaunchUtils.openFile(context, new File(pdfAbsolutePath));
				break;
			case AppNotification.TYPE_TEXT:
				LaunchUtils.launchExternalURL(context, getUrl());
				break;
			default:
				break;
		}
	}

	public static void configureAppChannels(Context context) {
		// Channels exist only from Android 8; earlier versions ignore the channel ID. Call this
		// before posting, since getNotification always uses DEFAULT_CHANNEL_ID.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				NotificationChannel defaultChannel = new NotificationChannel(DEFAULT_CHANNEL_ID,
						context.getString(R.string.app_name),
						NotificationManager.IMPORTANCE_DEFAULT);
				defaultChannel.enableLights(true);
				defaultChannel.setLightColor(context.getColor(R.color.primary));
				defaultChannel.enableVibration(true);
				// The pattern alternates waiting and vibrating, in milliseconds: wait 100, vibrate
				// 200, wait 100.
				defaultChannel.setVibrationPattern(new long[]{100L, 200L, 100L});
				notificationManager.createNotificationChannel(defaultChannel);
			}
		}
	}
}
