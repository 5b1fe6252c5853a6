/*
 * Builds the spreadsheet export request for samples matching a WSFilter, always at page 0, tagged
 * "EXPORT_XML_RESULTS" and answered by ExportXMLResultsResponse. The two shorter constructors only
 * choose a file name and delegate to the three-argument one.
 */
package com.zenmeren.iproma.webservice.exportXMLresults;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.DownloadDocument;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.utils.DownloadFileUtils;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.webservice.base.FilterRequest;
import com.zenmeren.iproma.webservice.filter.WSFilter;

public class ExportXMLResultsRequest extends FilterRequest {

  public ExportXMLResultsRequest(String fileName, WSFilter filter) {
    // Puts the caller's name into the translated Excel name pattern and never asks for the
    // extended export.
    this(false, filter, String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_EXCEL_FILE_NAME_PLACEHOLDER), fileName));
  }

  public ExportXMLResultsRequest(boolean allPossible, WSFilter filter) {
    // Picks the extended or the plain name pattern according to allPossible and formats it with an
    // empty string.
    this(allPossible, filter, allPossible ? String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_EXCEL_EXPORT_EXTEND_FILE_NAME_PLACEHOLDER), "") : String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_EXCEL_EXPORT_FILE_NAME_PLACEHOLDER), ""));
  }

  public ExportXMLResultsRequest(boolean allPossible, WSFilter filter, String fileName) {
    // When allPossible is true, "/samples/xls/extended/" is appended to the base URL. When it is
    // false, "/samples/xls/" is appended.
    super(ExportXMLResultsResponse.class, "EXPORT_XML_RESULTS", AppSettings.getInstance().getCOIpromaWebserviceBaseURL() + "/samples/xls/" + (allPossible ? "extended/" : ""), filter, 0);
    addParam("companyId", String.valueOf(LoginUtils.getInstance().getCurrentUser().getCompanyId()));
    setDownloadDocument(new DownloadDocument(DownloadDocument.TYPE_XLS, fileName, DownloadFileUtils.generateDownloadFile("xls")));
  }
}
