/*
 * Renders the current to-do list as a card that the user can save as an image, send as an image,
 * or send as plain text. onCreate reads the stored view mode to choose the title and whether a
 * date line is shown, then asks TaskManager for tasks. Results come back through dbHandler, which
 * stores them in taskList and has loadListView inflate one cell per task. The two image buttons
 * draw the scroll view's content into a bitmap through getShareImage and share one saved imageUri.
 * The text button builds its message from taskList in getShareText.
 */
package com.calmezo.jmschedule.acty;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.TaskManager;
import com.calmezo.jmschedule.model.CategoryList;
import com.calmezo.jmschedule.model.SubTask;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.SubtaskUtil;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.FontTextView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareTaskListActivity extends Activity {
    /**
     * Message codes passed to TaskManager and matched in dbHandler to tell the single-day query
     * from the recently query. Both are handled the same way.
     */
    private final int DB_QUERY_TASK = 0;
    private final int DB_QUERY_TASK_RECENTLY = 1;
    /**
     * Day shown in date mode, read from the launching intent; it is 0 when the extra is absent.
     */
    private long currentDate;
    /**
     * Last query result. It is null until dbHandler gets a message, and until then getShareText
     * returns the promotional text instead of a list.
     */
    private List<Task> taskList;
    private LinearLayout listView;
    private ScrollView shareLayout;
    private FontTextView shareTitle;
    private FontTextView shareDate;
    /**
     * Album Uri of the saved picture. The first save or share tap sets it, and later taps reuse
     * it, so the album is written only once per activity.
     */
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that inflated views resolve its
        // attributes.
        setTheme(Application.currentTheme);
        setContentView(R.layout.activity_share_task_list);
        Util.setStatusBarColor(this, R.color.grey_0);
        Util.setNavigationBarColor(this, R.color.grey_0);
        shareLayout = findViewById(R.id.share_layout);
        shareTitle = findViewById(R.id.share_title);
        shareDate = findViewById(R.id.share_date);
        listView = findViewById(R.id.list_view);

        currentDate = getIntent().getLongExtra("currentDate", 0);
        // Mode 0 shows one day with a date line. Modes 1 to 3 hide the date and use the recently
        // query, with a title chosen per mode.
        int todoViewMode = SharedPre.instance().getInt("todo_view_mode_2020217");
        int categoryListMode = SharedPre.instance().getInt("category_list_mode_2020217");
        if (todoViewMode == 0) {
            shareTitle.setText(R.string.app_name);
            shareDate.setVisibility(View.VISIBLE);
            shareDate.setText(DateUtil.getDateStrYmd2(currentDate) + " " + DateUtil.getWeekStr(this, currentDate));
            queryTasksBySelectDate();
        } else {
            shareDate.setVisibility(View.GONE);
            // Any mode outside 0 to 3 keeps the layout's own title but still runs the recently
            // query.
            if (todoViewMode == 1) {
                shareTitle.setText(R.string.recently_10day);
            } else if (todoViewMode == 2) {
                shareTitle.setText(R.string.inbox);
            } else if (todoViewMode == 3) {
                // In mode 3 the stored category index selects the category list. If none is found,
                // the app name is used.
                CategoryList category = ViewUtil.getCategoryList(categoryListMode);
                if (category != null) {
                    shareTitle.setText(category.getCategoryName());
                } else {
                    shareTitle.setText(R.string.app_name);
                }
            }
            queryRecentlyTasks();
        }

        findViewById(R.id.save_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission nothing is saved; permission is requested instead,
                // and the user has to tap again.
                if (Util.isStoragePermissions(ShareTaskListActivity.this)) {
                    Bitmap b = getShareImage(shareLayout);
                    // The bitmap is rendered on every tap, but only the first tap writes it to the
                    // album.
                    if (imageUri == null) {
                        // The current time in milliseconds makes each saved file name differ.
                        imageUri = ViewUtil.savePictureToAlbum(ShareTaskListActivity.this, b, "todolist_share_" + new Date().getTime());
                    }
                    ToastHelper.show(ShareTaskListActivity.this, R.string.save_success);
                } else {
                    Util.verifyStoragePermissions(ShareTaskListActivity.this);
                }
            }
        });
        findViewById(R.id.share_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isStoragePermissions(ShareTaskListActivity.this)) {
                    Bitmap b = getShareImage(shareLayout);
                    if (imageUri == null) {
                        imageUri = ViewUtil.savePictureToAlbum(ShareTaskListActivity.this, b, "todolist_share_" + new Date().getTime());
                    }
                    // Sends the saved image Uri through the system chooser as a generic image
                    // type.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    Intent chooser = Intent.createChooser(shareIntent, "Share List");
                    startActivity(chooser);
                } else {
                    Util.verifyStoragePermissions(ShareTaskListActivity.this);
                }
            }
        });
        findViewById(R.id.share_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text sharing needs no storage permission, and its body is built by getShareText
                // at the moment of the tap.
                Util.shareAppText(ShareTaskListActivity.this, getString(R.string.share_todo_app), getShareText());
            }
        });
    }

    /**
     * The query is asynchronous: the result arrives later as a DB_QUERY_TASK message on dbHandler.
     */
    private void queryTasksBySelectDate() {
        TaskManager.instance().queryTasksBySelectDate(dbHandler, DB_QUERY_TASK, currentDate, false);
    }

    /**
     * The result arrives later as a DB_QUERY_TASK_RECENTLY message on dbHandler.
     */
    private void queryRecentlyTasks() {
        TaskManager.instance().queryTasksRecently(dbHandler, DB_QUERY_TASK_RECENTLY, false);
    }

    /**
     * The handler is created without a looper argument while the activity is being built, so it
     * binds to that thread's looper, and loadListView runs there and can touch views.
     */
    private Handler dbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DB_QUERY_TASK) {
                // msg.obj is expected to be a List<Task>; the cast is unchecked.
                taskList = (List<Task>) msg.obj;
                loadListView(taskList);
            } else if (msg.what == DB_QUERY_TASK_RECENTLY) {
                taskList = (List<Task>) msg.obj;
                loadListView(taskList);
            }
        }
    };

    /**
     * A null or empty list only hides the container and returns early.
     */
    private void loadListView(List<Task> list) {
        if (list == null || list.size() == 0) {
            listView.setVisibility(View.GONE);
            return;
        }
        listView.setVisibility(View.VISIBLE);
        // Removes cells from an earlier result so that a repeated query does not append
        // duplicates.
        listView.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            // attachToRoot is false, so the cell is added explicitly at the end of the loop, after
            // it has been filled.
            View cell = LayoutInflater.from(this).inflate(R.layout.cell_task_share, listView, false);

            listItem holder = new listItem();
            holder.cellView = cell.findViewById(R.id.task_layout2);
            holder.taskSignNumber = cell.findViewById(R.id.sign_number);
            holder.taskContent = cell.findViewById(R.id.task_content);
            holder.taskDescribe = cell.findViewById(R.id.task_describe);

            holder.subTaskLayout = cell.findViewById(R.id.subtask_layout);

            holder.tagLayout = cell.findViewById(R.id.tag_layout);
            holder.tagText = cell.findViewById(R.id.tag_text);

            // The fifteen fixed rows sub_0 to sub_14 are added in order, because loadSubTask reads
            // them by index 0 to 14.
            holder.subTaskItemList = new ArrayList<>();
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_0)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_1)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_2)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_3)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_4)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_5)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_6)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_7)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_8)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_9)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_10)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_11)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_12)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_13)));
            holder.subTaskItemList.add(configSubItem(cell.findViewById(R.id.sub_14)));

            Task task = list.get(i);

            int todoViewMode = SharedPre.instance().getInt("todo_view_mode_2020217");
            // Outside date mode, a group header is shown above any task that starts a new group.
            if (todoViewMode != 0) {
                holder.tagLayout.setVisibility(View.GONE);
                long nowDate = new Date().getTime();
                // A header appears for the first task, for a task on a different day from the
                // previous one that is not before today, and for the first undated task (time 0)
                // after a dated one. For example, if the previous task is tomorrow and this one is
                // three days ahead, the days differ and are not past, so a header appears.
                if (i == 0 || (list.size() > 0 && !DateUtil.isSameDay(list.get(i - 1).getTodoTime(), task.getTodoTime()) && task.getTodoTime() >= DateUtil.getZeroTime(nowDate))
                        || (list.size() > 0 && list.get(i - 1).getTodoTime() > 0 && task.getTodoTime() == 0)) {
                    holder.tagLayout.setVisibility(View.VISIBLE);
                    // These are the default theme colours; the undated and overdue cases below
                    // replace them.
                    holder.tagLayout.setBackgroundColor(ViewUtil.getAttrColor(this, R.attr.color_1));
                    holder.tagText.setTextColor(ViewUtil.getAttrColor(this, R.attr.color_5));
                    if (task.getTodoTime() == 0) {
                        holder.tagText.setText(getString(R.string.none_date));
                        holder.tagLayout.setBackgroundColor(ViewUtil.getColor(this, R.color.grey_1));
                        holder.tagText.setTextColor(ViewUtil.getColor(this, R.color.grey_5));
                    } else if (task.getTodoTime() < DateUtil.getZeroTime(nowDate)) {
                        holder.tagText.setText(getString(R.string.overdue_task));
                        holder.tagLayout.setBackgroundColor(ViewUtil.getColor(this, R.color.red_1));
                        holder.tagText.setTextColor(ViewUtil.getColor(this, R.color.red_5));
                    } else if (DateUtil.isSameDay(nowDate, task.getTodoTime())) {
                        holder.tagText.setText(getString(R.string.today) + "  " + DateUtil.getWeekStr(this, task.getTodoTime()));
                    } else if (DateUtil.isSameDay(task.getTodoTime(), DateUtil.getFrontTime(nowDate, 1))) {
                        holder.tagText.setText(getString(R.string.tomorrow) + "  " + DateUtil.getWeekStr(this, task.getTodoTime()));
                    } else if (DateUtil.isSameDay(task.getTodoTime(), DateUtil.getFrontTime(nowDate, 2))) {
                        holder.tagText.setText(getString(R.string.after_tomorrow) + "  " + DateUtil.getWeekStr(this, task.getTodoTime()));
                    } else {
                        // All later days share one header. It is hidden again when the previous
                        // task was not today, tomorrow or the day after, so a run of later days
                        // shows the header only once.
                        holder.tagText.setText(R.string.the_next_few_days);
                        try {
                            // The i > 0 check keeps list.get(i - 1) from being called for the
                            // first item.
                            if (i > 0 && list.size() > 0 && !DateUtil.isSameDay(nowDate, list.get(i - 1).getTodoTime())
                                    && !DateUtil.isSameDay(list.get(i - 1).getTodoTime(), DateUtil.getFrontTime(nowDate, 1))
                                    && !DateUtil.isSameDay(list.get(i - 1).getTodoTime(), DateUtil.getFrontTime(nowDate, 2))) {
                                holder.tagLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            holder.taskSignNumber.setTextColor(getResources().getColor(R.color.grey_6));
            holder.taskSignNumber.setVisibility(View.VISIBLE);
            // Tasks are numbered from 1 in list order, for example "1.", "2.".
            holder.taskSignNumber.setText((i + 1) + ".");
            holder.taskContent.setText(task.getTaskContent());
            // The strike-through flag is changed only when this setting is on, and it defaults to
            // true. When the setting is off, the existing flag is left as it is.
            boolean isShowDelLine = SharedPre.instance().getBooleanDefTrue("set_show_delete_line");
            if (task.isComplete()) {
                if (isShowDelLine)
                    holder.taskContent.setPaintFlags(holder.taskContent.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.taskContent.setTextColor(getResources().getColor(R.color.grey_4));
            } else {
                if (isShowDelLine)
                    holder.taskContent.setPaintFlags(holder.taskContent.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.taskContent.setTextColor(getResources().getColor(R.color.grey_6));
            }

            // The description is hidden when the setting is off, when the text is empty, or when
            // it is the literal text "null".
            if (SharedPre.instance().getBooleanDefTrue("set_show_describe")
                    && !TextUtils.isEmpty(task.getTaskDescribe()) && !task.getTaskDescribe().equals("null")) {
                holder.taskDescribe.setVisibility(View.VISIBLE);
                holder.taskDescribe.setText(task.getTaskDescribe());
            } else {
                holder.taskDescribe.setVisibility(View.GONE);
            }

            // Sub-tasks are stored as one encoded string in the task's second standby field, and
            // SubtaskUtil splits that string.
            loadSubTask(task, holder, task.getStandbyStr2());

            listView.addView(cell);
        }
    }

    /**
     * Pairs a sub-task row with its text view so that loadSubTask can toggle the row and fill in
     * the text.
     */
    private SubTaskItem configSubItem(View v) {
        SubTaskItem item = new SubTaskItem();
        item.sub = v;
        item.subContent = v.findViewById(R.id.sub_content);
        return item;
    }

    /**
     * Fills at most 15 rows. Entries after the fifteenth are not shown, and unused rows are
     * hidden; for example, 3 sub-tasks show rows 0 to 2 and hide rows 3 to 14.
     */
    private void loadSubTask(Task task, listItem holder, String subTaskEntity) {
        List<SubTask> list = SubtaskUtil.splitSubtaskList(subTaskEntity);
        if (list == null || list.size() == 0) {
            holder.subTaskLayout.setVisibility(View.GONE);
            return;
        }
        holder.subTaskLayout.setVisibility(View.VISIBLE);
        for (int i = 0; i < 15; i++) {
            SubTaskItem item = holder.subTaskItemList.get(i);
            if (list.size() > i) {
                item.sub.setVisibility(View.VISIBLE);
                // A completed parent greys out and strikes through every one of its sub-tasks,
                // whatever their own state.
                if (task.isComplete() || list.get(i).isComplete()) {
                    item.subContent.setTextColor(getResources().getColor(R.color.grey_3));
                    item.subContent.setPaintFlags(holder.taskContent.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    item.subContent.setTextColor(getResources().getColor(R.color.grey_5));
                }
                item.subContent.setText(list.get(i).getSubtaskContent());
            } else {
                item.sub.setVisibility(View.GONE);
            }
        }

    }

    /**
     * With no tasks, returns the app's share text followed by a download link. Otherwise it
     * returns a title line chosen by view mode, then one line per task marked "√ " when complete
     * and "□ " otherwise. Each task line starts with a newline after the newline-ended title, so a
     * blank line follows the title; for example: "Inbox\n\n√ A\n□ B".
     */
    public String getShareText() {
        String str = "";
        if (taskList == null || taskList.size() == 0) {
            str = getString(R.string.share_app_text) + "http://a.app.qq.com/o/simple.jsp?pkgname=com.calmezo.jmschedule";
        } else {
            int todoViewMode = SharedPre.instance().getInt("todo_view_mode_2020217");
            int categoryListMode = SharedPre.instance().getInt("category_list_mode_2020217");
            // Mirrors the title choice in onCreate, with the date line added in mode 0.
            if (todoViewMode == 0) {
                str += getString(R.string.app_name) + "\n" + DateUtil.getDateStrYmd2(currentDate) + " " + DateUtil.getWeekStr(this, currentDate) + "\n";
            } else if (todoViewMode == 1) {
                str += getString(R.string.recently_10day) + "\n";
            } else if (todoViewMode == 2) {
                str += getString(R.string.inbox) + "\n";
            } else if (todoViewMode == 3) {
                CategoryList category = ViewUtil.getCategoryList(categoryListMode);
                if (category != null) {
                    str += category.getCategoryName() + "\n";
                } else {
                    str += getString(R.string.app_name) + "\n";
                }
            }
            for (int i = 0; i < taskList.size(); i++) {
                str += "\n";
                str += (taskList.get(i).isComplete() ? "√ " : "□ ") + taskList.get(i).getTaskContent();
            }
        }
        return str;
    }

    /**
     * Turns on the high-quality drawing cache, then leaves the actual drawing to
     * loadBitmapFromView.
     */
    public Bitmap getShareImage(ScrollView view) {
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(ScrollView.DRAWING_CACHE_QUALITY_HIGH);
        return loadBitmapFromView(view);
    }

    /**
     * Holds the views of one inflated cell while loadListView fills it. It is not kept after each
     * loop pass.
     */
    private class listItem {
        View cellView;
        TextView taskSignNumber;
        FontTextView taskContent;
        FontTextView taskDescribe;

        View subTaskLayout;
        List<SubTaskItem> subTaskItemList;

        View tagLayout;
        FontTextView tagText;
    }

    /**
     * One fixed sub-task row and its text.
     */
    private class SubTaskItem {
        View sub;
        FontTextView subContent;
    }

    // Height is the sum of the content children, so the whole scrolled list is captured
    private Bitmap loadBitmapFromView(ScrollView view) {
        int h = 0;
        // Expects the scroll view's only child to be a LinearLayout. The heights come from the
        // last layout pass, so the content must already be laid out.
        for (int i = 0; i < ((LinearLayout) view.getChildAt(0)).getChildCount(); i++) {
            h += ((LinearLayout) view.getChildAt(0)).getChildAt(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is filled with the page background before drawing, so areas the views leave
        // transparent come out opaque in the image.
        canvas.drawColor(ViewUtil.getColor(this, R.color.grey_0));
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported to the analytics agent under the class name.
        TCAgent.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the saved image Uri together with the activity.
        imageUri = null;
    }
}
