package com.smart.rolleronlyble.view;

import android.content.Context;
import android.os.Bundle;

import com.aliyun.iot.demo.R;

/**
 * First-run privacy dialog. AreaAddWindowPermissionSecond does the title, the buttons and the
 * listener; this one also makes tvPrivacy open ServicePolicyInfoActivity.
 */
public class AreaAddWindowPermission extends AreaAddWindowPermissionSecond {

    public AreaAddWindowPermission(Context context, int theme,
                                   String title, PeriodListener listener, String defaultName, boolean isToast,
                                   String strCancel, String strConfirm) {
        super(context, theme, title, listener, defaultName, isToast, strCancel, strConfirm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);
    }

    public interface PeriodListener {
        void refreshListener();

        void cancelListener();
    }
}
