/*
 * Shows the service policy page, and both the back text and the Next button close the activity.
 */
package com.smart.rolleronlyble.activity;

import android.os.Bundle;
import android.view.View;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.BaseActivity;

public class ServicePolicyInfoActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_policy);
        findViewById(com.hlk.smart.roller.R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Next opens no further screen here; it behaves the same as back.
        findViewById(com.hlk.smart.roller.R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
