package com.zenmeren.iproma.utils;

import android.content.Context;
import android.os.Environment;

import com.zenmeren.commons.utils.LogUtils;
import com.zenmeren.iproma.IpromaApplication;
import com.zenmeren.iproma.model.DownloadDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the downloaded documents: the target file of a download, and its copy in the public
 * Downloads folder.
 */
public class DownloadFileUtils {

    /**
     * New file in the app download directory, named after the current time, e.g.
     * "1714730000000.pdf". BaseService creates it when the download arrives.
     */
    public static File generateDownloadFile(String extension) {
        return new File(IpromaApplication.getInstance().getDownloadDir(), System.currentTimeMillis() + "." + extension);
    }

    /**
     * Copies the downloaded file into the public Downloads folder under the document name plus
     * the file's extension. A failed copy is only logged: the document stays in the app directory.
     */
    public static void copyToDownloads(Context context, DownloadDocument document) {
        File source = new File(document.getAbsolutePath());
        String sourceName = source.getName();
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                document.getName() + sourceName.substring(sourceName.lastIndexOf('.')));
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }
}
