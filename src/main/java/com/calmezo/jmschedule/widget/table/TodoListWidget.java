package com.calmezo.jmschedule.widget.table;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.acty.MainActivity;
import com.calmezo.jmschedule.acty.SetWidgetThemeActivity;
import com.calmezo.jmschedule.acty.SplashActivity;
import com.calmezo.jmschedule.db.TaskManager;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.SoundUtils;
import com.calmezo.jmschedule.util.ToastHelper;

import java.util.Date;

public class TodoListWidget extends AppWidgetProvider {

    /**
     * Broadcast action that makes onReceive redraw every placed instance of this provider.
     */
    public static final String ACTION_UPDATE_LIST = "com.calmezo.jmschedule.widget.UPDATE_LIST";
    /**
     * Action set on the list's pending-intent template; each row's fill-in extras (type, taskId,
     * isComplete) arrive together with it in onReceive.
     */
    public static final String CLICK_ITEM_ACTION = "com.calmezo.jmschedule.click.item";
    private final static int CLICK_ID_REFRESH = 0x01;
    private final static int CLICK_ID_SET = 0x02;

    /**
     * Message code handed to TaskManager along with dbHandler; handleMessage reacts to this value
     * only.
     */
    private final int DB_COMPLETE_TASK = 0;
    /**
     * Handles the completion result after a check-icon tap: redraws all instances, then sets the
     * two Application flags that mark the task list and sync as stale.
     */
    private Handler dbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DB_COMPLETE_TASK){
                // Uses the context field saved by onReceive, because the handler has no Context of
                // its own.
                updateAppWidget(context,AppWidgetManager.getInstance(context));
                Application.tempNeedUpdateTaskList = true;
                Application.tempNeedSync = true;
            }
        }
    };
    /**
     * Assigned at the start of each onReceive so that dbHandler has a Context when its message
     * arrives.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        this.context = context;
        String action = intent.getAction();
        LogHelper.i(this.getClass(),"TodoListWidget onReceive " +action);
        if (ACTION_UPDATE_LIST.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            updateAppWidget(context, appWidgetManager);
        }else if(CLICK_ITEM_ACTION.equals(action)){
            Bundle bundle = intent.getExtras();
            // A missing taskId becomes an empty string; a missing type becomes -1, which matches
            // neither branch below, so such a broadcast does nothing.
            String taskId = bundle.getString("taskId","");
            boolean isComplete = bundle.getBoolean("isComplete");
            int clickType = bundle.getInt("type",-1);
            LogHelper.i(this.getClass(),"TodoListWidget onReceive type = "+clickType +"  taskId = "+ taskId);
            // Type 1 comes from a tap on a row's root layout and opens MainActivity with
            // new_main_todo 13 and the task id; FLAG_ACTIVITY_NEW_TASK is required because a
            // receiver's context has no activity task.
            if (clickType == 1){
                Intent appIntent = new Intent(context, MainActivity.class);
                appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appIntent.putExtra("new_main_todo",13);
                appIntent.putExtra("taskId",taskId);
                context.startActivity(appIntent);
            }else if (clickType == 2){
                // Type 2 comes from the check icon. isComplete holds the state when the row was
                // drawn, so the stored value is flipped, e.g. false is written as true.
                TaskManager.instance().updateIsCompleteById(dbHandler,DB_COMPLETE_TASK,taskId,!isComplete);
                // The sound plays only when a task moves to complete, and only if the voice
                // setting is on, which defaults to true.
                if (SharedPre.instance().getBooleanDefTrue("set_tool_voice_open") && !isComplete){
                    SoundUtils.playSignSound(context,R.raw.ok);
                }
            }
        }else if (intent.hasCategory(Intent.CATEGORY_ALTERNATIVE)) {
            Uri data = intent.getData();
            int buttonId = Integer.parseInt(data.getSchemeSpecificPart());
            if (buttonId == CLICK_ID_REFRESH) {
                ToastHelper.show(context,R.string.refreshed);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                updateAppWidget(context, appWidgetManager);
            }else if (buttonId == CLICK_ID_SET){
                ToastHelper.show(context,"CLICK_ID_SET");
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        LogHelper.i(this.getClass(),"TodoListWidget onUpdate appWidgetIds.length="+appWidgetIds.length);
        // The passed appWidgetIds are not used; every instance registered for this provider is
        // redrawn.
        updateAppWidget(context, appWidgetManager);
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

    }

    /**
     * Asks the manager for all instance ids of this provider and redraws each one; with no placed
     * instances the loop does nothing.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager){
        ComponentName thisAppWidget = new ComponentName(context, TodoListWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Builds and pushes the complete RemoteViews for one instance. Each branch sets the visibility
     * of all three of top_view, list_view and tip_view instead of relying on the layout's
     * defaults.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Construct the RemoteViews object
        LogHelper.i(TodoListWidget.class,"TodoListWidget updateAppWidget ids =  "+appWidgetId);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.todo_list_widget);
        String token = SharedPre.instance().getString("token");
        // No stored token: show the sign-in tip, whose tap opens SplashActivity, then push and
        // return at once so none of the list wiring runs.
        if (TextUtils.isEmpty(token)){
            views.setViewVisibility(R.id.top_view, View.GONE);
            views.setViewVisibility(R.id.list_view, View.GONE);
            views.setViewVisibility(R.id.tip_view, View.VISIBLE);
            views.setTextViewText(R.id.tip, "您尚未登录");
            Intent appIntent = new Intent(context, SplashActivity.class);
            PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.tip_view, appPendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
            return;
        }
        // With the flag set, the header and list are shown; otherwise the tip becomes the upgrade
        // prompt.
        if (SharedPre.instance().getBoolean("isDoublemint")) {
            views.setViewVisibility(R.id.top_view, View.VISIBLE);
            views.setViewVisibility(R.id.list_view, View.VISIBLE);
            views.setViewVisibility(R.id.tip_view, View.GONE);
            long time = new Date().getTime();
            views.setTextViewText(R.id.widget_title, DateUtil.getDateStrMd(time));
            boolean showThemeIcon = SharedPre.instance().getBooleanDefTrue("set_show_widget_theme");
            if (showThemeIcon){
                views.setViewVisibility(R.id.widget_set, View.VISIBLE);
            }else {
                views.setViewVisibility(R.id.widget_set, View.GONE);
            }
            // Theme values from SharedPre. The defaults give a green header (index 0) at 100%
            // opacity, a white body (index 1) at 60%, and white header text and icons (1).
            int topTypeColor = SharedPre.instance().getInt("widget_top_color",0);
            int topAlpha = SharedPre.instance().getInt("widget_top_alpha",100);
            int topTextIconColor = SharedPre.instance().getInt("widget_top_text_icon_color",1);
            int bottomTypeColor = SharedPre.instance().getInt("widget_bottom_color",1);
            int bottomAlpha = SharedPre.instance().getInt("widget_bottom_alpha",60);
            views.setImageViewResource(R.id.widget_top, WidgetThemeUtil.getTopBackTypeColor(topTypeColor));
            // Alpha is stored as a percentage and scaled to 0–255: 100 gives 255, and 60 gives
            // 60/100*255 = 153; the cast truncates any fraction.
            views.setInt(R.id.widget_top,"setAlpha",(int)(topAlpha/100f*255));
            views.setImageViewResource(R.id.widget_bottom,WidgetThemeUtil.getBottomBackTypeColor(bottomTypeColor));
            views.setInt(R.id.widget_bottom,"setAlpha",(int)(bottomAlpha/100f*255));
            int textIconColor;
            // Header text color 0 means grey_6 and any other value means white; that one color
            // tints the title and all three header icons.
            if (topTextIconColor == 0){
                textIconColor = R.color.grey_6;
            }else {
                textIconColor = R.color.white;
            }
            views.setTextColor(R.id.widget_title,context.getResources().getColor(textIconColor));
            views.setInt(R.id.widget_add_task,"setColorFilter",ContextCompat.getColor(context,textIconColor));
            views.setInt(R.id.widget_refresh,"setColorFilter",ContextCompat.getColor(context,textIconColor));
            views.setInt(R.id.widget_set,"setColorFilter",ContextCompat.getColor(context,textIconColor));
            //标题点击
            Intent appIntent = new Intent(context, MainActivity.class);
            appIntent.putExtra("new_main_todo",11);
            // Request codes 1 to 4 keep these pending intents apart. Intents to the same activity
            // that differ only in extras would otherwise match one PendingIntent, and
            // FLAG_UPDATE_CURRENT would let the later extras overwrite the earlier ones.
            PendingIntent appPendingIntent = PendingIntent.getActivity(context, 1, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_top, appPendingIntent);
            Intent appIntent2 = new Intent(context, MainActivity.class);
            appIntent2.putExtra("new_main_todo",12);
            PendingIntent appPendingIntent2 = PendingIntent.getActivity(context, 2, appIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.widget_add_task, appPendingIntent2);
            //刷新
            Intent refreshIntent = new Intent();
            refreshIntent.setClass(context, TodoListWidget.class);
            refreshIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
            refreshIntent.setData(Uri.parse("todo:"+CLICK_ID_REFRESH));//保证意图唯一
            // Flags are 0 here, so a matching PendingIntent that already exists is reused
            // unchanged.
            PendingIntent refreshBtPendingIntent = PendingIntent.getBroadcast(context, 3, refreshIntent, 0);
            views.setOnClickPendingIntent(R.id.widget_refresh, refreshBtPendingIntent);
            //设置
            views.setOnClickPendingIntent(R.id.widget_set,
                    PendingIntent.getActivity(context, 4, new Intent(context, SetWidgetThemeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

            //适配器
            // WidgetSetService 为适配器服务类
            Intent adapterIntent = new Intent(context, WidgetSetService.class);
            adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Writing the intent into its own data URI makes the adapter intent differ for each
            // appWidgetId. Extras are ignored when intents are matched, so without this all
            // instances would share one RemoteViewsFactory.
            adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
            // 设置适配器
            views.setRemoteAdapter(R.id.widget_list, adapterIntent);
            // 通知列表数据已变化
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_list);
            //点击监听，作为列表项点击的模板
            Intent listClickIntent = new Intent(context, TodoListWidget.class);
            // The template's action sends every row tap to the CLICK_ITEM_ACTION branch of
            // onReceive, and the row's fill-in intent supplies the extras.
            listClickIntent.setAction(CLICK_ITEM_ACTION);
            PendingIntent listClickPendingIntent = PendingIntent.getBroadcast(context, 0, listClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            //绑定点击监听
            views.setPendingIntentTemplate(R.id.widget_list, listClickPendingIntent);
        }else {
            // Flag not set: hide the header and list and show the tip; a tap on it opens
            // MainActivity with new_main_todo 10.
            views.setViewVisibility(R.id.top_view, View.GONE);
            views.setViewVisibility(R.id.list_view, View.GONE);
            views.setViewVisibility(R.id.tip_view, View.VISIBLE);
            views.setTextViewText(R.id.tip, "升级高级账户，解锁全部功能");
            Intent appIntent = new Intent(context, MainActivity.class);
            appIntent.putExtra("new_main_todo",10);
            PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(R.id.tip_view, appPendingIntent);
        }
        // Instruct the widget manager to update the widget
          appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * Redraws every instance, so once the stored token has been cleared each one switches to the
     * sign-in tip.
     */
    public static void logout(Context context){
        updateAppWidget(context,AppWidgetManager.getInstance(context));
    }

}
