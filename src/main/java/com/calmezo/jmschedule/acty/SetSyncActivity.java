/*
 * A settings screen that shows the month's sync status card, lets the user switch the sync network
 * preference, and offers desktop-client download links. It also exports all of the user's tasks to
 * an .xls file. On every resume, loadMonthSyncData asks TaskManager to query in the background,
 * and TaskManager posts DB_QUERY_CURRENT_MONTH to dbHandler, which redraws the card through
 * updateSyncView. An export goes from the click, through the storage permission check, to
 * queryTasks on a thread pool, which fills taskList and recordList and then posts DB_QUERY_TASK.
 * The main-thread handler then runs exportExcel and dismisses the spinner. Member gates read the
 * "isDoublemint" preference afresh at each click.
 */
package com.calmezo.jmschedule.acty;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.Global;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.TaskManager;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.ExcelUtils;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontButton;
import com.calmezo.jmschedule.widget.FontTextView;
import com.geek.thread.GeekThreadPools;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnApiListener, but only Failed does anything: it turns an error into a toast.
 */
public class SetSyncActivity extends Activity implements OnApiListener {

    private View syncView;
    private FontTextView syncDate;
    private FontTextView syncedText;
    private FontTextView syncGuideText;
    private View syncWebView;
    private FontTextView syncWebText;
    private FontButton syncOpenBtn;
    private ImageView guideImage;
    private FontTextView windowsDownload;
    private FontTextView macDownload;

    /**
     * Read once in onCreate and used only to choose whether the open button is visible; the click
     * handlers re-read the preference each time instead of using this field.
     */
    private boolean isDtnim;

    /**
     * Written on a pool thread by queryTasks and read on the main thread by exportExcel, only
     * after the DB_QUERY_TASK message has been posted.
     */
    private List<Task> taskList;
    /**
     * The two message codes must differ so that dbHandler can tell an export query from a
     * month-status query.
     */
    private final int DB_QUERY_TASK = 0;

    private final int DB_QUERY_CURRENT_MONTH = 1;

    private String fileName;
    private File file;
    /**
     * One inner list per task, each holding eight strings in the order of the header columns that
     * exportExcel writes.
     */
    private ArrayList<ArrayList<String>> recordList;

    private AppDatabase appDatabase;

    private ProgressDialog progressDialog;

    /**
     * Matched in onRequestPermissionsResult to recognise the reply to the storage request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * The order of this array matters: onRequestPermissionsResult reads the write permission's
     * result at index 1.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Created with no Looper while the activity is built on the main thread, so handleMessage runs
     * there and the toasts, file writing and view changes below happen on the UI thread.
     */
    private Handler dbHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == DB_QUERY_TASK) {
                // Export runs before the dismissal, so the spinner stays up while the file is
                // written and is still removed when exportExcel returns early because there are no
                // tasks.
                exportExcel();
                cancelProgressDialog();
            } else if(msg.what == DB_QUERY_CURRENT_MONTH) {
                // Redraws the status card once TaskManager reports that its month query is done.
                updateSyncView(true);
            }
        }
    };

    private String desktopVersionUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before setContentView so that the layout is inflated with
        // it.
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_set_sync);
        Util.setStatusBarWhiteColor(this);

        syncView = findViewById(R.id.sync_layout);
        syncDate = findViewById(R.id.sync_date);
        syncedText = findViewById(R.id.sync_ed);
        syncGuideText = findViewById(R.id.sync_guide);
        syncWebView = findViewById(R.id.sync_web_layout);
        syncWebText = findViewById(R.id.sync_web_text);
        syncOpenBtn = findViewById(R.id.sync_open_btn);
        guideImage = findViewById(R.id.sync_guide_image);
        windowsDownload = findViewById(R.id.windows_download_text);
        macDownload = findViewById(R.id.mac_download_text);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The database instance that queryTasks uses for its background query.
        appDatabase = AppDatabase.getInstance(this);
        isDtnim = SharedPre.instance().getBoolean("isDoublemint");
        desktopVersionUrl = SharedPre.instance().getString("desktopVersionUrl");
        // When the isDoublemint preference is false, the card opens VipActivity with rechargeFrom
        // 7; otherwise a tap does nothing.
        syncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!SharedPre.instance().getBoolean("isDoublemint")) {
                    Intent intent = new Intent(SetSyncActivity.this, VipActivity.class);
                    intent.putExtra("rechargeFrom", 7);
                    startActivity(intent);
                }
            }
        });

        syncWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference defaults to true when it was never stored. For example, with no
                // stored value it reads true, stores false, and the label switches to only_wifi.
                boolean isChecked = SharedPre.instance().getBooleanDefTrue("set_sync_all_web");
                SharedPre.instance().setBoolean("set_sync_all_web", !isChecked);
                if(!isChecked) {
                    syncWebText.setText(R.string.wifi_and_4g);
                } else {
                    syncWebText.setText(R.string.only_wifi);
                }
            }
        });

        // The Windows and Mac rows both open the same guide screen.
        findViewById(R.id.windows_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SetSyncActivity.this, DesktopVersionGuideActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.mac_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SetSyncActivity.this, DesktopVersionGuideActivity.class);
                startActivity(intent);
            }
        });

        // If the preference is true and write permission is held, the spinner is shown and the
        // query starts. If the permission is missing, it is requested and the export continues in
        // onRequestPermissionsResult. Without the preference, VipActivity opens with rechargeFrom
        // 8.
        findViewById(R.id.data_expert_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SharedPre.instance().getBoolean("isDoublemint")) {
                    if (havePermissions()) {
                        SetSyncActivity.this.buildProgressDialog(SetSyncActivity.this.getString(R.string.data_export_ing));
                        queryTasks();
                    } else {
                        verifyStoragePermissions();
                    }
                } else {
                    Intent intent = new Intent(SetSyncActivity.this, VipActivity.class);
                    intent.putExtra("rechargeFrom", 8);
                    startActivity(intent);
                }

            }
        });

        syncOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!SharedPre.instance().getBoolean("isDoublemint")) {
                    Intent intent = new Intent(SetSyncActivity.this, VipActivity.class);
                    intent.putExtra("rechargeFrom", 7);
                    startActivity(intent);
                }
            }
        });

        // Does nothing when the URL is empty or the literal "null". Non-members get a dialog
        // leading to VipActivity. Members with no usable account and phone 0 are sent to
        // UserBasicActivity. Everyone else sees the URL with a button that copies it. For example,
        // userAccount "null" and phoneNumber 0 trigger the account prompt.
        macDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(desktopVersionUrl) && !"null".equals(desktopVersionUrl)) {
                    if(!SharedPre.instance().getBoolean("isDoublemint")) {
                        ViewUtil.showConfirmDialog(SetSyncActivity.this, getString(R.string.multi_only_vip_can_use),
                                getString(R.string.open_vip), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(SetSyncActivity.this, VipActivity.class);
                                        intent.putExtra("rechargeFrom", 7);
                                        startActivity(intent);
                                    }
                                });
                    } else {
                        String userAccount = SharedPre.instance().getString("userAccount");
                        long phoneNumber = SharedPre.instance().getLong("phoneNumber");
                        if((TextUtils.isEmpty(userAccount) || "null".equals(userAccount)) && phoneNumber == 0) {
                            ViewUtil.showConfirmDialog(SetSyncActivity.this, getString(R.string.tip_set_account_or_phone),
                                    getString(R.string.sure), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(SetSyncActivity.this, UserBasicActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            ViewUtil.showConfirmDialog(SetSyncActivity.this, getString(R.string.open_client_browser_to_download, desktopVersionUrl),
                                    getString(R.string.copy_url), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Util.addClipboard(SetSyncActivity.this, desktopVersionUrl);
                                            ToastHelper.show(SetSyncActivity.this, R.string.copy_success);
                                        }
                                    });
                        }
                    }
                }
            }
        });

        // Same decision chain as the Mac link, so both platforms share one download URL.
        windowsDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(desktopVersionUrl) && !"null".equals(desktopVersionUrl)) {
                    if(!SharedPre.instance().getBoolean("isDoublemint")) {
                        ViewUtil.showConfirmDialog(SetSyncActivity.this, getString(R.string.multi_only_vip_can_use),
                                getString(R.string.open_vip), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(SetSyncActivity.this, VipActivity.class);
                                        intent.putExtra("rechargeFrom", 7);
                                        startActivity(intent);
                                    }
                                });
                    } else {
                        String userAccount = SharedPre.instance().getString("userAccount");
                        long phoneNumber = SharedPre.instance().getLong("phoneNumber");
                        if((TextUtils.isEmpty(userAccount) || "null".equals(userAccount)) && phoneNumber == 0) {
                            ViewUtil.showConfirmDialog(SetSyncActivity.this, getString(R.string.tip_set_account_or_phone),
                                    getString(R.string.sure), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(SetSyncActivity.this, UserBasicActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            ViewUtil.showConfirmDialog(SetSyncActivity.this, getString(R.string.open_client_browser_to_download, desktopVersionUrl),
                                    getString(R.string.copy_url), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Util.addClipboard(SetSyncActivity.this, desktopVersionUrl);
                                            ToastHelper.show(SetSyncActivity.this, R.string.copy_success);
                                        }
                                    });
                        }
                    }
                }
            }
        });

        // Uses the same URL test as the click handlers, so the labels offer a link only when a tap
        // would actually act on it.
        if(!TextUtils.isEmpty(desktopVersionUrl) && !"null".equals(desktopVersionUrl)) {
            macDownload.setText(R.string.get_download_url);
            windowsDownload.setText(R.string.get_download_url);
        } else {
            macDownload.setText(R.string.coming_soon_online_1end);
            windowsDownload.setText(R.string.coming_soon_online_1end);
        }

        syncOpenBtn.setVisibility(isDtnim ? View.GONE : View.VISIBLE);

        // The guide image is the screen width minus 28 dp, at a 2:1 ratio. For example, 1080 px
        // wide at density 3 gives 1080 − 84 = 996 px wide and 498 px high.
        int guideWidth = (int)(Global.windowsWidth - Global.density * 28);
        ViewUtil.reSizeLinearLayout(guideImage, guideWidth, guideWidth / 2);
    }

    private void loadMonthSyncData() {
        // Returns at once; the result arrives later as DB_QUERY_CURRENT_MONTH on dbHandler.
        TaskManager.instance().querySyncData(dbHandler, DB_QUERY_CURRENT_MONTH);
    }

    private void updateSyncView(boolean isChecked) {
        // Both the member flag and the month's count come from preferences rather than from the
        // handler message, so the card shows whatever is stored at redraw time.
        boolean isDoublemint = SharedPre.instance().getBoolean("isDoublemint");
        int currentSyncNum = SharedPre.instance().getInt("current_mouth_sync_num");
        if(isDoublemint) {
            syncGuideText.setVisibility(View.GONE);
            syncedText.setText(getString(R.string.have_sync_record_num, String.valueOf(currentSyncNum)));
            syncView.setBackgroundResource(R.drawable.green_rect_gradient_5);
        } else {
            syncGuideText.setVisibility(View.VISIBLE);
            // For non-members the number comes first and the string follows it, so a count of 3
            // shows as "3" followed by the sync_not_yet_num text.
            syncedText.setText(currentSyncNum + getString(R.string.sync_not_yet_num));
            syncView.setBackgroundResource(R.drawable.red_rect_gradient_5);
        }

        syncDate.setText(DateUtil.getSyncTimeStr());
        // Uses the same default-true rule as the toggle handler, so the label agrees with what a
        // tap would flip.
        if(SharedPre.instance().getBooleanDefTrue("set_sync_all_web")) {
            syncWebText.setText(R.string.wifi_and_4g);
        } else {
            syncWebText.setText(R.string.only_wifi);
        }
    }

    /**
     * 读取所有数据
     */
    private void queryTasks() {
        // The query and the row building run on the thread pool; only the finished result reaches
        // the main thread, through the DB_QUERY_TASK message.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // Tasks are filtered by the userId stored in preferences.
                int userId = SharedPre.instance().getInt("userId");
                taskList = appDatabase.taskDao().queryAllTasks(userId);
                // Rows are built before the message is sent, so exportExcel never sees a partly
                // filled recordList.
                loadRecordData();
                dbHandler.sendEmptyMessage(DB_QUERY_TASK);
            }
        });
    }

    private void loadRecordData() {
        // The list is reused and cleared, so a second export in the same session does not add the
        // earlier rows again.
        if(recordList == null) {
            recordList = new ArrayList<>();
        }
        recordList.clear();
        for (int i = 0; i < taskList.size(); i++) {
            Task task = taskList.get(i);
            ArrayList<String> dataList = new ArrayList<>();
            // Column order: row id, task id, creation time, content, description, sub-task text,
            // workload, reminder time. It must match the header array in exportExcel.
            dataList.add("" + task.getId());
            dataList.add(task.getTaskId()); // 任务ID
            dataList.add(DateUtil.getDateStryyyyMMddHHmmss(task.getCreateLocalTime()));
            // Null text fields become empty strings, so the sheet gets blank cells instead of the
            // word "null".
            dataList.add(task.getTaskContent() == null ? "" : task.getTaskContent());
            dataList.add(task.getTaskDescribe() == null ? "" : task.getTaskDescribe());
            dataList.add(task.getStandbyStr2() == null ? "" : task.getStandbyStr2());
            dataList.add(task.getSnowAssess() + "");
            // A reminder time above zero is formatted as a time of day; any other value is written
            // as the literal "0".
            dataList.add(task.getReminderTime() > 0 ? DateUtil.getDateStrHHmmss(task.getReminderTime()) : "0");
            recordList.add(dataList);
        }
    }

    public void exportExcel() {

        // With no tasks, the method returns without a file or a toast; the handler still dismisses
        // the spinner afterwards.
        if(taskList == null || taskList.size() == 0) {
            return;
        }

        LogHelper.i(ExcelUtils.class, "loadRecordData " + recordList.toString());
        if(recordList == null || recordList.size() == 0) {
            return;
        }
        // Without mounted external storage there is no folder to write to.
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastHelper.show(this, R.string.export_fail);
            return;
        }
        // The leading slash is there because the name is appended straight to the folder path. The
        // second part is epoch seconds: 12345678 ms / 1000 gives 12345, so two exports in
        // different seconds get different names.
        fileName = "/todoList_" + DateUtil.getDateStrYmd(new Date().getTime())
                + new Date().getTime() / 1000 + ".xls";
        file = new File(getSDPath() + "/TodoList");
        // The result is only logged. File.mkdir returns false when the folder already exists, so
        // false here does not stop the export.
        boolean isMakeDir = makeDir(file);
        String dirPath = getSDPath() + "/TodoList";
        LogHelper.i(ExcelUtils.class, "exportExcel " + dirPath + "  isMakeDir = " + isMakeDir);

        try {
            File filepath = new File(file.toString() + fileName);
            // A file is created only if none exists; the seconds in the name usually make each
            // export a new file.
            if (!filepath.exists()) {
                filepath.createNewFile();
            }

            // Writes the header row with eight column names, in the same order as the values
            // loadRecordData puts in each row.
            ExcelUtils.initExcel(this, filepath, new String [] {"id", "taskId","time",
                    "task_content", "task_describe", "sub_task", "workload"
                    , "reminderTime"});
            // Writes every row of recordList into the file that initExcel just prepared.
            ExcelUtils.writeObjListToExcel(recordList, filepath.toString(), this);
        } catch (Exception e) {
            e.printStackTrace();
            ToastHelper.show(this, R.string.export_fail);
        }

    }

    /** 获取SD卡路径*/
    private String getSDPath() {
        boolean existSD = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        LogHelper.i(ExcelUtils.class, "getSDPath exist? " + existSD);
        File sdDir = null;
        if (existSD) {
            // The external storage root is used only when its state is MEDIA_MOUNTED.
            sdDir = Environment.getExternalStorageDirectory();
        }
        String sdPath = sdDir.toString();
        LogHelper.i(ExcelUtils.class, "getSDPath dir = " + sdPath);
        return sdPath;
    }

    /**
     * 创建文件夹
     * @param dirPath 文件夹路径
     */
    public boolean makeDir(File dirPath) {
        // Recurses upward to create missing ancestors from the top down before the folder itself.
        // Only the final folder's mkdir result is returned. For example, with /a present, /a/b/c
        // first creates b, then c.
        if (!dirPath.getParentFile().exists()) {
            makeDir(dirPath.getParentFile());
        }
        return dirPath.mkdir();
    }

    /** 检查权限*/
    private boolean havePermissions() {
        // Only the write permission is checked; the read permission is requested with it but never
        // tested here.
        int checkWritePermission = ActivityCompat.checkSelfPermission(
                SetSyncActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(checkWritePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 请求读写外存权限
     */
    private void verifyStoragePermissions() {

        // Requests only if the permission is still missing. The answer arrives asynchronously in
        // onRequestPermissionsResult, not here.
        try {
            if (!havePermissions()) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == REQUEST_EXTERNAL_STORAGE) {
            // The grant results follow the order of PERMISSIONS_STORAGE, so index 1 is the write
            // permission the export needs. The array is empty when the request is interrupted,
            // which counts as a refusal.
            if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Same steps as the export click path: show the spinner, then start the background
                // query.
                buildProgressDialog(getString(R.string.data_export_ing));
                queryTasks();
            } else {
                ToastHelper.show(this, R.string.get_permission_fail_cannot_export);
            }
        }
    }

    @Override
    public void Success(String tag, Object data) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired with onPageEnd in onPause, keyed by the simple class name.
        TCAgent.onPageStart(this, this.getClass().getSimpleName());
        // Reloads the status on every resume, so the card changes after the user comes back from
        // VipActivity or another screen.
        loadMonthSyncData();
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, this.getClass().getSimpleName());
    }

    @Override
    public void Failed(String tag, int code, String errorMsg) {
        // A code of -1 means the message is shown alone. Any other code is appended, so "Timeout"
        // with code 500 shows as "Timeout (500)".
        if (code != -1) {
            ToastHelper.show(this, errorMsg + " ("+code+")");
        } else {
            ToastHelper.show(this, errorMsg);
        }
    }

    public void buildProgressDialog(String msg) {
        // The dialog is created once and reused, with only its message replaced on each call.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格，风格为圆形，旋转的
        }
        progressDialog.setMessage(msg);
        // Back cannot dismiss the spinner, so no second export starts while one is running.
        progressDialog.setCancelable(false);// 设置进度条是否可以按退回键取消
        progressDialog.show();
    }

    public void cancelProgressDialog() {
        // Guarded so it can be called when no dialog was ever built or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(dbHandler != null) {
            // Drops messages already queued, so a pending export or status update does not touch
            // this activity's views after it is destroyed.
            dbHandler.removeCallbacksAndMessages(null);
        }
    }
}
