/*
 * Static helpers for activities: status and navigation bar colours, the interface language from
 * settings, mail, share and clipboard intents, package version and manifest meta-data, runtime
 * permission checks, random ids and network state. Language choice reads SharedPre settings and
 * changes both the JVM default locale and the resources' configuration, so DateUtil's
 * default-locale formats follow it too. Permission helpers only start the system request; the
 * grant arrives later to the Activity, so callers check again afterwards. The one Random instance
 * is shared by getRandomNum and createTomatoId.
 */
package com.calmezo.jmschedule.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;

import java.util.Locale;
import java.util.Random;

public class Util {

    /**
     * Appended to the share text by shareAppText(Context).
     */
    private static final String APP_STORE_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.calmezo.jmschedule";
    /**
     * Recipient of both mailto variants.
     */
    private static final String SUPPORT_MAIL = "support@todo.vendor.example";

    /**
     * Request codes passed to requestPermissions; the Activity's onRequestPermissionsResult gets
     * them back to tell the two requests apart.
     */
    private static final int REQUEST_CALENDAR = 2;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_CALENDAR = {
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
    };
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final Random random = new Random();

    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setStatusBarWhiteColor(Activity activity) {
        setStatusBarColor(activity, R.color.white);
    }

    /** Light colours get dark status bar icons (from M on). */
    public static void setStatusBarColor(Activity activity, int colorRes) {
        int color = ContextCompat.getColor(activity, colorRes);
        Window window = activity.getWindow();
        // Without this flag setStatusBarColor has no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // E.g. white has luminance 1.0 and gets dark icons; the light flag is only added here, not
        // cleared for dark colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ColorUtils.calculateLuminance(color) > 0.5) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setNavigationBarColor(Activity activity) {
        setNavigationBarColor(activity, R.color.white);
    }

    public static void setNavigationBarColor(Activity activity, int colorRes) {
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, colorRes));
    }

    // 纯数字
    public static boolean isNumber(CharSequence text) {
        // Null and empty give false; a sign or decimal point also gives false, so "-1" and "1.5"
        // fail, while Character.isDigit accepts non-ASCII digits too.
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // 联系我们：发邮件
    public static void mailto(Context context) {
        // SENDTO with a mailto URI offers only mail apps.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // With no mail app installed the exception is swallowed and nothing opens.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 意见反馈：发邮件，正文为反馈内容
    public static void mailto(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 推荐给朋友
    public static void shareAppText(Context context) {
        shareAppText(context, context.getString(R.string.app_name),
                context.getString(R.string.share_app_text) + APP_STORE_URL);
    }

    public static void shareAppText(Context context, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The title doubles as the chooser's heading.
        context.startActivity(Intent.createChooser(intent, title));
    }

    public static boolean sysLanguageIsZh(Context context) {
        // Reads the system configuration, not this app's resources, so it reports the device
        // language even after setLanguage changed the app's.
        return "zh".equals(Resources.getSystem().getConfiguration().locale.getLanguage());
    }

    // 设置里选的语言；跟随系统时中文系统用中文，其他用英文
    public static void setSavedLanguage(Context context) {
        boolean followSys = SharedPre.instance().getBooleanDefTrue("set_language_follow_sys");
        // followSys defaults to true when unset; otherwise set_language 0 means Chinese and any
        // other value English.
        boolean zh = followSys ? sysLanguageIsZh(context) : SharedPre.instance().getInt("set_language") == 0;
        setLanguage(context, zh ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
    }

    // 切换界面语言，新建的界面生效
    public static void setLanguage(Context context, Locale locale) {
        // The default locale feeds DateUtil's formatters; both the given context's and the
        // application's resources are updated since they hold separate configurations.
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        if (context.getApplicationContext() != null) {
            updateLocale(context.getApplicationContext().getResources(), locale);
        }
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void addClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets a null label and replaces the current primary clip.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Null only if the package lookup fails; the callers then fall back to "" and 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // TalkingData 渠道，manifest 的 TD_CHANNEL_ID
    public static String getTDChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Meta-data values may be parsed as numbers, so String.valueOf turns any type into
            // text; a missing key or bundle gives "".
            if (info.metaData != null && info.metaData.get("TD_CHANNEL_ID") != null) {
                return String.valueOf(info.metaData.get("TD_CHANNEL_ID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** False while the calendar permission is missing; an Activity is then asked for it. */
    public static boolean verifyCalenderPermission(Context context) {
        // The first missing permission triggers one request for both; a non-Activity context
        // cannot request, so it only gets false.
        for (String permission : PERMISSIONS_CALENDAR) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                if (context instanceof Activity) {
                    ActivityCompat.requestPermissions((Activity) context, PERMISSIONS_CALENDAR, REQUEST_CALENDAR);
                }
                return false;
            }
        }
        return true;
    }

    public static boolean isStoragePermissions(Activity activity) {
        // Only the write permission is checked, though verifyStoragePermissions requests read and
        // write.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void verifyStoragePermissions(Activity activity) {
        // Requests without checking first; the grant result comes back with code
        // REQUEST_EXTERNAL_STORAGE.
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
    }

    /** Overlay permission for the floating clock; without it the system page to grant it opens. */
    public static boolean havePermissionFloating(Context context) {
        // Before M an overlay permission is granted at install time.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK lets a non-Activity context start the settings page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // False even after the page opened, since the user decides later.
        return false;
    }

    // [min, max]
    public static int getRandomNum(int min, int max) {
        // Bounds are inclusive: (1000, 9999) calls nextInt(9000) for 0..8999 and adds 1000; max
        // below min makes nextInt throw IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    // 本地生成的番茄 id：用户 + 时间 + 随机数
    public static String createTomatoId(int userId) {
        // E.g. user 42 gives "42_" plus the current milliseconds plus "_" and four digits; two ids
        // in the same millisecond clash only when the random parts match.
        return userId + "_" + System.currentTimeMillis() + "_" + getRandomNum(1000, 9999);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network yields null and so false.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Counts only an active Wi-Fi link; mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Treats a missing connectivity service as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
