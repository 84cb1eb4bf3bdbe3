/*
 * Asks for a name, prefilled with defaultName and checked against havedNameList. The caller passes
 * the title, the listener and the starting text to the constructor. It can hand over the names
 * already in use through setHavedNameList before confirm is pressed. All validation happens in
 * onClick on the trimmed text. The listener is called only on a valid confirm, and cancel never
 * calls it.
 */
package com.smart.rolleronlyble.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Name input dialog. Confirm refuses an empty name, or one already in the list other than
 * defaultName, with a toast and stays open; otherwise it reports the trimmed name and closes.
 */
public class AreaAddWindow extends Dialog implements
        android.view.View.OnClickListener {

    public Context context;
    public TextView titleTv;
    public EditText etName;
    public Button confirmBtn;
    public Button cancelBtn;
    public PeriodListener listener;
    public String title;
    /**
     * This lets an edit keep its current name. With the list [Hall, Bed] and default "Hall",
     * confirming "Hall" passes, while confirming "Bed" is refused as a duplicate.
     */
    public String defaultName = "";
    /**
     * Starts empty so the duplicate check works if the setter is never called. The setter stores
     * the caller's list by reference.
     */
    public List<String> havedNameList = new ArrayList<>();

    public AreaAddWindow(Context context, int theme, String title,
                         PeriodListener listener, String defaultName) {
        super(context, theme);
        this.context = context;
        this.title = title;
        this.listener = listener;
        this.defaultName = defaultName;
    }

    public void setHavedNameList(List<String> havedNameList) {
        this.havedNameList = havedNameList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                //确定
                String name = etName.getText().toString().trim();
                // The text is already trimmed, so input made only of spaces counts as empty.
                if (name.equals("")) {
                    Toast.makeText(context, context.getString(R.string.tanchuang_mingcheng_weikong),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // contains compares with String.equals, so the match is exact and case-sensitive;
                // "hall" does not collide with "Hall".
                if (!name.equals(defaultName) && havedNameList.contains(name)) {
                    Toast.makeText(context, context.getString(R.string.tanchuang_mingcheng_chongfu),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // The listener runs while the dialog is still showing, then the dialog is
                // dismissed.
                if (listener != null) {
                    listener.refreshListener(name);
                }
                dismiss();
                break;
            case R.id.cancel_btn:
                //取消
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.window_area_add);
        titleTv = (TextView) findViewById(R.id.dialog_title);
        etName = (EditText) findViewById(R.id.etName);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
        cancelBtn = (Button) findViewById(R.id.cancel_btn);
        titleTv.setText(title);
        etName.setText(defaultName);
        // Puts the cursor after the prefilled name so typing appends to it.
        etName.setSelection(etName.getText().length());
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    public interface PeriodListener {
        void refreshListener(String name);
    }
}
