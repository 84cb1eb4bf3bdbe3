/*
 * Shows a confirmation dialog that cannot be cancelled, with a title, a confirm button and an
 * optional cancel button, and reports which button was pressed through a PeriodListener from
 * AreaAddWindowPermission. The title, listener, toast mode and button labels come from the
 * constructor or from either setMsgAndShow overload. They are kept in fields so that onCreate,
 * which runs on the first show, can apply them to the views. Once the views exist, setMsgAndShow
 * writes new values straight into them.
 */
package com.smart.rolleronlyble.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.activity.ServicePolicyInfoActivity;

public class AreaAddWindowPermissionSecond extends Dialog implements
        android.view.View.OnClickListener {

    public Context context;
    public TextView titleTv;
    public Button confirmBtn;
    public Button cancelBtn;
    public AreaAddWindowPermission.PeriodListener listener;
    public String title;
    public String defaultName = "";
    public String strCancel = "", strConfirm = "";

    /**
     * When true, the dialog acts as a plain notice: the cancel button is hidden and only confirm
     * is offered.
     */
    public boolean isToast = false;

    public AreaAddWindowPermissionSecond(Context context) {
        super(context);
        this.context = context;
    }

    public AreaAddWindowPermissionSecond(Context context, int theme,
                                         AreaAddWindowPermission.PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    public AreaAddWindowPermissionSecond(Context context, int theme,
                                         String title, AreaAddWindowPermission.PeriodListener listener, String defaultName, boolean isToast,
                                         String strCancel, String strConfirm) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
        this.defaultName = defaultName;
        this.title = title;
        this.isToast = isToast;

        this.strCancel = strCancel;
        this.strConfirm = strConfirm;
    }

    @Override
    public void onClick(View v) {
        // Confirm maps to refreshListener and cancel maps to cancelListener. The listener is
        // called before dismiss, and with a null listener the dialog just closes. The tvPrivacy
        // case starts ServicePolicyInfoActivity from the stored context and leaves the dialog
        // open.
        switch (v.getId()) {
            case R.id.tvPrivacy:
                //隐私协议
                Intent intent = new Intent();
                intent.setClass(context, ServicePolicyInfoActivity.class);
                context.startActivity(intent);
                break;
            case R.id.confirm_btn:
                //确定
                if (listener != null) {
                    listener.refreshListener();
                }
                dismiss();
                break;
            case R.id.cancel_btn:
                //取消
                if (listener != null) {
                    listener.cancelListener();
                }
                dismiss();
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.window_area_permission_second);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        titleTv = (TextView) findViewById(R.id.dialog_title);
        titleTv.setText(title);
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        if (isToast) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }

        // An empty label keeps the text set in the layout; for example, strCancel "" leaves the
        // default cancel text, while "Later" replaces it.
        if (!strCancel.equalsIgnoreCase("")) {
            cancelBtn.setText(strCancel);
        }
        if (!strConfirm.equalsIgnoreCase("")) {
            confirmBtn.setText(strConfirm);
        }

        // Back presses and outside taps cannot close the dialog, so it only ends through one of
        // its buttons.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    public void setMsgAndShow(String title,
                              AreaAddWindowPermission.PeriodListener listener, boolean isToast) {
        this.title = title;
        this.listener = listener;
        this.isToast = isToast;
        // Views are null until the first show runs onCreate, which then applies the stored fields
        // instead. This overload does not touch the button labels.
        if (titleTv != null) {
            titleTv.setText(this.title);
        }
        if (cancelBtn != null) {
            if (isToast) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
            }
        }
        // Skipping show when the dialog is already visible lets this be called again to refresh an
        // open dialog.
        if (!this.isShowing()) {
            this.show();
        }
    }

    public void setMsgAndShow(String title,
                              AreaAddWindowPermission.PeriodListener listener, boolean isToast,
                              String strCancel, String strConfirm) {
        this.title = title;
        this.listener = listener;
        this.isToast = isToast;
        this.strCancel = strCancel;
        this.strConfirm = strConfirm;

        if (titleTv != null) {
            titleTv.setText(this.title);
        }
        // Unlike onCreate, this branch sets both labels even when they are empty. The null check
        // on cancelBtn also covers confirmBtn, since onCreate assigns both together.
        if (cancelBtn != null) {
            cancelBtn.setText(strCancel);
            confirmBtn.setText(strConfirm);
            if (isToast) {
                cancelBtn.setVisibility(View.GONE);
            } else {
                cancelBtn.setVisibility(View.VISIBLE);
            }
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
