// Stand-in for the app's web service: the files it serves, built from the sample data: a sample's validated
// report as PDF (Apache PDFBox) and the results export as an Excel 97 .xls workbook (Apache POI HSSF).
package com.zenmeren.stubserver;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

final class StubReports {

    private static final String[] XLS_COLUMNS = {"Muestra", "Fecha de muestreo", "Descripción", "Estado", "Parámetro", "Resultado", "Unidad"};
    private static final String[] XLS_EXTENDED_COLUMNS = {"Año", "Cliente", "Punto de muestreo", "Tipo de muestra",
            "Inicio de análisis", "Fin de análisis", "Línea"};

    private StubReports() {
    }

    /**
     * One row per result line of each sample; the extended export adds the columns of XLS_EXTENDED_COLUMNS.
     */
    static byte[] resultsWorkbook(StubData data, List<JSONObject> samples, boolean extended) throws IOException, JSONException {
        try (HSSFWorkbook workbook = new HSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            HSSFSheet sheet = workbook.createSheet("Resultados");
            HSSFRow header = sheet.createRow(0);
            for (int i = 0; i < XLS_COLUMNS.length + (extended ? XLS_EXTENDED_COLUMNS.length : 0); i++) {
                header.createCell(i).setCellValue(i < XLS_COLUMNS.length ? XLS_COLUMNS[i] : XLS_EXTENDED_COLUMNS[i - XLS_COLUMNS.length]);
            }
            for (JSONObject sample : samples) {
                for (JSONObject line : data.resultLines(sample)) {
                    String[] cells = {sample.getString("sampleNumberFull"), sample.getString("sampledDate").substring(0, 10),
                            sample.getString("description"), sample.getString("status"), line.getString("component"),
                            line.getString("formattedEntry"), line.getString("displayString")};
                    if (extended) {
                        String[] more = {String.valueOf(sample.getInt("year")), data.customerName(sample.getLong("customerId")),
                                data.samplingPointName(sample.getLong("samplingPointCode")), data.sampleTypeName(sample.getString("sampleTypeId")),
                                sample.optString("analysisStartDate"), sample.optString("analysisFinishDate"),
                                String.valueOf(line.getLong("lineNumber"))};
                        String[] all = new String[cells.length + more.length];
                        System.arraycopy(cells, 0, all, 0, cells.length);
                        System.arraycopy(more, 0, all, cells.length, more.length);
                        cells = all;
                    }
                    HSSFRow row = sheet.createRow(sheet.getLastRowNum() + 1);
                    for (int i = 0; i < cells.length; i++) {
                        row.createCell(i).setCellValue(cells[i]);
                    }
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    /**
     * The validated report of one sample: its data and a table of its results.
     */
    static byte[] samplePdf(StubData data, JSONObject sample) throws IOException, JSONException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            PDFont font;
            try (InputStream ttf = PDDocument.class.getResourceAsStream("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf")) {
                font = PDType0Font.load(document, ttf);
            }
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                float y = 790;
                text(content, font, 16, 50, y, "Informe de resultados - Muestra " + sample.getString("sampleNumberFull"));
                String[] facts = {"Cliente: " + data.customerName(sample.getLong("customerId")),
                        "Descripción: " + sample.getString("description"),
                        "Fecha de muestreo: " + sample.getString("sampledDate").substring(0, 10),
                        "Fin de análisis: " + sample.optString("analysisFinishDate").replaceFirst("T.*", ""),
                        "Estado: " + sample.getString("status")};
                y -= 30;
                for (String fact : facts) {
                    text(content, font, 11, 50, y, fact);
                    y -= 16;
                }
                y -= 14;
                text(content, font, 11, 50, y, "Parámetro");
                text(content, font, 11, 300, y, "Resultado");
                text(content, font, 11, 420, y, "Unidad");
                for (JSONObject line : data.resultLines(sample)) {
                    y -= 16;
                    text(content, font, 10, 50, y, line.getString("component"));
                    text(content, font, 10, 300, y, line.getString("formattedEntry"));
                    text(content, font, 10, 420, y, line.getString("displayString"));
                }
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    private static void text(PDPageContentStream content, PDFont font, float size, float x, float y, String text) throws IOException {
        content.beginText();
        content.setFont(font, size);
        content.newLineAtOffset(x, y);
        content.showText(text);
        content.endText();
    }
}
