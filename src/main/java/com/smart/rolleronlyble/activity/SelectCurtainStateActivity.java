/*
 * Shows a choice between two curtain layouts and passes it on to StudyActivity. Tapping one of the
 * two rows calls changeUI, which swaps the selected and unselected images and records the choice
 * in curtainState. The Next button closes this screen and opens StudyActivity with curtainState
 * and the isFromCtrActivity flag copied from the launching intent. The back text only closes the
 * screen.
 */
package com.smart.rolleronlyble.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.BaseActivity;

public class SelectCurtainStateActivity extends BaseActivity implements View.OnClickListener {

    public TextView tvBack;//返回
    public ImageView imgSelect1,imgSelect2;
    public Button btnNext;
    public LinearLayout llOne,llDouble;

    /**
     * Read from the launching intent in initUI and forwarded unchanged to StudyActivity.
     */
    public boolean isFromCtrActivity = false;
    public String TAG = "SelectCurtainStateActivity";
    /**
     * Holds the chosen layout: 1 for the single row, 0 for the double row. It stays 1 if Next is
     * pressed before any row is tapped.
     */
    public int curtainState = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_curtain_state);
        initUI();
    }

    private void initUI() {
        tvBack = (TextView)findViewById(com.hlk.smart.roller.R.id.tvBack);
        tvBack.setOnClickListener(this);

        imgSelect1 = (ImageView)findViewById(com.hlk.smart.roller.R.id.imgSelect1);
        imgSelect2 = (ImageView)findViewById(com.hlk.smart.roller.R.id.imgSelect2);

        btnNext = (Button) findViewById(com.hlk.smart.roller.R.id.btnNext);
        btnNext.setOnClickListener(this);

        llOne = (LinearLayout)findViewById(com.hlk.smart.roller.R.id.llOne);
        llOne.setOnClickListener(this);

        llDouble = (LinearLayout)findViewById(com.hlk.smart.roller.R.id.llDouble);
        llDouble.setOnClickListener(this);

        // Defaults to false when the launching intent lacks this extra.
        isFromCtrActivity = getIntent().getBooleanExtra("isFromCtrActivity",false);

    }

    //切换两个按钮的选择背景
    private void changeUI(int iCurtainState){//1 是一天窗帘情况  0表示是两段式的情况
        // Only the value 1 selects the first image; any other value, not just 0, selects the
        // second. For example, changeUI(0) turns imgSelect2 on and stores 0.
        if (iCurtainState == 1){
            imgSelect1.setImageResource(R.drawable.img_select_type_true);
            imgSelect2.setImageResource(R.drawable.img_select_type_false);
            curtainState = iCurtainState;
            Log.e(TAG,getString(R.string.chuanglian_chushi_zhuangtai)+curtainState);
        }
        else {
            imgSelect1.setImageResource(R.drawable.img_select_type_false);
            imgSelect2.setImageResource(R.drawable.img_select_type_true);
            curtainState = iCurtainState;
            Log.e(TAG,getString(R.string.chuanglian_chushi_zhuangtai)+curtainState);
        }
    }

    //启动下一步
    private void startNextActivity(){
        // finish() only marks this activity to close, so the startActivity call below still runs
        // and launches the next screen from this context.
        finish();
        startActivity(new Intent(SelectCurtainStateActivity.this, StudyActivity.class)
                .putExtra("isFromCtrActivity",isFromCtrActivity)
                .putExtra("curtainState",curtainState));
    }
    @Override
    public void onClick(View v) {
        // Each view registered in initUI goes to one case here, so llOne and llDouble set the
        // state and btnNext moves on.
        switch (v.getId()){
            case com.hlk.smart.roller.R.id.tvBack:
                finish();
                break;
            case com.hlk.smart.roller.R.id.llDouble:
                changeUI(0);
                break;
            case com.hlk.smart.roller.R.id.llOne:
                changeUI(1);
                break;
            case com.hlk.smart.roller.R.id.btnNext:
                startNextActivity();
                break;
        }
    }
}
