/*
 * Handles the answer to a sample PDF download. The constructor lets BaseResponse process the body
 * and posts a notification built from this response. Only on success does it register the download
 * document in the application cache and copy it to the device downloads. parse reads the data
 * object into that document.
 */
package com.zenmeren.iproma.webservice.downloadPdf;

import android.app.NotificationManager;
import android.content.Context;

import com.zenmeren.iproma.IpromaApplication;
import com.zenmeren.iproma.IpromaApplicationCache;
import com.zenmeren.iproma.model.DownloadDocument;
import com.zenmeren.iproma.notification.AppNotification;
import com.zenmeren.iproma.utils.DownloadFileUtils;
import com.zenmeren.iproma.webservice.base.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSamplePDFDResponse extends BaseResponse {

  public DownloadSamplePDFDResponse(JSONObject body) {
    super(body);

    Context applicationContext = IpromaApplication.getInstance().getApplicationContext();
    NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

    // The notification is posted before the success check, so a failed response still produces
    // one.
    AppNotification notification = new AppNotification(this);
    notificationManager.notify(notification.generateNotificationId(), notification.getNotification(applicationContext));

    if (isSuccess()) {
      IpromaApplicationCache.getInstance().addDownloadDocument(getDownloadDocument());
      DownloadFileUtils.copyToDownloads(applicationContext, downloadDocument);
    }
  }

  /**
   * Declared without an initializer. If parse assigns it while super(body) runs, an initializer
   * here would run afterwards and reset it to null.
   */
  private DownloadDocument downloadDocument;

  @Override
  protected void parse(Object data) throws JSONException {
    // The Data response is a JSONOBJECT
    JSONObject jsonResultObject = (JSONObject) data;
    downloadDocument = new DownloadDocument(jsonResultObject);
  }


  public DownloadDocument getDownloadDocument() {
    return downloadDocument;
  }


}
