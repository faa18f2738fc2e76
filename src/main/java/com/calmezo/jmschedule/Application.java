package com.calmezo.jmschedule;

import android.content.Context;
import android.util.DisplayMetrics;

import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.util.Util;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * The app's process-wide state: the context, the current theme, the WeChat and QQ entry points and
 * the flags the screens hand to each other.
 */
public class Application extends android.app.Application {

    public static boolean DEBUG = false;
    public static Context sContext;
    /** The style resource of the current theme; index current_theme into THEMES. */
    public static int currentTheme = R.style.AppTheme;
    public static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme_Red, R.style.AppTheme_Orange,
            R.style.AppTheme_Pink, R.style.AppTheme_Blue, R.style.AppTheme_Grey};
    public static IWXAPI api;
    public static Tencent mTencent;

    public static String WechatLoginCode = "";
    public static boolean WechatPayRequest = false;
    public static String tempWebUrl = "";
    public static int vipPayType;

    public static boolean isSyncTask = false;
    public static boolean isSyncTomato = false;
    public static boolean isTomatoRun = false;

    public static boolean tempAfterVip = false;
    public static boolean tempNeedShowCommentGuide = false;
    public static boolean tempNeedSync = false;
    public static boolean tempNeedUpdateTaskCalender = false;
    public static boolean tempNeedUpdateTaskList = false;
    public static boolean tempNeedUpdateTomato = false;
    public static boolean tempNeedUpdateUserView = false;
    /** A theme index picked in ThemeActivity, for the settings tab to apply; -1 when none. */
    public static int tempSwitchTheme = -1;
    public static boolean tempSwitchTomatoNeedLink = false;
    public static Task tempSwitchTomatoLinkTask;
    public static boolean tempTomatoFloatingSwitch = false;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Global.windowsWidth = dm.widthPixels;
        Global.windowsHeight = dm.heightPixels;
        Global.density = dm.density;
        currentTheme = THEMES[SharedPre.instance().getInt("current_theme")];
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_app_id), true);
        api.registerApp(getString(R.string.wechat_app_id));
        mTencent = Tencent.createInstance(getString(R.string.qq_app_id), this);
        Util.setSavedLanguage(this);
        // the one Picasso that Picasso.get() hands out; a host that creates the application
        // anew keeps the first
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
        }
    }
}
