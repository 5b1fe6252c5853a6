package com.zenmeren.iproma.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zenmeren.commons.i18n.I18nUtils;
import com.zenmeren.commons.utils.StringUtils;
import com.zenmeren.iproma.R;

import java.io.File;

public class LaunchUtils {

    public static void launchExternalURL(Context context, String url) {
        // Null or empty URLs are ignored without any feedback to the user.
        if (StringUtils.isEmpty(url)) {
            return;
        }

        Intent intent;

        if (Uri.parse(url).getScheme() != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, I18nUtils.getTranslatedResource(R.string.TR_NO_SE_HA_ENCONTRADO_APP_ABRIR_ARCHIVO), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the given file with another app
     */
    public static void shareFile(Context context, File file) {
        // A null or missing file is skipped silently, with no toast.
        if (file != null && file.exists()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            String url = file.getAbsolutePath();
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            // Null when the extension has no known mapping, for example a file with no extension.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent.setType(mimeType);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                // The authority must match a FileProvider declared in the manifest, and the file
                // must lie in one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.iproma.app.provider", file));
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, I18nUtils.getTranslatedResource(R.string.TR_NO_SE_HA_ENCONTRADO_APP_COMPARTIR_ARCHIVO), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the given file with another app
     */
    public static void openFile(Context context, File file) {
        if (file != null && file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = file.getAbsolutePath();
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // Same version split as in shareFile.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent.setDataAndType(Uri.fromFile(file), mimeType);
            } else {
                intent.setDataAndType(FileProvider.getUriForFile(context, "com.iproma.app.provider", file), mimeType);
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, I18nUtils.getTranslatedResource(R.string.TR_NO_SE_HA_ENCONTRADO_APP_ABRIR_ARCHIVO), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
