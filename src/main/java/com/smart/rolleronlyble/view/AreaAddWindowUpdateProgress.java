/*
 * Shows a dialog that cannot be cancelled, with a title, a horizontal progress bar and a
 * percentage label. updateProgress stores each value in iNowProgress and shows the dialog if it is
 * not visible. onCreate, run on the first show, builds the views from that stored value, and later
 * calls write straight to them.
 */
package com.smart.rolleronlyble.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

public class AreaAddWindowUpdateProgress extends Dialog {

    public Context context;
    public TextView titleTv;
    public ProgressBar pbHorizontal;
    public TextView tvProgress;
    public PeriodListener listener;
    public String title;
    public int iNowProgress = 0;

    public AreaAddWindowUpdateProgress(Context context) {
        super(context);
        this.context = context;
    }

    public AreaAddWindowUpdateProgress(Context context, int theme,
                                       AreaAddWindowUpdateProgress.PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    public AreaAddWindowUpdateProgress(Context context, int theme,
                                       String title, AreaAddWindowUpdateProgress.PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.title = title;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.window_area_update_progress);
        titleTv = (TextView) findViewById(R.id.dialog_title);
        // A null title leaves the layout's own title text.
        if (title != null) {
            titleTv.setText(title);
        }

        tvProgress = (TextView) findViewById(R.id.tvProgress);
        pbHorizontal = (ProgressBar) findViewById(R.id.pbHorizontal);
        pbHorizontal.setProgress(iNowProgress);
        tvProgress.setText(iNowProgress + "%");

        // Neither back nor an outside tap closes it, so the caller must dismiss it when the work
        // ends.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Order matters on the first call. For example, updateProgress(40) on a dialog never shown
     * finds pbHorizontal null and keeps 40. show() then runs onCreate, which draws the bar at 40
     * and the text "40%".
     */
    public void updateProgress(int iProgress) {
        iNowProgress = iProgress;
        if (pbHorizontal != null) {
            pbHorizontal.setProgress(iProgress);
            tvProgress.setText(iProgress + "%");
        }
        if (!this.isShowing()) {
            this.show();
        }
    }

    public interface PeriodListener {
        void refreshListener();

        void cancelListener();
    }
}
