package utils;

import android.content.Context;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

public class Utils {

    public static void alert(String message, Context context) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /**
     * True when the text holds nothing but whitespace, so that nothing is left once it is trimmed.
     */
    public static boolean isWhitespace(String text) {
        return text.trim().isEmpty();
    }

    /**
     * Makes the named folder under the external storage, where the screenshots and the video go.
     */
    public static void createDirectory(Context context, String folderName) {
        new File(Environment.getExternalStorageDirectory(), folderName).mkdirs();
    }

    public static void setData(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getMimeType(File file) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
