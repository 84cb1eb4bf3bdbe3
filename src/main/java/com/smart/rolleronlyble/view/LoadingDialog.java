/*
 * Loading dialog that shows a message and ignores outside taps. showAndMsg stores the text and
 * shows the dialog. onCreate, run on the first show, creates the text view, and after that
 * showAndMsg writes the message straight into it.
 */
package com.smart.rolleronlyble.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

public class LoadingDialog extends Dialog {
    public TextView mTextView;
    public String strMsg = "";

    public LoadingDialog(Context context) {
        super(context);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_dialog);
        // Only outside taps are blocked; setCancelable is not called, so back can still cancel
        // this dialog.
        setCanceledOnTouchOutside(false);
        mTextView = findViewById(R.id.loading_text);
        if (strMsg != "") {
            mTextView.setText(strMsg);
        }
    }

    public void showAndMsg(String strMsg) {
        this.strMsg = strMsg;
        // show runs first so that, on the first call, onCreate has created mTextView before the
        // text is set below.
        if (!isShowing()) {
            show();
        }
        if (mTextView != null) {
            mTextView.setText(strMsg);
        }
    }
}
