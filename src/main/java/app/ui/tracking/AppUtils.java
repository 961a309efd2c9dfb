/*
 * Static helpers for the UI tracking code. They cover display rotation and size, stable window
 * insets, on-screen view bounds, package and version info, UTC timestamp text, and turning Base64
 * gzip payloads into UTF-8 strings. getDisplaySize combines the orientation and rotation checks
 * with the inset getters so that, in landscape, the width includes the stable inset on the rotated
 * side. decompressAll chains decodeBase64 and decompress for each element. Many methods return a
 * neutral value such as 0, null, an empty string or an empty Point on missing input instead of
 * throwing, and the class keeps no fields.
 */
package app.ui.tracking;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import app.core.Logger;
import app.assist.config.ProjectConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUtils {

    /**
     * A null context gives Surface.ROTATION_0, so isDeviceRotated90 and isDeviceRotated270 read an
     * unrotated display instead of failing.
     */
    public static int getDisplayRotation(Context context) {
        if (context == null) {
            return Surface.ROTATION_0;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * Uses the resource configuration's orientation, not the display rotation; a null context
     * counts as not landscape.
     */
    public static boolean isLandscape(Context context) {
        return context != null
                && context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isDeviceRotated90(Context context) {
        return isRotation90(getDisplayRotation(context));
    }

    private static boolean isRotation90(int displayRotation) {
        return (Surface.ROTATION_90 == displayRotation);
    }

    public static boolean isDeviceRotated270(Context context) {
        return isRotation270(getDisplayRotation(context));
    }

    private static boolean isRotation270(int displayRotation) {
        return (Surface.ROTATION_270 == displayRotation);
    }

    /**
     * Tests the FLAG_DEBUGGABLE bit of the application flags; the context must not be null.
     */
    public static boolean isDebuggable(Context context) {
        return 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Looks up this app's own package with flags 0. Returns null when the package manager is
     * missing, or logs and returns null when the name lookup fails.
     */
    public static PackageInfo getPackageInfo(Context context) {

        PackageInfo pInfo = null;

        try {
            PackageManager packageManager = context.getPackageManager();

            if (packageManager == null) {
                return pInfo;
            }

            pInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logCoreError(e.getMessage());
        }

        return pInfo;
    }

    /**
     * Starts from the default display's metrics size, then in landscape adds the stable inset on
     * one side: the left inset at ROTATION_270 and the right inset at ROTATION_90. Example: a
     * width of 2000 px with a 120 px right inset at ROTATION_90 gives 2120. A missing window
     * manager gives Point(0, 0); the activity must not be null.
     */
    public static Point getDisplaySize(Activity activity) {

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();

        if (wm == null) {
            return size;
        }

        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);

        size.x = metrics.widthPixels;
        size.y = metrics.heightPixels;

        if (isLandscape(activity)) {
            if (AppUtils.isDeviceRotated270(activity)) {
                size.x += getStableLeftInset(activity);
            } else if (AppUtils.isDeviceRotated90(activity)) {
                size.x += getStableRightInset(activity);
            }
        }

        return size;
    }

    /**
     * True below API 23, for a null activity or window, or when the decor view has no root insets
     * yet; the inset getters then return 0.
     */
    private static boolean isInsetsUnavailable(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity == null
                || activity.getWindow() == null
                || AppUtils.getRootWindowInsets(activity) == null;
    }

    public static int getStableRightInset(Activity activity) {
        if (isInsetsUnavailable(activity)) {
            return 0;
        }

        WindowInsets windowInsets = getRootWindowInsets(activity);
        if (windowInsets == null) {
            return 0;
        }

        return windowInsets.getStableInsetRight();
    }

    public static int getStableLeftInset(Activity activity) {
        if (isInsetsUnavailable(activity)) {
            return 0;
        }

        WindowInsets windowInsets = getRootWindowInsets(activity);
        if (windowInsets == null) {
            return 0;
        }

        return windowInsets.getStableInsetLeft();
    }

    public static int getStableBottomInset(Activity activity) {
        if (isInsetsUnavailable(activity)) {
            return 0;
        }

        WindowInsets windowInsets = getRootWindowInsets(activity);
        if (windowInsets == null) {
            return 0;
        }

        return windowInsets.getStableInsetBottom();
    }

    /**
     * Returns null below API 23. On newer versions the activity and its window must not be null,
     * because they are dereferenced directly.
     */
    public static WindowInsets getRootWindowInsets(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return activity.getWindow().getDecorView().getRootWindowInsets();
        }
        return null;
    }

    /**
     * The origin is the on-screen location and the size is scaled by the view's scale factors,
     * then truncated to int. If the location lookup fails, the fresh array leaves the origin at
     * 0,0. Example: a 100x50 view at scale 1.5 located at (10,20) gives Rect(10, 20, 160, 95).
     */
    public static Rect getViewBounds(View view) {
        int[] xyLoc = new int[2];
        getLocationOnScreen(view, xyLoc);

        int x = xyLoc[0];
        int y = xyLoc[1];
        int width = (int) (view.getWidth() * view.getScaleX());
        int height = (int) (view.getHeight() * view.getScaleY());

        return new Rect(x, y, x + width, y + height);
    }

    /**
     * Returns null both for a null reference and for a cleared referent.
     */
    public static View dereferenceView(WeakReference<View> viewRef) {
        return (viewRef == null) ? null : viewRef.get();
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * From API 28 the long version code is used, which carries the major part in its high 32 bits;
     * older versions fall back to the int versionCode.
     */
    public static String getVersionCode(PackageInfo packageInfo) {
        long longVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                packageInfo.getLongVersionCode() : packageInfo.versionCode;
        return String.valueOf(longVersionCode);
    }

    /**
     * Produces ISO-8601 text to the second in GMT with a literal Z suffix, and a null date formats
     * the current time. A new SimpleDateFormat is built on every call because that class is not
     * thread-safe.
     */
    public static String formatDate(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (date == null) {
            return sdf.format(new Date());
        }

        return sdf.format(date);
    }

    /**
     * Returns null, not "[]", for a null or empty list; otherwise the elements keep their list
     * order.
     */
    public static String toJsonArray(List<String> list) {
        String array = null;
        if (list != null && !list.isEmpty()) {
            JSONArray arrayJson = new JSONArray();
            for (String element : list) {
                arrayJson.put(element);
            }
            array = arrayJson.toString();
        }
        return array;
    }

    /**
     * Null or empty input gives an empty string; any other bytes are decoded as UTF-8.
     */
    public static String bytesToString(byte[] data) {
        try {
            return (data == null || data.length == 0) ? "" : new String(data, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            return "";
        }
    }

    /**
     * Each element is parsed with ProjectConfig.parse(obj, true). Elements that throw
     * JSONException are logged and skipped, and null results are dropped, so the list can be
     * shorter than the array. The array itself must not be null.
     */
    public static List<ProjectConfig> parseLeapConfigs(JSONArray jsonArray) {
        List<ProjectConfig> configList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                ProjectConfig configAtIndex = ProjectConfig.parse(jsonArray.getJSONObject(i), true);
                if (configAtIndex != null) {
                    configList.add(configAtIndex);
                }
            } catch (JSONException e) {
                Logger.logCore("Not able to build LeapConfig from preview config json array: " + e.toString());
            }
        }
        return configList;
    }

    /**
     * getLocationOnScreen may throw a NullPointerException; the positions are then left unchanged.
     */
    public static void getLocationOnScreen(View view, int[] positions) {
        try {
            view.getLocationOnScreen(positions);
        } catch (NullPointerException ignore) {

        }
    }

    /**
     * True only for the four 180-degree pairs; equal rotations and 90-degree turns give false.
     */
    public static boolean isOppositeRotation(int oldRotation, int newRotation) {
        return (oldRotation == Surface.ROTATION_0 && newRotation == Surface.ROTATION_180)
                || (oldRotation == Surface.ROTATION_180 && newRotation == Surface.ROTATION_0)
                || (oldRotation == Surface.ROTATION_90 && newRotation == Surface.ROTATION_270)
                || (oldRotation == Surface.ROTATION_270 && newRotation == Surface.ROTATION_90);
    }

    /**
     * Null or empty input gives null. Base64.decode throws IllegalArgumentException on malformed
     * input, and that exception is not caught here or in decompressAll.
     */
    public static byte[] decodeBase64(String dataString) {
        if (dataString != null && !dataString.isEmpty()) {
            return Base64.decode(dataString, Base64.DEFAULT);
        }
        return null;
    }

    /**
     * Reads the gzip stream through a UTF-8 reader in 1024-char chunks into a StringWriter. It
     * returns null for null input, and logs and returns null on IOException (including data that
     * is not gzip) or on IllegalArgumentException.
     */
    public static String decompress(byte[] data) {
        if (data == null) {
            return null;
        }

        ByteArrayInputStream inStream = null;
        GZIPInputStream zipStream = null;
        InputStreamReader inputStreamReader = null;
        StringWriter stringWriter = null;

        try {
            inStream = new ByteArrayInputStream(data);
            zipStream = new GZIPInputStream(inStream);
            inputStreamReader = new InputStreamReader(zipStream, StandardCharsets.UTF_8);

            stringWriter = new StringWriter();
            char[] buffer = new char[1024];
            int bytesRead;
            // read returns -1 at end of stream, so the loop stops once no more characters arrive.
            while ((bytesRead = inputStreamReader.read(buffer)) > 0) {
                stringWriter.write(buffer, 0, bytesRead);
            }

            inStream.close();
            zipStream.close();
            inputStreamReader.close();
            stringWriter.close();

            return stringWriter.toString();

        } catch (IOException e) {
            Logger.logCoreError("AppUtils : decompress() : IOException : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Logger.logCoreError("AppUtils : decompress() : IllegalArgumentException : " + e.getMessage());
        } finally {
            // Runs on both paths; closing these streams again after the normal close has no
            // further effect.
            try {
                if (inStream != null)
                    inStream.close();
                if (zipStream != null)
                    zipStream.close();
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (stringWriter != null)
                    stringWriter.close();
            } catch (IOException e) {
                Logger.logCoreError("AppUtils : decompress() : IOException(while closing stream) : " + e.getMessage());
            }
        }

        return null;
    }

    /**
     * Null or empty input gives null. Otherwise there is one entry per input in the same order,
     * with null where an input was empty or failed to decompress.
     */
    public static List<String> decompressAll(List<String> inputList) {
        if (inputList == null || inputList.isEmpty()) {
            return null;
        }

        List<String> decompressedList = new ArrayList<>();
        for (String input : inputList) {
            decompressedList.add(decompress(decodeBase64(input)));
        }

        return decompressedList;
    }

    public static boolean containsColon(String displayName) {
        return displayName != null && displayName.contains(":");
    }

    /**
     * Returns the text before the first colon. For example, "a:b:c" gives "a" and ":" gives "".
     * Without a colon the result is null.
     */
    public static String getPrefixBeforeColon(String string) {
        if (containsColon(string)) {
            return string.split(":", -1)[0];
        }
        return null;
    }

    /**
     * Returns null when the activity or its window is null, or when the lookup throws for any
     * other reason.
     */
    @Nullable
    public static View getDecorView(Activity currentActivity) {
        try {
            return currentActivity.getWindow().getDecorView();
        } catch (Exception exception){
            return null;
        }
    }

    /**
     * Same null handling as dereferenceView, typed for WebView.
     */
    public static WebView dereferenceWebView(WeakReference<WebView> viewRef) {
        return (viewRef == null) ? null : viewRef.get();
    }
}
