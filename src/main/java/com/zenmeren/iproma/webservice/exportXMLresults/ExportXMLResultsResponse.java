/*
 * Handles the answer to a spreadsheet export. The constructor lets BaseResponse process the body
 * and posts a notification built from this response, whether or not the export succeeded. Only on
 * success does it add the download document to the application cache and copy it to the device
 * downloads. parse reads the data object into that document.
 */
package com.zenmeren.iproma.webservice.exportXMLresults;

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

public class ExportXMLResultsResponse extends BaseResponse {

  public ExportXMLResultsResponse(JSONObject body) {
    super(body);

    Context applicationContext = IpromaApplication.getInstance().getApplicationContext();
    NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);

    AppNotification notification = new AppNotification(this);
    notificationManager.notify(notification.generateNotificationId(), notification.getNotification(applicationContext));

    if (isSuccess()) {
      IpromaApplicationCache.getInstance().addDownloadDocument(getDownloadDocument());
      DownloadFileUtils.copyToDownloads(applicationContext, getDownloadDocument());
    }
  }

  /**
   * Has no initializer. Any value that parse assigns during super(body) is therefore kept, whereas
   * an initializer would run after the superclass constructor and overwrite it.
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
