package com.smart.rolleronlyble.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.aliyun.iot.demo.R;

/**
 * Message dialog with confirm and, unless isToast, cancel. AreaAddWindowPermissionSecond's
 * setMsgAndShow does the work; this one hides the privacy link of the shared layout.
 */
public class AreaAddWindowHint extends AreaAddWindowPermissionSecond {

    public AreaAddWindowHint(Context context, int theme) {
        super(context, theme, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tvPrivacy).setVisibility(View.GONE);
    }

    public interface PeriodListener extends AreaAddWindowPermission.PeriodListener {
    }
}
