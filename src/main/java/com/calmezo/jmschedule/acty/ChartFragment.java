/*
 * Counts, for a window of seven days, the tasks and tomatoes the user completed each day and draws
 * them as two line charts. loadChart derives the window from page, runs both DAO queries on a pool
 * thread, pads each result to one point per day with perDay, and posts the lists back to the
 * main-thread handler, which stores them, redraws both charts and selects the last day. The
 * chart's swipe callbacks change page and reload, and onResume reloads, so coming back to the tab
 * shows fresh counts.
 */
package com.calmezo.jmschedule.acty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calmezo.jmschedule.Application;
import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.SharedPre;
import com.calmezo.jmschedule.db.AppDatabase;
import com.calmezo.jmschedule.model.ChartPoint;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.widget.FontTextView;
import com.calmezo.jmschedule.widget.TopLineChartView;
import com.geek.thread.GeekThreadPools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计页（主界面的页签）：7 天里每天完成的待办数和专注的番茄数。点一个点显示那天的数，
 * 左右滑动看后/前 7 天，下滑回到本周。
 */
public class ChartFragment extends Fragment implements TopLineChartView.OnTopLineChartListener {

    private static final int DAYS = 7;

    protected View mRootView;
    private TopLineChartView taskChart, tomatoChart;
    private FontTextView taskValue, tomatoValue;
    private List<ChartPoint> taskPoints, tomatoPoints;
    /**
     * 0 为到今天为止的 7 天，-1 为再往前的 7 天，依此类推
     */
    private int page;
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MainActivity detaches and re-attaches this tab, which calls onCreateView again; the tree
        // and its listeners are built once and the same view is returned each later time.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_chart, container, false);
            taskChart = mRootView.findViewById(R.id.chart_task);
            tomatoChart = mRootView.findViewById(R.id.chart_tomato);
            taskValue = mRootView.findViewById(R.id.chart_task_value);
            tomatoValue = mRootView.findViewById(R.id.chart_tomato_value);
            taskChart.setOnTopLineChartListener(this);
            tomatoChart.setOnTopLineChartListener(this);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadChart();
    }

    private void loadChart() {
        // perDay steps getFrontTime(start, i) forward one day per i, so the offset here moves back
        // from today's midnight: page 0 gives (0 - 1) * 7 + 1 = -6, six days ago through today;
        // page -1 gives -13, the seven days before that.
        final long start = DateUtil.getFrontTime(DateUtil.getZeroTime(new Date().getTime()), (page - 1) * DAYS + 1);
        // One millisecond before the eighth day, so end is the last moment of the window's seventh
        // day and both queries cover exactly seven whole days.
        final long end = DateUtil.getFrontTime(start, DAYS) - 1;
        // Read on the main thread before the pool task starts, so both queries use the user id
        // current at load time.
        final int userId = SharedPre.instance().getInt("userId");
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                AppDatabase db = AppDatabase.getInstance(Application.sContext);
                final List<ChartPoint> tasks = perDay(db.taskDao().queryCompleteNumPerDay(userId, start, end), start);
                final List<ChartPoint> tomatoes = perDay(db.tomatoDao().queryCompleteNumPerDay(userId, start, end), start);
                // The views and the point lists are touched only here, on the main looper, never
                // from the pool thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        taskPoints = tasks;
                        tomatoPoints = tomatoes;
                        showChart(taskChart, tasks);
                        showChart(tomatoChart, tomatoes);
                        // Selects the rightmost point, the newest day of the window (today on page
                        // 0), so the value labels are filled after every load.
                        onSelect(DAYS - 1);
                    }
                });
            }
        });
    }

    /**
     * 每天一个点，没有记录的日子为 0
     */
    private static List<ChartPoint> perDay(List<ChartPoint> points, long start) {
        // Days are matched by label text, so the query's labels must use the same form as
        // getDateStrYmd; a day whose label differs reads as 0. If a label occurs twice, the later
        // value wins.
        Map<String, Float> values = new HashMap<>();
        for (ChartPoint point : points) {
            values.put(point.getLabel(), point.getValue());
        }
        List<ChartPoint> list = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) {
            ChartPoint point = new ChartPoint();
            point.label = DateUtil.getDateStrYmd(DateUtil.getFrontTime(start, i));
            Float value = values.get(point.label);
            // Example: a query giving only the third day with 4 yields 0, 0, 4, 0, 0, 0, 0.
            point.value = value == null ? 0 : value;
            list.add(point);
        }
        return list;
    }

    private void showChart(TopLineChartView chart, List<ChartPoint> points) {
        chart.resetData();
        chart.addLineData("", points);
        chart.invalidate();
    }

    @Override
    public void onSelect(int index) {
        taskValue.setText(taskPoints.get(index).getLabel() + "  " + (int) taskPoints.get(index).getValue());
        tomatoValue.setText(tomatoPoints.get(index).getLabel() + "  " + (int) tomatoPoints.get(index).getValue());
    }

    @Override
    public void onMoveLeft() {
        // page never rises above 0, so swiping cannot move past the window that ends today.
        if (page < 0) {
            page++;
            loadChart();
        }
    }

    @Override
    public void onMoveRight() {
        // Going back has no lower bound; each swipe moves seven days earlier.
        page--;
        loadChart();
    }

    @Override
    public void onMoveDown() {
        page = 0;
        loadChart();
    }
}
