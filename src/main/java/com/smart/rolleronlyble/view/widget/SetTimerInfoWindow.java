/*
 * Edits the fields of the TimerInfoCache passed to the constructor. onCreate loads the pickers,
 * the seven day boxes and the action radio from the cache. The hour and minute must be decimal
 * strings and the week string must be at least 8 characters long. Save writes the values back into
 * that same object, so the caller's instance changes in place, and then passes it to the listener.
 */
package com.smart.rolleronlyble.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.data.TimerInfoCache;

/**
 * Edits one timer: hour, minute, weekdays and action (1 open, 2 close, 3 half). Save writes them
 * into the given TimerInfoCache and reports it; cancel only closes.
 */
public class SetTimerInfoWindow extends Dialog implements
        android.view.View.OnClickListener {

    // strBinaryWeek index of each day box: index 1 is Saturday ... 6 Monday, 7 Sunday
    private static final int[] WEEK_BOX_IDS = {0, R.id.cbSat, R.id.cbFri, R.id.cbThu,
            R.id.cbWed, R.id.cbTue, R.id.cbMon, R.id.cbSun};

    public Context context;
    public PeriodListener listener;
    public TimerInfoCache timerInfoCache;
    public NumberPicker npHour;
    public NumberPicker npMinute;
    public RadioGroup rgAction;

    public SetTimerInfoWindow(Context context, int theme,
                              PeriodListener listener, TimerInfoCache timerInfoCache) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.timerInfoCache = timerInfoCache;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                //保存
                timerInfoCache.setStrTimeHour(String.format("%02d", npHour.getValue()));
                timerInfoCache.setStrTimeMinute(String.format("%02d", npMinute.getValue()));
                String strWeek = "0";
                // Builds "0" followed by one digit per box in the order Saturday to Sunday.
                // Ticking only Monday and Sunday gives "00000011".
                for (int i = 1; i < WEEK_BOX_IDS.length; i++) {
                    strWeek += ((CheckBox) findViewById(WEEK_BOX_IDS[i])).isChecked() ? "1" : "0";
                }
                timerInfoCache.setStrBinaryWeek(strWeek);
                // If no radio button is checked, the id is -1, no case matches, and the cached
                // action is kept.
                switch (rgAction.getCheckedRadioButtonId()) {
                    case R.id.rbOpen:
                        timerInfoCache.setIAction(1);
                        break;
                    case R.id.rbClose:
                        timerInfoCache.setIAction(2);
                        break;
                    case R.id.rbHalf:
                        timerInfoCache.setIAction(3);
                        break;
                }
                // The cache is already updated at this point, even when no listener is set.
                if (listener != null) {
                    listener.refreshListener(timerInfoCache);
                }
                dismiss();
                break;
            case R.id.btnCancel:
                //取消
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.window_set_timer_info);
        npHour = (NumberPicker) findViewById(R.id.npHour);
        npMinute = (NumberPicker) findViewById(R.id.npMinute);
        rgAction = (RadioGroup) findViewById(R.id.rgAction);

        // Each range is set before setValue because the picker limits the value to its current
        // range.
        npHour.setMinValue(0);
        npHour.setMaxValue(23);
        // parseInt accepts leading zeros, so "07" gives 7. A non-numeric string throws here.
        npHour.setValue(Integer.parseInt(timerInfoCache.getStrTimeHour()));
        npMinute.setMinValue(0);
        npMinute.setMaxValue(59);
        npMinute.setValue(Integer.parseInt(timerInfoCache.getStrTimeMinute()));

        // Only characters 1 to 7 are read, and character 0 is ignored. A string shorter than 8
        // characters makes charAt throw.
        String strWeek = timerInfoCache.getStrBinaryWeek();
        for (int i = 1; i < WEEK_BOX_IDS.length; i++) {
            ((CheckBox) findViewById(WEEK_BOX_IDS[i])).setChecked(strWeek.charAt(i) == '1');
        }

        // An action other than 1, 2 or 3 leaves no button checked, and Save then keeps that value.
        switch (timerInfoCache.getIAction()) {
            case 1:
                rgAction.check(R.id.rbOpen);
                break;
            case 2:
                rgAction.check(R.id.rbClose);
                break;
            case 3:
                rgAction.check(R.id.rbHalf);
                break;
        }

        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
    }

    public interface PeriodListener {
        void refreshListener(TimerInfoCache timerInfoCache);
    }
}
