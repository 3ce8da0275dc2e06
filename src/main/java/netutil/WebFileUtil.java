/*
 * File helpers for a WebView: serving a local file as a WebResourceResponse, deleting a directory
 * tree, extracting an extension, and reading a file into a JSONObject.
 */
package netutil;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebFileUtil {
    /**
     * Returns null for an empty path, a missing file, or any failure. The MIME type is looked up
     * from the extension and can be null for unknown ones. The "*" CORS header lets pages from any
     * origin read the file. The opened stream is handed to the response and not closed here.
     */
    public static WebResourceResponse createWebResponse(String pathOfFile) {
        WebResourceResponse webResourceResponse = null;
        if (!TextUtils.isEmpty(pathOfFile)) {
            File file = new File(pathOfFile);
            if (file.exists()) {
                try {
                    InputStream inputStream = new FileInputStream(file);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(pathOfFile));

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Access-Control-Allow-Origin", "*");

                    webResourceResponse = new WebResourceResponse(mimeType, "UTF-8", inputStream);
                    webResourceResponse.setResponseHeaders(headers);
                } catch (Throwable e) {
                    LogUtil2.logError(e);
                }
            }
        }

        return webResourceResponse;
    }

    /**
     * Acts only on existing directories, so a plain file path is left alone. It recurses
     * depth-first so each directory is emptied before its own delete.
     */
    public static void deleteRecursively(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (File subFile : fileList) {
                if (subFile.isDirectory()) {
                    deleteRecursively(subFile.getAbsolutePath());
                } else {
                    subFile.delete();
                }
            }
        }
        file.delete();
    }


    /**
     * Returns the text after the last dot, or the whole string when there is none (-1 + 1 = 0).
     * Examples: "a/page.html" gives "html", and "dir.v2/file" gives "v2/file".
     */
    public static String getFileExtension(String file) {
        return file.substring(file.lastIndexOf(".") + 1);
    }

    /**
     * Line breaks are dropped while concatenating, which a JSON document tolerates. Decoding uses
     * the platform default charset. Any read or parse failure returns null.
     */
    public static JSONObject readFileToJson(String path) {
        JSONObject result = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            FileInputStream fileInputStream = new FileInputStream(path);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufferedReader.close();
            String sResult = stringBuilder.toString();
            LogUtil2.log("","readFileToJSON result="+sResult);
            result = new JSONObject(sResult);
        } catch (Throwable e) {
            LogUtil2.logError(e);
        }
        return result;
    }
}
