/*
 * Runs a focus timer with a rest phase, shows the clock and its records, and stores and uploads
 * each finished round. A tap on the main button moves the clock through stop, run and rest.
 * changeClockState applies each state to the views and, depending on the state, to white noise,
 * screen light, the floating window and fullscreen; when asked, it also inserts the current
 * Tomato. Inserts run on a pool thread and post to dbHandler, which starts syncTomato; that reads
 * pending rows off the main thread and posts them back, and syncTomato(String) sends them, with
 * Success and Failed clearing the shared sync flag. onResume picks up settings and requests left
 * in Application fields by other screens.
 */
package com.calmezo.jmschedule.acty;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.Global;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.adapter.TomatoRecordAdapter;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.db.Task;
import com.calmezo.jmschedule.db.Tomato;
import com.calmezo.jmschedule.model.TodayTomato;
import com.calmezo.jmschedule.model.TomatoSyncResult;
import com.calmezo.jmschedule.net.HttpRestClient;
import com.calmezo.jmschedule.net.OnApiListener;
import com.calmezo.jmschedule.net.api.ApiGetTodayTomato;
import com.calmezo.jmschedule.net.api.ApiGetTomatoRecord;
import com.calmezo.jmschedule.net.api.ApiSyncPushTomato;
import com.calmezo.jmschedule.service.FloatingTomatoService;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.LinNotify;
import com.calmezo.jmschedule.util.LogHelper;
import com.calmezo.jmschedule.util.SoundUtils;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.util.Util;
import com.calmezo.jmschedule.util.ViewUtil;
import com.calmezo.jmschedule.widget.CircleProgressBar;
import com.calmezo.jmschedule.widget.ClockCountDownTimer;
import com.calmezo.jmschedule.widget.FloatingGuideDialog;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.RotateSensorListener;
import com.calmezo.jmschedule.widget.SelectTaskDialog;
import com.calmezo.jmschedule.widget.TimeAdjusterDialog;
import com.calmezo.jmschedule.widget.WhiteNoiseDialog;
import com.geek.thread.GeekThreadPools;
import com.tendcloud.tenddata.TCAgent;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnApiListener so every request started here reports back to Success or Failed, which
 * tell the calls apart by their URL path.
 */
public class TomatoFragment extends Fragment implements OnApiListener {
    /**
     * Clock states. clockState holds one of these three values, and the start button,
     * updateTimeText and the white noise player each branch on it.
     */
    public static final int CLOCK_STATE_RUN = 0;
    public static final int CLOCK_STATE_REST = 1;
    public static final int CLOCK_STATE_STOP = -1;
    public static final int TOMATO_FLOATING_REQUEST = 20;

    //-1 停止 0 计时中 1休息中
    private int clockState = CLOCK_STATE_STOP;

    /**
     * The round in progress, created by startClock and filled in by the timer callbacks.
     * insertTomato sets it back to null, whether the round is stored or dropped.
     */
    private Tomato tomato;
    private AppDatabase appDatabase;
    /**
     * Static, so every instance shares the durations. The starting values are replaced in
     * onCreateView with the saved minutes times 60; for example, the default 25 minutes gives 1500
     * seconds.
     */
    private static int focus_time_second = 10;
    private static int rest_time_second = 5;
    /**
     * Built lazily in startClock and set to null when its phase finishes, is cut short or the
     * fragment is destroyed, so a non-null timer means that phase is set up.
     */
    private CountDownTimer focusCountdownTimer;
    private CountDownTimer restCountdownTimer;
    private MediaPlayer mMediaPlayer;
    /**
     * Index and raw resource of the chosen white noise. Index 0 is the muted choice, which creates
     * no player, and a raw of 0 means none has been chosen yet.
     */
    private int selectWhiteNoiseItem;
    private int selectWhiteNoiseRaw;

    private TomatoRecordAdapter tomatoRecordAdapter;
    protected View mRootView;
    private FontTextView mClockTime;
    private ImageView mClockIcon;
    private FontTextView mClockText;
    private FontTextView mClockNum;
    private ProgressBar mSyncLoading;
    private View btnTab;
    private ImageView btnTabIcon;
    private FontTextView btnTabText;
    private FontTextView linkTaskContent;
    private FontTextView btnRecord;
    private View clockView;
    private View recordView;
    private RecyclerView recyclerView;
    private CircleProgressBar circleProgressBar;
    private AVLoadingIndicatorView loadingView;
    private View whiteNoiseView;
    private View fullScreenSwitch;
    private View fullScreenLayout;
    private View fullScreenLayoutRotation;
    private FontTextView mClockTextFullscreen;
    private RotateSensorListener rotateSensorListener;
    private ImageView whiteNoiseIcon;
    private FontTextView whiteNoiseText;

    /**
     * Read from preferences when the view is first built, then used for new rounds, the
     * pending-row query and status updates.
     */
    private int userId = 0;
    /**
     * Task attached to the next stored round. It is replaced by a selection and cleared by the
     * long-press confirmation.
     */
    private Task linkTask;
    /**
     * Time of the last today-count fetch, 0 until onResume first runs.
     */
    private long mLastCurrentDate = 0;
    private int lastAngle = 0; //全屏时旋转的角度

    /**
     * Minutes, then two-digit seconds; for example, 1499 seconds formats as "24:59".
     */
    private static final String TIME_FORMAT = "%d:%02d";

    /**
     * Message codes for dbHandler. The pool-thread work posts them so the follow-up runs on the
     * handler's thread.
     */
    private final int DB_INSERT_TOMATO = 1;
    private final int DB_SYNC_TOMATO = 3;
    private final int SOUND_PLAY_TOMATO = 4;
    /**
     * Created with no Looper argument, so it is tied to the thread that builds the fragment; it
     * turns background results into work on that thread.
     */
    private Handler dbHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == DB_INSERT_TOMATO) {
                // The sync that follows pushes the new row.
                syncTomato();
            } else if (msg.what == DB_SYNC_TOMATO) {
                // A null payload means the pending query found no rows, so nothing is sent.
                String tomatoList = (String) msg.obj;
                if (tomatoList != null) {
                    syncTomato(tomatoList);
                } else {
                    LogHelper.i(TomatoFragment.this.getClass(), "暂时没有需要同步上传的番茄");
                }
            } else if (msg.what == SOUND_PLAY_TOMATO) {
                // The sound setting is read when the message is handled and defaults to on.
                if (SharedPre.instance().getBooleanDefTrue("set_tomato_sound")) {
                    SoundUtils.playSignSound(getActivity(), R.raw.tomato_ok);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is kept in a field and built once. If the fragment's view is created
        // again, the same tree with its listeners is returned unchanged.
        if (mRootView == null) {
            // 渲染xml文件
            mRootView = inflater.inflate(R.layout.fragment_tomato, container, false);
            // find a view
            circleProgressBar = mRootView.findViewById(R.id.progress_circular);
            mClockTime = mRootView.findViewById(R.id.clock_time);
            mClockIcon = mRootView.findViewById(R.id.clock_icon);
            mClockText = mRootView.findViewById(R.id.clock_text);
            mClockNum = mRootView.findViewById(R.id.clock_num);
            mSyncLoading = mRootView.findViewById(R.id.sync_loading);
            btnTab = mRootView.findViewById(R.id.btn_sure);
            btnTabIcon = mRootView.findViewById(R.id.btn_sure_icon);
            btnTabText = mRootView.findViewById(R.id.btn_sure_text);
            linkTaskContent = mRootView.findViewById(R.id.link_task_content);
            btnRecord = mRootView.findViewById(R.id.btn_record);
            clockView = mRootView.findViewById(R.id.clock_view);
            recordView = mRootView.findViewById(R.id.record_view);
            recyclerView = mRootView.findViewById(R.id.recycler);
            loadingView = mRootView.findViewById(R.id.loading);
            whiteNoiseView = mRootView.findViewById(R.id.white_noise_layout);
            whiteNoiseIcon = mRootView.findViewById(R.id.white_noise_icon);
            whiteNoiseText = mRootView.findViewById(R.id.white_noise_text);
            fullScreenSwitch = mRootView.findViewById(R.id.fullscreen_switch);
            fullScreenLayout = mRootView.findViewById(R.id.fullscreen_layout);
            fullScreenLayoutRotation = mRootView.findViewById(R.id.fullscreen_layout_rotation);
            mClockTextFullscreen = mRootView.findViewById(R.id.clock_time_fullscreen);

            loadingView.hide();

            mSyncLoading.setVisibility(View.GONE);

            // Done here so the user id and database are ready before the sync at the end of this
            // block.
            userId = SharedPre.instance().getInt("userId");
            appDatabase = AppDatabase.getInstance(getContext());

            // The ring is sized to 80 percent of the window width in both directions; for example,
            // 1080 pixels wide gives an 864 by 864 ring.
            ViewUtil.reSizeRelativeLayout(circleProgressBar, (int) (Global.windowsWidth * 0.8f), (int) (Global.windowsWidth * 0.8f));
            circleProgressBar.setProgressFormatter(null);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            tomatoRecordAdapter = new TomatoRecordAdapter(getActivity());
            recyclerView.setAdapter(tomatoRecordAdapter);

            mRootView.findViewById(R.id.title_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Application.tempWebUrl = "https://www.app.example/todoList/guideTomato.html";
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    startActivity(intent);
                }
            });

            mRootView.findViewById(R.id.tomato_config).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TomatoSetActivity.class);
                    startActivity(intent);
                }
            });

            mRootView.findViewById(R.id.link_task_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectTaskDialog selectTaskDialog = new SelectTaskDialog(getActivity(), new SelectTaskDialog.OnTaskSelectListener() {
                        @Override
                        public void onSelect(Task task) {
                            linkTomatoTask(task);
                        }
                    });
                    selectTaskDialog.show();
                }
            });

            mRootView.findViewById(R.id.link_task_layout).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // With no linked task there is nothing to remove, so no dialog opens.
                    if (linkTask == null) {
                        return false;
                    }
                    ViewUtil.showConfirmDialog(getActivity(), getString(R.string.warn_sure_remove_link), getString(R.string.remove), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            linkTask = null;
                            linkTaskContent.setText(R.string.click_to_select_link_task);
                        }
                    });
                    return false;
                }
            });

            btnTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One button starts, abandons or ends the rest, depending on the state.
                    if (clockState == CLOCK_STATE_STOP) {
                        // A 50 ms vibration marks the start when the vibration setting is on,
                        // which is the default.
                        if(SharedPre.instance().getBooleanDefTrue("set_vibrator_open")) {
                            SoundUtils.vibrator(getActivity(), 50);
                        }
                        startClock();
                    } else if (clockState == CLOCK_STATE_RUN) {
                        giveUpClock();
                    } else if (clockState == CLOCK_STATE_REST) {
                        stopRest();
                    }
                }
            });

            // The cast means this fragment must be hosted by MainActivity.
            mRootView.findViewById(R.id.clock_num_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) getActivity()).switchToChart();
                }
            });

            btnRecord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between the clock and the record list, using the record view's
                    // visibility as the current mode.
                    if (recordView.getVisibility() == View.GONE) {
                        mRootView.findViewById(R.id.clock_num_layout).setVisibility(View.GONE);
                        loadingView.show();
                        clockView.setVisibility(View.INVISIBLE);
                        recordView.setVisibility(View.VISIBLE);
                        btnRecord.setText(R.string.back);

                        // The record request starts 800 ms after the list is shown, while the
                        // loading indicator spins. Success only fills the list if the list is
                        // still visible when the reply comes.
                        btnRecord.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getTomatoRecord();
                            }
                        }, 800);

                    } else {
                        mRootView.findViewById(R.id.clock_num_layout).setVisibility(View.VISIBLE);
                        clockView.setVisibility(View.VISIBLE);
                        recordView.setVisibility(View.GONE);
                        btnRecord.setText(R.string.focus_record);
                    }

                }
            });

            mClockTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog opens on the saved focus minutes, or 25 if none were saved.
                    int defTime = SharedPre.instance().getInt("set_tomato_focus_time", 25);
                    TimeAdjusterDialog timeSelectorDialog = new TimeAdjusterDialog(getActivity(), defTime);
                    timeSelectorDialog.setOnTimeSelectListener(new TimeAdjusterDialog.OnTimeSelectListener() {
                        @Override
                        public void onSelect(int minute) {
                            // The choice is refused while focusing. During rest or when stopped,
                            // it is saved.
                            if (clockState == CLOCK_STATE_RUN) {
                                ToastHelper.show(getActivity(), R.string.warn_tomato_focusing_cannot_edit_time);
                                return;
                            }
                            SharedPre.instance().setInt("set_tomato_focus_time", minute);
                            // Setting the flag and calling onResume reuses its refresh path, which
                            // reloads both durations and redraws the time if the clock is stopped.
                            Application.tempNeedUpdateTomato = true;
                            onResume();
                        }
                    });
                    timeSelectorDialog.show();
                }
            });


            // Once closed, the guide stays hidden, because the close button saves this flag.
            if (SharedPre.instance().getBoolean("guide_pomodoro_hide")) {
                mRootView.findViewById(R.id.guide_pomodoro).setVisibility(View.GONE);
                mRootView.findViewById(R.id.guide_pomodoro_close).setVisibility(View.GONE);
            } else {
                mRootView.findViewById(R.id.guide_pomodoro).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "http://media.app.example/TODOLIST_TOMATO_GUIDE.mp4";
                        // The MIME type is derived from the URL's file extension so the view
                        // intent can be matched to a video player.
                        String extensionName = MimeTypeMap.getFileExtensionFromUrl(url);
                        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                extensionName);
                        Intent mediaIntent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(url);
                        mediaIntent.setDataAndType(uri, mimeType);
                        startActivity(mediaIntent);
                    }
                });

                mRootView.findViewById(R.id.guide_pomodoro_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRootView.findViewById(R.id.guide_pomodoro).setVisibility(View.GONE);
                        mRootView.findViewById(R.id.guide_pomodoro_close).setVisibility(View.GONE);
                        SharedPre.instance().setBoolean("guide_pomodoro_hide", true);
                    }
                });
            }

            whiteNoiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WhiteNoiseDialog whiteNoiseDialog = new WhiteNoiseDialog(getActivity(), new WhiteNoiseDialog.OnWhiteNoiseListener() {
                        @Override
                        public void onSelect(int which, int raw, int iconRes, int colorRes, String selectName) {
                            // Picking the current item again does nothing, so playback is not
                            // restarted.
                            if (selectWhiteNoiseItem == which) {
                                return;
                            }
                            selectWhiteNoiseItem = which;
                            selectWhiteNoiseRaw = raw;
                            // The previous player is released before a new one is made, so at most
                            // one white noise player exists at a time.
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }

                            // Item 0 is the muted choice: its icon and grey text are shown and no
                            // player is created.
                            if (which == 0) {
                                whiteNoiseIcon.setImageResource(R.mipmap.icon_volume_mute);
                                whiteNoiseIcon.setColorFilter(ViewUtil.getColor(getActivity(), R.color.grey_2));
                                whiteNoiseText.setText(selectName);
                                whiteNoiseText.setTextColor(getResources().getColor(R.color.grey_2));
                            } else {
                                whiteNoiseIcon.setImageResource(iconRes);
                                whiteNoiseIcon.setColorFilter(ViewUtil.getColor(getActivity(), colorRes));
                                whiteNoiseText.setText(selectName);
                                whiteNoiseText.setTextColor(getResources().getColor(R.color.grey_4));
                                // The new player loops, and it starts at once only if a focus or
                                // rest phase is under way; otherwise changeClockState starts it on
                                // the next run.
                                mMediaPlayer = MediaPlayer.create(getActivity(), selectWhiteNoiseRaw);
                                mMediaPlayer.setLooping(true);
                                if (clockState != CLOCK_STATE_STOP) {
                                    mMediaPlayer.start();
                                }
                            }
                        }
                    });
                    whiteNoiseDialog.show();
                }
            });

            fullScreenSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fullscreen is offered only while focusing or resting, as isTomatoRun is true
                    // in just those states.
                    if (Application.isTomatoRun) {
                        openFullscreen();
                    }
                }
            });

            fullScreenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeFullscreen();
                }
            });

            // Initial state: durations are loaded from settings, the stopped look is applied
            // without storing anything, the full focus time is shown, and any rows left unsent are
            // pushed.
            focus_time_second = SharedPre.instance().getInt("set_tomato_focus_time", 25) * 60;
            rest_time_second = SharedPre.instance().getInt("set_tomato_rest_time", 5) * 60;
            changeClockState(CLOCK_STATE_STOP, false);
            updateTimeText(focus_time_second);
            syncTomato();
        }
        return mRootView;
    }

    private void getTodayTomato() {
        HttpRestClient.api(new ApiGetTodayTomato(), this);
    }

    private void getTomatoRecord() {
        HttpRestClient.api(new ApiGetTomatoRecord(), this);
    }

    /**
     * Applies requests left in Application fields by other screens. Each flag is cleared before it
     * is acted on, so it runs once. This method is also called directly after the focus time is
     * edited.
     */
    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(), getClass().getSimpleName());

        if (Application.tempNeedUpdateTomato) {
            Application.tempNeedUpdateTomato = false;
            focus_time_second = SharedPre.instance().getInt("set_tomato_focus_time", 25) * 60;
            rest_time_second = SharedPre.instance().getInt("set_tomato_rest_time", 5) * 60;

            // Screen light follows the setting: it is kept on only while a round is active, and
            // released when the setting is off.
            if (SharedPre.instance().getBooleanDefTrue("set_tomato_screen_light")) {
                if (Application.isTomatoRun) {
                    ViewUtil.keepScreenLight(getActivity());
                }
            } else {
                ViewUtil.closeScreenLight(getActivity());
            }

            // A running phase keeps the length its timer was built with, so only the idle display
            // shows the new focus time.
            if (clockState == CLOCK_STATE_STOP) {
                updateTimeText(focus_time_second);
            }

        }

        if (Application.tempTomatoFloatingSwitch) {
            Application.tempTomatoFloatingSwitch = false;
            requestPermission();
        }

        if (Application.tempSwitchTomatoNeedLink) {
            LogHelper.i(getClass(), "linkTask onResume");
            Application.tempSwitchTomatoNeedLink = false;
            linkTomatoTask(Application.tempSwitchTomatoLinkTask);
        }

        //跨天后刷新今日番茄数量
        long currentDate = new Date().getTime();
        // The first call always fetches today's count. Later calls fetch again only when the day
        // has changed since the last fetch, for example when resuming after midnight.
        if (mLastCurrentDate > 0) {
            if (!DateUtil.isSameDay(mLastCurrentDate, currentDate)) {
                mLastCurrentDate = currentDate;
                getTodayTomato();
            }
        } else {
            mLastCurrentDate = currentDate;
            getTodayTomato();
        }

    }

    private void linkTomatoTask(Task task) {
        // A null task leaves the current link unchanged.
        if (task == null) {
            return;
        }
        LogHelper.i(getClass(), "linkTomatoTask task = " + task.toString());
        linkTask = task;
        linkTaskContent.setText(task.getTaskContent());
    }

    private void startClock() {
        // The timer is built with the focus length at that moment. giveUpClock and its onFinish
        // null it, so the next start rebuilds it with the current setting.
        if (focusCountdownTimer == null) {   //首次初始化
            focusCountdownTimer = new ClockCountDownTimer(new ClockCountDownTimer.OnCountDownListener() {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division drops the part-second. For example, 1,499,600 ms left gives
                    // 1499; with 1500 focus seconds, the round then records 1 second of focus.
                    int second = (int) (millisUntilFinished / 1000);
                    String timeStr = updateTimeText(second);
                    tomato.setFocusDuration(focus_time_second - second);
                    // The floating window gets the same text and the current state on each tick.
                    updateFloatingService(timeStr, clockState);
                }

                @Override
                public void onFinish() {
                    //专注结束
                    focusCountdownTimer = null;
                    // When focus completes, the round is marked as full focus with its end time.
                    // The rest timer is then built from the current rest length and started. The
                    // round is not stored yet; that happens when rest ends or is stopped.
                    SoundUtils.vibrator(getActivity(), 500);
                    // The notification is skipped in fullscreen, where the clock is already on
                    // screen.
                    if (SharedPre.instance().getBooleanDefTrue("set_tomato_notify") && !isFullscreen()) {
                        LinNotify.show(getActivity(), getString(R.string.tomato_focus_ok_notify_title), getString(R.string.tomato_focus_ok_notify_content),
                                MainActivity.class);
                    }
                    tomato.setFocusDuration(focus_time_second);
                    tomato.setFocus(true);
                    tomato.setEndTime(new Date().getTime());
                    Application.tempNeedShowCommentGuide = true;

                    //准备休息
                    if (restCountdownTimer == null) {
                        restCountdownTimer = new ClockCountDownTimer(new ClockCountDownTimer.OnCountDownListener() {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                int second = (int) (millisUntilFinished / 1000);
                                String timeStr = updateTimeText(second);
                                // Rest time is counted the same way as focus time; for example,
                                // 180 seconds left of 300 records 120.
                                tomato.setRestDuration(rest_time_second - second);
                                updateFloatingService(timeStr, clockState);
                            }

                            @Override
                            public void onFinish() {
                                //休息时间结束
                                restCountdownTimer = null;
                                SoundUtils.vibrator(getActivity(), 500);
                                if (SharedPre.instance().getBooleanDefTrue("set_tomato_notify") && !isFullscreen()) {
                                    LinNotify.show(getActivity(), getString(R.string.tomato_rest_ok_notify_title), getString(R.string.tomato_rest_ok_notify_content),
                                            MainActivity.class);
                                }
                                // The completion sound goes through dbHandler rather than being
                                // played here.
                                dbHandler.sendEmptyMessage(SOUND_PLAY_TOMATO);
                                tomato.setRestDuration(rest_time_second);
                                tomato.setRest(true);

                                // The display is reset to the full focus time before the state
                                // change stores the round and stops the floating window.
                                String timeStr = updateTimeText(focus_time_second);
                                updateFloatingService(timeStr, clockState);

                                changeClockState(CLOCK_STATE_STOP, true);
                            }
                        }, rest_time_second * 1000, 1000);
                    }
                    // REST is set before the rest timer starts, so the first rest tick already
                    // uses the rest length in updateTimeText.
                    changeClockState(CLOCK_STATE_REST, false);
                    restCountdownTimer.start();
                }
            }, focus_time_second * 1000, 1000);
        }
        // A fresh Tomato is made on each start, before the state change, so the timer ticks have a
        // round to update.
        createTomato();
        changeClockState(CLOCK_STATE_RUN, false);
        focusCountdownTimer.start();

        boolean tomatoFloatingOpen = SharedPre.instance().getBoolean("set_tomato_floating");

        boolean haveGuide = SharedPre.instance().getBoolean("have_tomato_floating_guide");
        // The guide dialog appears only while the floating window setting is off and the guide
        // flag is unset.
        if(!tomatoFloatingOpen && !haveGuide) {
            FloatingGuideDialog floatingGuideDialog = new FloatingGuideDialog(getActivity());
            floatingGuideDialog.show();
        }

        // The floating window starts only when the setting is on and overlay permission is
        // granted.
        if (tomatoFloatingOpen) {
            if (Util.havePermissionFloating(getActivity())) {
                startFloatingService();
            }
        }

        fullScreenSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the floating window if a round is active and permission is now held. onResume calls
     * it when another screen sets tempTomatoFloatingSwitch.
     */
    public void requestPermission() {
        if (Application.isTomatoRun && Util.havePermissionFloating(getActivity())) {
            startFloatingService();
        }
    }

    private void startFloatingService() {
        boolean floatingOpen = SharedPre.instance().getBoolean("set_tomato_floating");
        if (!floatingOpen) {
            return;
        }

        // FloatingTomatoService.isStarted is a static flag, and a second start is refused with a
        // message.
        if (FloatingTomatoService.isStarted) {
            ToastHelper.show(getActivity(), "已经启动过了");
            return;
        }

        // getActivity returns null once the fragment is detached, so the intent is only sent while
        // there is a host.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), FloatingTomatoService.class);
            getActivity().startService(intent);
        }
    }

    /**
     * Each update is sent as a startService call whose intent carries the time text, the state and
     * the fullscreen flag.
     */
    private void updateFloatingService(String timeStr, int clockState) {
        boolean floatingOpen = SharedPre.instance().getBoolean("set_tomato_floating");
        // If the setting was turned off mid-round, a running window is stopped on the next tick.
        if (!floatingOpen) {
            if (FloatingTomatoService.isStarted) {
                stopFloatingService();
            }
            return;
        }

        if (!FloatingTomatoService.isStarted) {
            return;
        }

        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), FloatingTomatoService.class);
            intent.putExtra("timeStr", timeStr);
            intent.putExtra("clockState", clockState);
            intent.putExtra("isFullscreen", isFullscreen());
            getActivity().startService(intent);
        }
    }

    private void stopFloatingService() {
        LogHelper.i(getClass(), "FloatingTomatoService stopFloatingService");
        if (!FloatingTomatoService.isStarted) {
            return;
        }

        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), FloatingTomatoService.class);
            getActivity().stopService(intent);
        }
    }

    /**
     * Fullscreen is tracked only by the overlay's visibility, so the views and callbacks agree
     * without a separate flag.
     */
    private boolean isFullscreen() {
        return fullScreenLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The last known angle is applied before the sensor reports, so the clock reopens in the
     * orientation it had. The listener is made once and registered on every open; closeFullscreen
     * unregisters it.
     */
    private void openFullscreen() {
        fullScreenLayout.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setFullScreen(true);
        configFullscreenRotation(lastAngle);
        if (rotateSensorListener == null) {
            rotateSensorListener = new RotateSensorListener(getActivity(), new RotateSensorListener.OnOrientationListener() {
                @Override
                public void onOrientationChanged(int type, int rotation) {
                    configFullscreenRotation(rotation);
                    lastAngle = rotation;
                }
            });
        }

        rotateSensorListener.registerListener();
    }

    /**
     * The layout params are rebuilt on each call, so with burn prevention on, a new random
     * position is chosen on every orientation change.
     */
    private void configFullscreenRotation(int rotation) {
        LogHelper.i(TomatoFragment.class, "configFullscreenRotation rotation = " + rotation);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(SharedPre.instance().getBoolean("set_tomatoPreventBurnScreen")) {
            //防烧屏：随机偏移显示位置
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            // Margins are percentages of the window. For example, a width of 1080 and a random 10
            // give a 108-pixel left margin; a height of 1920 and a random 50 give 960 pixels from
            // the top.
            params.leftMargin = Global.windowsWidth * Util.getRandomNum(0, 20) / 100;
            params.topMargin = Global.windowsHeight * Util.getRandomNum(10, 70) / 100;
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }

        fullScreenLayoutRotation.setLayoutParams(params);

        // The rotation is applied to the inner layout in the degrees the sensor listener reports.
        fullScreenLayoutRotation.setRotation(rotation);
    }

    /**
     * Called from changeClockState on every stop and from onPause, so it runs even when fullscreen
     * is not open. The sensor is unregistered only if one was created.
     */
    public void closeFullscreen() {
        fullScreenLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).setFullScreen(false);
        if (rotateSensorListener != null) {
            rotateSensorListener.unregisterSensor();
        }
    }

    /**
     * New rounds start with status "add" and a start time. The durations, flags and end time are
     * filled in later by the timer callbacks.
     */
    private void createTomato() {
        tomato = new Tomato();
        tomato.setUserId(userId);
        tomato.setTomatoId(Util.createTomatoId(userId));
        tomato.setStatus("add");
        tomato.setStartTime(new Date().getTime());
    }

    /**
     * Only reached from the run state, where startClock has set up both the timer and the round.
     * Focus duration keeps whatever the last tick recorded, so the minimum check in insertTomato
     * decides whether the abandoned round is kept.
     */
    private void giveUpClock() {
        focusCountdownTimer.cancel();
        focusCountdownTimer = null;
        tomato.setEndTime(new Date().getTime());
        updateTimeText(focus_time_second);
        changeClockState(CLOCK_STATE_STOP, true);
    }

    /**
     * Ending rest early still stores the round: its focus was completed, and its rest duration is
     * what the ticks counted.
     */
    private void stopRest() {
        restCountdownTimer.cancel();
        restCountdownTimer = null;
        updateTimeText(focus_time_second);
        changeClockState(CLOCK_STATE_STOP, true);
    }

    /**
     * Splits the seconds into minutes and seconds, sets the ring while a phase runs, and returns
     * the text for the floating window.
     */
    private String updateTimeText(int second) {
        int minutes = second / 60;
        int seconds = second % 60;
        int progress = 0;
        if (clockState == CLOCK_STATE_RUN || clockState == CLOCK_STATE_REST) {
            // Progress is the elapsed share of the phase length; for example, 1125 of 1500 focus
            // seconds left gives 100 minus 75, so 25 percent.
            progress = 100 - (int) ((float) second / (clockState == CLOCK_STATE_RUN ? focus_time_second : rest_time_second) * 100f);
            circleProgressBar.setProgress(progress);
        }
        LogHelper.i(getClass(), "updateTimeText state = " + clockState + " time = " + second + "   progress = " + progress + "%");
        // A fixed locale keeps the digits the same whatever the device language.
        String timeStr = String.format(Locale.CHINA, TIME_FORMAT, minutes, seconds);
        mClockTime.setText(timeStr);
        if (isFullscreen()) {
            mClockTextFullscreen.setText(timeStr);
        }
        return timeStr;
    }

    /**
     * The new state is stored only at the end, so code reached from here still sees the old
     * clockState.
     */
    private void changeClockState(int state, boolean insertDb) {
        // Storing comes first, while the tomato field still holds the round that is ending.
        if (insertDb) {
            insertTomato();
        }

        if (state == CLOCK_STATE_STOP) {
            mClockText.setText("");
            mClockIcon.setVisibility(View.GONE);
            btnTabIcon.setImageResource(R.mipmap.icon_play);
            btnTabText.setText(R.string.start_focus);
            btnTab.setBackgroundTintList(getContext().obtainStyledAttributes(new int[]{R.attr.color_5}).getColorStateList(0));
            circleProgressBar.setProgress(0);
            mClockTime.setTextColor(ViewUtil.getColor(getActivity(), R.color.grey_3));
            // White noise is paused, not released, so the next run resumes the same player.
            if (selectWhiteNoiseRaw != 0 && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }

            Application.isTomatoRun = false;

            if (SharedPre.instance().getBooleanDefTrue("set_tomato_screen_light")) {
                ViewUtil.closeScreenLight(getActivity());
            }

            stopFloatingService();

            fullScreenSwitch.setVisibility(View.GONE);
            closeFullscreen();
        } else if (state == CLOCK_STATE_RUN) {
            mClockText.setText(R.string.focusing);
            mClockIcon.setVisibility(View.VISIBLE);
            mClockIcon.setImageResource(R.drawable.ic_focus_black_24dp);
            btnTabText.setText(R.string.abandon_focus);
            btnTabIcon.setImageResource(R.mipmap.icon_stop);
            btnTab.setBackgroundTintList(getResources().getColorStateList(R.color.red_6));
            mClockTime.setTextColor(ViewUtil.getAttrColor(getActivity(), R.attr.color_5));
            mClockTextFullscreen.setTextColor(ViewUtil.getAttrColor(getActivity(), R.attr.color_5));
            circleProgressBar.setProgressStartColor(ViewUtil.getAttrColor(getActivity(), R.attr.color_5));
            circleProgressBar.setProgressEndColor(ViewUtil.getAttrColor(getActivity(), R.attr.color_7));
            // This also begins playback of a player that was created while the clock was stopped.
            if (selectWhiteNoiseRaw != 0 && mMediaPlayer != null) {
                mMediaPlayer.start();
            }

            Application.isTomatoRun = true;

            if (SharedPre.instance().getBooleanDefTrue("set_tomato_screen_light")) {
                ViewUtil.keepScreenLight(getActivity());
            } else {
                ViewUtil.closeScreenLight(getActivity());
            }
        } else if (state == CLOCK_STATE_REST) {
            mClockText.setText(R.string.resting);
            mClockIcon.setVisibility(View.VISIBLE);
            mClockIcon.setImageResource(R.drawable.ic_rest_black_24dp);
            btnTabText.setText(R.string.stop_rest);
            btnTabIcon.setImageResource(R.mipmap.icon_stop);
            btnTab.setBackgroundTintList(getResources().getColorStateList(R.color.orange_5));
            mClockTime.setTextColor(ViewUtil.getColor(getActivity(), R.color.orange_5));
            mClockTextFullscreen.setTextColor(ViewUtil.getColor(getActivity(), R.color.orange_5));
            circleProgressBar.setProgressStartColor(ViewUtil.getColor(getActivity(), R.color.orange_5));
            circleProgressBar.setProgressEndColor(ViewUtil.getColor(getActivity(), R.color.orange_7));

            // Rest leaves the white noise and screen light as the run set them.
            Application.isTomatoRun = true;
        }
        clockState = state;
    }

    /**
     * 插入番茄计时，仅当focusDuration时间不少于2分钟的才记录
     */
    private void insertTomato() {
        if (tomato == null) {
            return;
        }
        int minFocusSeconds = 2 * 60;
        // For example, a round abandoned after 90 counted seconds falls under 120 and is dropped,
        // and tomato is cleared.
        if (tomato.getFocusDuration() < minFocusSeconds) {
            LogHelper.i(getClass(), "小于" + minFocusSeconds / 60 + "分钟的番茄，不记录");
            tomato = null;
            return;
        }
        // The link is copied only from a task with a non-empty id.
        if (linkTask != null && !TextUtils.isEmpty(linkTask.getTaskId())) {
            tomato.setTaskId(linkTask.getTaskId());
            tomato.setTaskContent(linkTask.getTaskContent());
        }
        // Cleared at once so a later stop cannot store the same round twice, and a round started
        // before the insert ends keeps its own record. The insert runs on a pool thread. The
        // handler then starts a sync on the handler's thread.
        final Tomato round = tomato;
        tomato = null;
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                appDatabase.tomatoDao().insertTomato(round);
                LogHelper.i(TomatoFragment.this.getClass(), "添加番茄 " + round.toString());
                dbHandler.sendEmptyMessage(DB_INSERT_TOMATO);
            }
        });
    }

    /**
     * Reads unsent rows on a pool thread and hands them to dbHandler as JSON. With no network,
     * nothing is queried.
     */
    private void syncTomato() {
        if (!Util.isNetworkConnected(getActivity())) {
            return;
        }
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                List<Tomato> needSyncList = appDatabase.tomatoDao().queryNeedSyncTomato(userId);
                String list = null;
                // An empty result becomes a null payload, so the handler skips the upload.
                if (needSyncList.size() > 0) {
                    list = JSON.toJSONString(needSyncList);
                }
                LogHelper.i(TomatoFragment.this.getClass(), "同步番茄  转换为StringJson上传  needSyncList=" + needSyncList.toString());
                dbHandler.obtainMessage(DB_SYNC_TOMATO, list).sendToTarget();
            }
        });
    }

    /**
     * 同步番茄数据至服务器
     */
    private void syncTomato(String list) {

        // Application.isSyncTomato is shared, so only one upload runs at a time. It is set just
        // before the request and cleared in Success or Failed for the sync path.
        if (Application.isSyncTomato) {
            return;
        }
        //未联网
        if (!Util.isNetworkConnected(getActivity())) {
            return;
        }

        //未设置使用所有网络同步时，仅在WIFI下同步
        if (!SharedPre.instance().getBooleanDefTrue("set_sync_all_web")) {
            if (!Util.isWifiConnected(getActivity())) {
                LogHelper.i(getClass(), "中止同步 ：非WIFI状态 ");
                return;
            }
        }

        Application.isSyncTomato = true;
        mSyncLoading.setVisibility(View.VISIBLE);
        HttpRestClient.api(new ApiSyncPushTomato(getActivity(), list), this);
        Application.tempAfterVip = false;
    }

    /**
     * 处理服务器返回的同步结果
     *
     * @param list 远程服务器进行相应数据处理后，判断返回同步状态，判断是否需要修改相应的数据库
     */
    private void syncDataHandle(final List<TomatoSyncResult> list) {
        // Updates run on a pool thread. Each result marked as succeeded gets status "sync" for its
        // tomato id, and the others keep their current status.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                LogHelper.i(TomatoFragment.this.getClass(), "番茄推送给服务器后，处理同步的结果 syncResultList = " + list.toString() + " 并将同步成功的tomato状态置为sync");
                //同步服务器成功后 将本地的tomato 的 状态更新为 sync
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSucceed()) {
                        appDatabase.tomatoDao().updateTomatoStatus(userId, list.get(i).getTomatoId(), "sync");
                    }
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), getClass().getSimpleName());

        // Leaving the screen always drops fullscreen, with a message saying so.
        if (isFullscreen()) {
            closeFullscreen();
            ToastHelper.show(getActivity(), R.string.closed_fullscreen_mode);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Casts data according to the URL path, so each API must deliver the type expected here.
     */
    @Override
    public void Success(String URL, Object data) {
        if (URL.equals("todoList/syncTomato")) {
            Application.isSyncTomato = false;
            mSyncLoading.setVisibility(View.GONE);
            List<TomatoSyncResult> list = (List<TomatoSyncResult>) data;
            syncDataHandle(list);
            // After a sync, today's count is fetched again so it includes the uploaded rounds.
            getTodayTomato(); //刷新今日番茄数量
        } else if (URL.equals("todoList/getTodayTomato")) {
            TodayTomato todayTomato = (TodayTomato) data;
            // The reply can arrive after the host has gone, so the text is only set while the
            // activity is live.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            mClockNum.setText(getString(R.string.today_tomato_get_, String.valueOf(todayTomato.getTomatoNum())));

        } else if (URL.equals("todoList/getTomatoRecord")) {
            loadingView.hide();
            List list = (List) data;
            // If the user went back before the reply arrived, the records are not added.
            if (recordView.getVisibility() == View.VISIBLE) {
                tomatoRecordAdapter.addList(list);
                recyclerView.smoothScrollToPosition(0);
            }

        }
    }

    @Override
    public void Failed(String URL, int errorCode, String error) {
        // An error code of -1 is left out of the message.
        if (errorCode != -1) {
            ToastHelper.show(getActivity(), error + " (" + errorCode + ")");
        } else {
            ToastHelper.show(getActivity(), error);
        }

        if (URL.equals("todoList/syncTomato")) {
            Application.isSyncTomato = false;
            mSyncLoading.setVisibility(View.GONE);
        } else if (URL.equals("todoList/getTomatoRecord")) {
            loadingView.hide();
            // Clicking the record button while the list is showing switches back to the clock
            // view.
            btnRecord.callOnClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are removed so no database follow-up or sound runs after the fragment
        // is gone.
        if (dbHandler != null) {
            dbHandler.removeCallbacksAndMessages(null);
        }
        if (focusCountdownTimer != null) {
            focusCountdownTimer.cancel();
            focusCountdownTimer = null;
        }

        if (restCountdownTimer != null) {
            restCountdownTimer.cancel();
            restCountdownTimer = null;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }

    }


}
