/*
 * Lets the user build a repeat rule for a task and hands it back through OnRepeatListener. One
 * RepeatRule is edited in place. The frequency radio group sets freq and calls loadView, which
 * shows the matching daily, weekly, monthly or yearly panel and resets the repeat count to that
 * frequency's default. The weekday toggles, the month-day spinner, the solar/lunar spinner and the
 * yearly date picker each write their own fields of the same object. A text watcher keeps the
 * typed count within per-frequency bounds, and the confirm button checks the rule, raises the
 * count to at least 2, passes the rule to the listener and dismisses.
 */
package com.calmezo.jmschedule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calmezo.jmschedule.R;
import com.calmezo.jmschedule.model.RepeatRule;
import com.calmezo.jmschedule.util.DateUtil;
import com.calmezo.jmschedule.util.ToastHelper;
import com.calmezo.jmschedule.widget.calendarview.LunarCalendar;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class RepeatRuleDialog extends Dialog{

    private Context context;
    private View showRepeatCountLayout,layoutDaily,layoutWeekly,layoutMonthly,layoutYearly,repeatCountLayout;
    private RadioGroup radioGroup;
    private RadioButton rd_0,rd_1,rd_2,rd_3;
    private FontTextView weekly_su,weekly_mo,weekly_tu,weekly_we,weekly_th,weekly_fr,weekly_sa,repeatUnit,yearly_date;
    private MaterialSpinner monthSpinner,lunarSpinner;
    private FontEdit repeatCountEdit;

    /**
     * The rule being edited. The constructor stores the caller's reference, or a new RepeatRule
     * when null is passed, and every handler below writes into it, so the listener receives that
     * same object.
     */
    private RepeatRule repeatRule;
    private OnRepeatListener onRepeatListener;

    /**
     * Task time in epoch milliseconds. It is read through Calendar.setTimeInMillis and DateUtil
     * once it is copied into the rule's yearly date.
     */
    private long todoTime;

    public RepeatRuleDialog(Context context, RepeatRule repeatRule, long todoTime){
        super(context, R.style.dialog_grey_back);
        this.context = context;
        this.todoTime = todoTime;
        if(repeatRule!=null){
            this.repeatRule = repeatRule;
        }else{
            this.repeatRule = new RepeatRule();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_repeat);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.from_alpha_anim);
        setCanceledOnTouchOutside(true);

        radioGroup = findViewById(R.id.rd_layout);
        rd_1 = findViewById(R.id.rd_1);
        rd_2 = findViewById(R.id.rd_2);
        rd_3 = findViewById(R.id.rd_3);
        rd_0 = findViewById(R.id.rd_0);

        layoutDaily = findViewById(R.id.layout_daily);
        layoutWeekly = findViewById(R.id.layout_weekly);
        layoutMonthly = findViewById(R.id.layout_monthly);
        layoutYearly = findViewById(R.id.layout_yearly);

        weekly_mo = findViewById(R.id.weekly_mo);
        weekly_tu = findViewById(R.id.weekly_tu);
        weekly_we = findViewById(R.id.weekly_we);
        weekly_th = findViewById(R.id.weekly_th);
        weekly_fr = findViewById(R.id.weekly_fr);
        weekly_sa = findViewById(R.id.weekly_sa);
        weekly_su = findViewById(R.id.weekly_su);
        yearly_date = findViewById(R.id.yearly_date);

        repeatCountLayout = findViewById(R.id.repeat_count_layout);
        showRepeatCountLayout = findViewById(R.id.show_repeat_count);
        repeatCountEdit = findViewById(R.id.repeat_count);
        repeatUnit = findViewById(R.id.unit);
        monthSpinner = findViewById(R.id.spinner_month);
        lunarSpinner = findViewById(R.id.spinner_lunar);

        // This runs before the radio listener and the text watcher are attached, so the panel and
        // default count follow the rule's incoming freq. The default overwrites any count the
        // passed-in rule carried, and this first value is not clamped.
        this.loadView();

        // freq: 0 daily, 1 weekly, 2 monthly, 3 yearly
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every branch collapses the count editor back to its summary row, stores the new
                // freq and calls loadView. loadView then replaces the count with that frequency's
                // default, so switching to weekly sets 24.
                switch (checkedId){
                    case R.id.rd_1:
                        showRepeatCountLayout.setVisibility(View.VISIBLE);
                        repeatCountLayout.setVisibility(View.GONE);
                        repeatRule.setFreq(1);
                        loadView();
                        break;
                    case R.id.rd_2:
                        showRepeatCountLayout.setVisibility(View.VISIBLE);
                        repeatCountLayout.setVisibility(View.GONE);
                        repeatRule.setFreq(2);
                        loadView();
                        break;
                    case R.id.rd_3:
                        showRepeatCountLayout.setVisibility(View.VISIBLE);
                        repeatCountLayout.setVisibility(View.GONE);
                        repeatRule.setFreq(3);
                        loadView();
                        break;
                    case R.id.rd_0:
                        showRepeatCountLayout.setVisibility(View.VISIBLE);
                        repeatCountLayout.setVisibility(View.GONE);
                        repeatRule.setFreq(0);
                        loadView();
                        break;
                }
            }
        });

        weekly_mo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each weekday chip flips only its own flag, but loadWeeklyView repaints all seven
                // chips from the rule.
                repeatRule.setWeekly_mo(!repeatRule.isWeekly_mo());
                loadWeeklyView();

            }
        });

        weekly_tu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatRule.setWeekly_tu(!repeatRule.isWeekly_tu());
                loadWeeklyView();
            }
        });

        weekly_we.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatRule.setWeekly_we(!repeatRule.isWeekly_we());
                loadWeeklyView();
            }
        });

        weekly_th.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatRule.setWeekly_th(!repeatRule.isWeekly_th());
                loadWeeklyView();
            }
        });

        weekly_fr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatRule.setWeekly_fr(!repeatRule.isWeekly_fr());
                loadWeeklyView();
            }
        });

        weekly_sa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatRule.setWeekly_sa(!repeatRule.isWeekly_sa());
                loadWeeklyView();
            }
        });

        weekly_su.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repeatRule.setWeekly_su(!repeatRule.isWeekly_su());
                loadWeeklyView();
            }
        });

        List<String> items = new LinkedList<>();
        // Builds 31 labels for days 1 to 31. Spinner positions are zero-based, so position 14
        // shows the label for 15 and stores monthly_num 15.
        for (int i = 0; i < 31; i++) {
            items.add(context.getString(R.string.days_num, String.valueOf(i+1)));
        }
        monthSpinner.setItems(items);
        monthSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                repeatRule.setMonthly_num(position+1);
            }
        });
        List<String> items2 = new LinkedList<>();
        items2.add(context.getString(R.string.solar));
        items2.add(context.getString(R.string.lunar));
        lunarSpinner.setItems(items2);
        lunarSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // The item order is fixed above: position 0 is solar and position 1 is lunar.
                // After the flag is stored, the shown date is redrawn for the same yearly date in
                // the chosen calendar.
                boolean isLunar = position == 1;
                repeatRule.setLunar(isLunar);

                if(repeatRule.isLunar()){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(repeatRule.getYearly_date());
                    // Calendar.MONTH is zero-based, so 1 is added before year, month and day go to
                    // the lunar converter; a March date passes 2 + 1 = 3.
                    yearly_date.setText(LunarCalendar.getLunarTextNoFestival(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                }else{
                    yearly_date.setText(DateUtil.getDateStrMd2(context, repeatRule.getYearly_date()));
                }
            }
        });

        // A yearly rule passed in keeps its own date and calendar; any other starts on the task's
        // day.
        if(repeatRule.getFreq()!=3){
            repeatRule.setYearly_date(todoTime);
        }
        // Draws the initial yearly date in the rule's calendar. For a lunar rule it also moves the
        // spinner to its lunar item, so the label and the spinner agree.
        if(repeatRule.isLunar()){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(repeatRule.getYearly_date());
            yearly_date.setText(LunarCalendar.getLunarTextNoFestival(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
            lunarSpinner.setSelectedIndex(1);
        }else{
            yearly_date.setText(DateUtil.getDateStrMd2(context, repeatRule.getYearly_date()));
        }

        // Clamp the repeat count to the allowed range for the current frequency
        repeatCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is left alone here, and the confirm button rejects it. Each
                // setText below fires this watcher again, but the replaced value is in range, so
                // the second pass changes nothing. For example, a weekly rule with 60 typed gives
                // 60 > 48, the text becomes 48 and the cursor moves to the end. A 0 becomes 2,
                // while a 1 is kept until confirm.
                if(repeatCountEdit.length()>0){
                    int num = Integer.parseInt(repeatCountEdit.getText().toString());
                    // The upper bounds are 365 for daily (freq 0), 48 for weekly (freq 1) and 99
                    // for every other freq, which the else branch covers.
                    if(repeatRule.getFreq()==0){
                        if(num>365){
                            repeatCountEdit.setText("365");
                            repeatCountEdit.setSelection(repeatCountEdit.length());
                        }else if(num==0){
                            repeatCountEdit.setText("2");
                            repeatCountEdit.setSelection(repeatCountEdit.length());
                        }
                    }else if(repeatRule.getFreq()==1){
                        if(num>48){
                            repeatCountEdit.setText("48");
                            repeatCountEdit.setSelection(repeatCountEdit.length());
                        }else if(num==0){
                            repeatCountEdit.setText("2");
                            repeatCountEdit.setSelection(repeatCountEdit.length());
                        }
                    }else{
                        if(num>99){
                            repeatCountEdit.setText("99");
                            repeatCountEdit.setSelection(repeatCountEdit.length());
                        }else if(num==0){
                            repeatCountEdit.setText("2");
                            repeatCountEdit.setSelection(repeatCountEdit.length());
                        }
                    }
                }
            }
        });

        layoutYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current yearly date. On a selection the label is redrawn
                // in the rule's current calendar before the new time is stored, and cancelling the
                // picker leaves the rule untouched.
                DateSelectDialog dateSelectDialog = new DateSelectDialog(context, repeatRule.getYearly_date());
                dateSelectDialog.setOnDateSelectListener(new DateSelectDialog.OnDateSelectListener() {
                    @Override
                    public void onSelect(long time) {
                        if(repeatRule.isLunar()){
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(time);
                            yearly_date.setText(LunarCalendar.getLunarTextNoFestival(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
                        }else{
                            yearly_date.setText(DateUtil.getDateStrMd2(context, time));
                        }
                        repeatRule.setYearly_date(time);
                    }
                    @Override
                    public void onCancel() {}
                    @Override
                    public void onRepeat() {}
                });
                dateSelectDialog.show();
            }
        });

        findViewById(R.id.sure_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRepeatSet is checked first, so an unset rule shows its own warning even when
                // the count field is also empty.
                if(!repeatRule.isRepeatSet()){
                    ToastHelper.show(context, R.string.warn_plz_set_repeat_rule);
                    return;
                }else if (repeatCountEdit.length() == 0) {
                    ToastHelper.show(context, R.string.warn_repeat_num_cannot_empty);
                    return;
                }
                int num = Integer.parseInt(repeatCountEdit.getText().toString());
                // The watcher replaces only 0, so a typed 1 reaches this point and is saved as 2.
                if(num < 2){
                    num = 2;
                }
                repeatRule.setCount(num);

                // The listener is optional; without one the rule is still updated in place before
                // the dialog closes.
                if(onRepeatListener!=null){
                    onRepeatListener.onRepeat(repeatRule);
                }

                // dismiss does not run the cancel listener, so a confirm never also reports
                // onCancel.
                dismiss();
            }
        });

        // Tapping the summary row swaps it for the editable count row; any later frequency change
        // swaps them back.
        findViewById(R.id.show_repeat_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRepeatCountLayout.setVisibility(View.GONE);
                repeatCountLayout.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This closes through dismiss rather than cancel, so the listener's onCancel is
                // not called for this button.
                dismiss();
            }
        });

        // Runs when the dialog is cancelled, which happens on back or, as enabled above, on a
        // touch outside the window.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(onRepeatListener!=null) onRepeatListener.onCancel();
            }
        });
    }

    /**
     * Shows the panel for the rule's freq and resets the count, both in the rule and in the field,
     * to that freq's default: 180 days, 24 weeks, 60 months or 40 years. A freq outside 0 to 3
     * changes no panel and no count, but the cursor is still moved to the end.
     */
    private void loadView(){
        if(repeatRule.getFreq()== 0) {
            layoutDaily.setVisibility(View.VISIBLE);
            layoutWeekly.setVisibility(View.GONE);
            layoutMonthly.setVisibility(View.GONE);
            layoutYearly.setVisibility(View.GONE);

            repeatRule.setCount(180);
            repeatCountEdit.setText("180");
            repeatUnit.setText(R.string.days);

        }else if(repeatRule.getFreq()== 1){
            layoutDaily.setVisibility(View.GONE);
            layoutWeekly.setVisibility(View.VISIBLE);
            layoutMonthly.setVisibility(View.GONE);
            layoutYearly.setVisibility(View.GONE);

            repeatRule.setCount(24);
            repeatCountEdit.setText("24");
            repeatUnit.setText(R.string.weeks);

            // The weekly chips are repainted from the rule each time the weekly panel is shown.
            this.loadWeeklyView();

        }else if(repeatRule.getFreq()== 2){
            layoutDaily.setVisibility(View.GONE);
            layoutWeekly.setVisibility(View.GONE);
            layoutMonthly.setVisibility(View.VISIBLE);
            layoutYearly.setVisibility(View.GONE);

            repeatRule.setCount(60);
            repeatCountEdit.setText("60");
            repeatUnit.setText(R.string.months);

        }else if(repeatRule.getFreq()== 3){
            layoutDaily.setVisibility(View.GONE);
            layoutWeekly.setVisibility(View.GONE);
            layoutMonthly.setVisibility(View.GONE);
            layoutYearly.setVisibility(View.VISIBLE);

            repeatRule.setCount(40);
            repeatCountEdit.setText("40");
            repeatUnit.setText(R.string.years);
        }

        repeatCountEdit.setSelection(repeatCountEdit.length());
    }

    /**
     * Repaints each of the seven weekday chips from its own flag in the rule.
     */
    private void loadWeeklyView(){
        loadWeeklyView(repeatRule.isWeekly_mo(), weekly_mo);
        loadWeeklyView(repeatRule.isWeekly_tu(), weekly_tu);
        loadWeeklyView(repeatRule.isWeekly_we(), weekly_we);
        loadWeeklyView(repeatRule.isWeekly_th(), weekly_th);
        loadWeeklyView(repeatRule.isWeekly_fr(), weekly_fr);
        loadWeeklyView(repeatRule.isWeekly_sa(), weekly_sa);
        loadWeeklyView(repeatRule.isWeekly_su(), weekly_su);
    }

    /**
     * selected true draws the selected style, and false draws the unselected one.
     */
    private void loadWeeklyView(boolean selected, FontTextView dayView){
        if(!selected){
            dayView.setBackgroundResource(R.drawable.shape_cir_month_noselect);
            dayView.setTextColor(context.getResources().getColor(R.color.grey_6));
        }else{
            dayView.setBackgroundResource(R.drawable.shape_cir_month_seleceted);
            dayView.setTextColor(context.getResources().getColor(R.color.white));

        }
    }

    public void setOnRepeatListener(OnRepeatListener listener){
        onRepeatListener = listener;
    }

    /**
     * onRepeat receives the confirmed rule; onCancel fires only when the dialog is cancelled, not
     * when it is dismissed.
     */
    public interface OnRepeatListener {
        void onRepeat(RepeatRule repeatRule);
        void onCancel();
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

}
