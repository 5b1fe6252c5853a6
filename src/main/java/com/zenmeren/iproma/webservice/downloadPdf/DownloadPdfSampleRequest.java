/*
 * Builds a GET request for one sample's PDF report, tagged "DOWNLOAD_PDF" and answered by
 * DownloadSamplePDFDResponse. The parameters carry the sample's year, full id number and company
 * id, along with the logged-in user's name and token.
 */
package com.zenmeren.iproma.webservice.downloadPdf;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.iproma.R;
import com.zenmeren.iproma.model.DownloadDocument;
import com.zenmeren.iproma.model.Sample;
import com.zenmeren.iproma.settings.AppSettings;
import com.zenmeren.iproma.utils.DownloadFileUtils;
import com.zenmeren.iproma.utils.LoginUtils;
import com.zenmeren.iproma.webservice.base.BaseRequest;

public class DownloadPdfSampleRequest extends BaseRequest {

    public DownloadPdfSampleRequest(Sample sample) {
        super(DownloadSamplePDFDResponse.class, "DOWNLOAD_PDF", "GET", AppSettings.getInstance().getCOIpromaWebserviceSamplePDFURL());
        addParam("Serie", String.valueOf(sample.getYear()));
        addParam("Muestra", String.valueOf(sample.getIdNumberFull()));
        addParam("IdEmpresa", String.valueOf(sample.getCompanyId()));
        addParam("CodAccesoUsuario", LoginUtils.getCurrentUsername());
        addParam("Token", LoginUtils.getInstance().getUserToken());
        // Attaches the target document before sending. It has type PDF, a display name made by
        // formatting the translated name pattern with the sample's full id, and a newly generated
        // file for the "pdf" extension.
        setDownloadDocument(new DownloadDocument(DownloadDocument.TYPE_PDF, String.format(I18nUtils.getTranslatedResourceForFormat(R.string.TR_PDF_FILE_NAME_PLACEHOLDER), sample.getIdNumberFull()), DownloadFileUtils.generateDownloadFile("pdf")));
    }
}
