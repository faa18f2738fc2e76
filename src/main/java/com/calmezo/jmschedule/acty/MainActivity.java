/*
 * Hosts the four tab fragments in main_content under the tags in TAGS. switchTab detaches every
 * other tab and attaches or adds the chosen one in a synchronous commit, then recolours the tab
 * labels; currentTab is saved so a recreate, such as switchTheme's, returns to the same tab. A
 * fresh start also fetches the server config and offers an update, and widget launches arrive as
 * extras that onResume handles.
 */
package com.calmezo.jmschedule.acty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.model.AppConfig;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiGetAppConfig;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.UpdateDialog;

/**
 * 主界面：待办、番茄（set_tomato_module 打开时）、统计、我的 四个页签。
 * 页签切换用 attach/detach，各页只建一次，切回时重新走 onCreateView 和 onResume。
 */
public class MainActivity extends FragmentActivity {

    public static final int TAB_TODO = 0;
    public static final int TAB_TOMATO = 1;
    public static final int TAB_CHART = 2;
    public static final int TAB_SET = 3;

    private static final String[] TAGS = {"todo", "tomato", "chart", "set"};

    /**
     * Indices match the TAB_ constants and TAGS, so tab i, tag i and label i always go together.
     */
    private FontTextView[] tabViews = new FontTextView[4];
    private View tabLayout;
    /**
     * -1 never equals a real tab, so the first switchTab after creation never takes the early
     * return.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_main);
        tabLayout = findViewById(R.id.main_tab_layout);
        int[] ids = {R.id.main_tab_todo, R.id.main_tab_tomato, R.id.main_tab_chart, R.id.main_tab_set};
        for (int i = 0; i < ids.length; i++) {
            final int tab = i;
            tabViews[i] = findViewById(ids[i]);
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchTab(tab);
                }
            });
        }
        //番茄模块关闭时不显示番茄页
        if (!SharedPre.instance().getBooleanDefTrue("set_tomato_module")) {
            tabViews[TAB_TOMATO].setVisibility(View.GONE);
        }
        //换主题重建后回到原来的页签
        int tab = TAB_TODO;
        if (savedInstanceState != null) {
            // After a recreate the FragmentManager restores the fragments under their tags, so
            // switchTab finds and re-attaches them instead of adding new ones.
            tab = savedInstanceState.getInt("currentTab", TAB_TODO);
        }
        switchTab(tab);
        //保存服务器下发的功能开关，有新版本时提示更新
        if (savedInstanceState == null) {
            HttpRestClient.api(new ApiGetAppConfig(), new OnApiListener() {
                @Override
                public void Success(String actionName, Object result) {
                    AppConfig appConfig = (AppConfig) result;
                    // The update dialog is offered only for a strictly higher version code, and
                    // not while the activity is finishing, so no dialog is shown on a closing
                    // window.
                    if (appConfig.getVersionCode() > Util.getVersionCode(MainActivity.this) && !isFinishing()) {
                        new UpdateDialog(MainActivity.this, appConfig).show();
                    }
                }

                @Override
                public void Failed(String actionName, int errorCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets handleWidgetIntent in the onResume that follows read
        // the new widget extras instead of the launch intent's.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handleWidgetIntent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentTab", currentTab);
    }

    /**
     * 桌面小部件的跳转：10 开通高级账户，11 今天的任务，12 添加任务，13 打开任务 taskId。
     * 处理后移除，避免回到前台时重复处理。
     */
    private void handleWidgetIntent() {
        Intent intent = getIntent();
        int type = intent.getIntExtra("new_main_todo", -1);
        if (type < 0) {
            return;
        }
        intent.removeExtra("new_main_todo");
        if (type == 10) {
            startActivity(new Intent(this, VipActivity.class));
            return;
        }
        switchTab(TAB_TODO);
        TodoFragment todoFragment = (TodoFragment) getFragment(TAB_TODO);
        if (type == 11) {
            todoFragment.selectToday();
        } else if (type == 12) {
            todoFragment.selectToday();
            todoFragment.showAddTask();
        } else if (type == 13) {
            // getStringExtra gives null when the widget sent no taskId.
            todoFragment.onTaskClick(intent.getStringExtra("taskId"));
        }
    }

    private Fragment getFragment(int tab) {
        // Returns the fragment already registered under the tab's tag, or a new one that only
        // switchTab's add attaches.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAGS[tab]);
        if (fragment == null) {
            switch (tab) {
                case TAB_TOMATO:
                    fragment = new TomatoFragment();
                    break;
                case TAB_CHART:
                    fragment = new ChartFragment();
                    break;
                case TAB_SET:
                    fragment = new SetFragment();
                    break;
                default:
                    fragment = new TodoFragment();
                    break;
            }
        }
        return fragment;
    }

    public void switchTab(int tab) {
        // Redirecting here also covers calls from outside, such as a restored currentTab of 1
        // after the tomato module was turned off.
        if (tab == TAB_TOMATO && !SharedPre.instance().getBooleanDefTrue("set_tomato_module")) {
            tab = TAB_TODO;
        }
        FragmentManager fm = getSupportFragmentManager();
        // The early return needs the fragment to still exist, so a repeated tap on the current tab
        // does nothing.
        if (tab == currentTab && fm.findFragmentByTag(TAGS[tab]) != null) {
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment f = fm.findFragmentByTag(TAGS[i]);
            // Already detached fragments are skipped, so each is detached at most once.
            if (f != null && i != tab && !f.isDetached()) {
                ft.detach(f);
            }
        }
        Fragment fragment = fm.findFragmentByTag(TAGS[tab]);
        if (fragment != null) {
            ft.attach(fragment);
        } else {
            ft.add(R.id.main_content, getFragment(tab), TAGS[tab]);
        }
        // Runs the transaction immediately, so the fragment is attached when this method returns,
        // and does not throw if state was already saved; a change made after that save may not be
        // restored.
        ft.commitNowAllowingStateLoss();
        currentTab = tab;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == tab ? ViewUtil.getAttrColor(this, R.attr.color_5)
                    : ViewUtil.getColor(this, R.color.grey_3));
        }
    }

    public void switchToChart() {
        switchTab(TAB_CHART);
    }

    /**
     * 换主题：记下新主题后重建界面
     */
    public void switchTheme(int resId) {
        // Only the in-memory style changes here; the recreated onCreate applies it through
        // setTheme, and a new process takes the theme from the current_theme setting instead.
        Application.currentTheme = resId;
        recreate();
    }

    /**
     * 番茄全屏时隐藏状态栏和页签
     */
    public void setFullScreen(boolean isFullScreen) {
        // Adding FLAG_FULLSCREEN hides the status bar; the tab row is hidden together with it and
        // both come back on false.
        if (isFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            tabLayout.setVisibility(View.GONE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }
}
