/*
 * Shows a tappable list of the strings passed to the constructor. The list is held until onCreate,
 * where MenuSelectAdapter is built from it, so the rows are whatever the list holds when the
 * dialog is first shown. The listener is optional and can be set any time before a tap.
 */
package com.smart.rolleronlyble.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.adapter.MenuSelectAdapter;

import java.util.ArrayList;

/**
 * Menu of text rows (MenuSelectAdapter). A tap reports the row's position and closes the menu.
 */
public class AddMenuWindowDialog extends Dialog {

    public Context context;
    /**
     * The caller's list itself is kept, not a copy.
     */
    public ArrayList<String> menuList;
    public ListView lvMenu;
    public MenuSelectAdapter menuSelectAdapter;
    public PeriodListener listener;

    public AddMenuWindowDialog(Context context, int theme, ArrayList<String> menuList) {
        super(context, theme);
        this.context = context;
        this.menuList = menuList;
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.window_add_menu);
        lvMenu = (ListView) findViewById(R.id.lvMenu);
        menuSelectAdapter = new MenuSelectAdapter(menuList, context);
        lvMenu.setAdapter(menuSelectAdapter);
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu closes first, then the listener gets the tapped row's position; the
                // second row gives 1.
                dismiss();
                if (listener != null) {
                    listener.refreshListener(position);
                }
            }
        });
        // A tap outside closes the menu without calling the listener.
        this.setCanceledOnTouchOutside(true);
    }

    public interface PeriodListener {
        void refreshListener(int position);
    }
}
