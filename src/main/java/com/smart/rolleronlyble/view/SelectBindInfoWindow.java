/*
 * Shows a picker that cannot be cancelled, listing Bluetooth devices found during a scan under a
 * loading animation, and hands the chosen device to a PeriodListener. The caller opens it with
 * showDialog, which empties the list and the selection. The caller then feeds each scan result to
 * updateScanBindInfo, which adds new devices or refreshes known ones while the dialog is visible.
 * Tapping a row records it in selectDev and highlights it by address through the adapter, and save
 * passes selectDev to the listener while cancel passes null.
 */
package com.smart.rolleronlyble.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hlk.smart.roller.R;
import com.smart.hlk_b50.adapter.ScanBindInfoAdapter;

import java.io.IOException;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SelectBindInfoWindow extends Dialog implements
        android.view.View.OnClickListener {
    public Context context;
    public ArrayList<BluetoothDevice> bleDevList = new ArrayList<BluetoothDevice>();
    /**
     * Stays null until a row is tapped, so save can also report null.
     */
    public BluetoothDevice selectDev = null;
    public RecyclerView bindRecyclerView;
    public ScanBindInfoAdapter scanBindInfoAdapter;
    public PeriodListener listener;

    public SelectBindInfoWindow(Context context) {
        super(context);
        this.context = context;
    }

    public SelectBindInfoWindow(Context context, int theme,
                                PeriodListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.aliyun.iot.demo.R.id.imgCancel:
                //取消
                if (listener != null) {
                    // Cancel reports null, which a listener cannot tell apart from saving with no
                    // row picked.
                    listener.refreshListener(null);
                }
                dismiss();
                break;
            case com.aliyun.iot.demo.R.id.imgSave:
                //确定
                if (listener != null) {
                    listener.refreshListener(selectDev);
                }
                dismiss();
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.aliyun.iot.demo.R.layout.window_area_select_bindinfo);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        initUI();
    }

    private void initUI() {
        selectDev = null;
        GifImageView gifImageView = findViewById(R.id.gif_iv);
        try {
            GifDrawable gifDrawable = new GifDrawable(context.getResources(), com.aliyun.iot.demo.R.drawable.img_scan_dev_ing);
            gifImageView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }
        bindRecyclerView = findViewById(R.id.recyclerView);
        //创建适配器对象 传递数据集和上下文 都在构造器中传递
        scanBindInfoAdapter = new ScanBindInfoAdapter(bleDevList, context,new ScanBindInfoAdapter.OnItemClickListener(){
            @Override
            public void onSelectNewDevClick(@Nullable View view, int pos) {
                // notifyDataSetChanged redraws every row, so the previously highlighted device
                // loses its mark when a new one is picked.
                selectDev = bleDevList.get(pos);
                scanBindInfoAdapter.setStrNowSelectMac(bleDevList.get(pos).getAddress());
                scanBindInfoAdapter.notifyDataSetChanged();
            }
        });
        //完成layout文件 实例化组件完成
        bindRecyclerView.setAdapter(scanBindInfoAdapter);
        bindRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        findViewById(com.aliyun.iot.demo.R.id.imgCancel).setOnClickListener(this);
        findViewById(com.aliyun.iot.demo.R.id.imgSave).setOnClickListener(this);
    }

    public void showDialog() {
        //清除扫描信息数据
        bleDevList.clear();
        selectDev = null;
        // Before the first show the adapter does not exist yet, and onCreate then builds it over
        // the emptied list.
        if (scanBindInfoAdapter != null) {
            scanBindInfoAdapter.setStrNowSelectMac("");
            scanBindInfoAdapter.notifyDataSetChanged();
        }
        show();
    }

    public void updateScanBindInfo(BluetoothDevice d) {
        // Results that arrive while the dialog is hidden are dropped. This also keeps
        // scanBindInfoAdapter, which is created in onCreate, from being used before it exists.
        if (!this.isShowing()) {
            return;
        }
        boolean isChange = false;
        // Devices are matched by address, ignoring case. For example, with A and B listed, a new
        // result for B replaces index 1 and notifies that row, while a result for C is appended
        // and notifyItemInserted(2) is sent.
        for (int i = 0; i < bleDevList.size(); i++) {
            if (bleDevList.get(i).getAddress().equalsIgnoreCase(d.getAddress())) {
                isChange = true;
                bleDevList.set(i, d);
                scanBindInfoAdapter.notifyItemChanged(i);
                break;
            }
        }
        if (!isChange) {
            bleDevList.add(d);
            scanBindInfoAdapter.notifyItemInserted(bleDevList.size() - 1);
        }
    }

    public interface PeriodListener {
        void refreshListener(BluetoothDevice d);
    }
}
