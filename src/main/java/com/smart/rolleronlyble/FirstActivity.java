/*
 * Launch screen that waits half a second, then either shows a consent dialog (when the stored flag
 * is 0) or goes straight to the permission check, and finally opens the room list and finishes.
 * Accepting either dialog stores 1 under "IS_FIRST_POLICY" and runs the check. Declining the
 * second dialog skips the check and moves on. The check uses PermissionsChecker, and if any of the
 * four permissions is missing it starts PermissionsActivity for a result. The flags
 * isRecheckPermission and isCheckLogin are shared by these callbacks so the check can rerun on
 * resume and a result opens the next screen at most once.
 */
package com.smart.rolleronlyble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.activity.RoomListActivity;
import com.smart.rolleronlyble.util.SharedPreferencesUtil;
import com.smart.rolleronlyble.view.AreaAddWindowPermission;
import com.smart.rolleronlyble.view.AreaAddWindowPermissionSecond;

import java.util.Timer;
import java.util.TimerTask;

public class FirstActivity extends Activity {
	public PermissionsChecker mPermissionsChecker;
	public static final int REQUEST_CODE = 0;
	@SuppressLint("InlinedApi")
	public static final String[] requiredPermissions = new String[]{
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};
	public boolean isRecheckPermission = false;
	public SharedPreferences sharedPreferences;
	public int IS_FIRST_POLICY = 0;// 是否已阅读过隐私条协议，0未读过，1已读过
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreferences = getSharedPreferences("SmartRoller",
				Context.MODE_PRIVATE);
		mPermissionsChecker = new PermissionsChecker(this);
		IS_FIRST_POLICY = SharedPreferencesUtil.queryIntValue(
				sharedPreferences, "IS_FIRST_POLICY");

		timer = new Timer();
		// Timer runs the task on its own background thread, so the dialog work has to be posted to
		// the UI thread.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() { // UI thread
					@Override
					public void run() {
						if (IS_FIRST_POLICY == 0) {
							new AreaAddWindowPermission(FirstActivity.this,
									R.style.dialog_style,
									getString(R.string.shouci_yuedu),
									new AreaAddWindowPermission.PeriodListener() {

										@Override
										public void refreshListener() {
											SharedPreferencesUtil
													.keepShared(
															sharedPreferences,
															"IS_FIRST_POLICY",
															1);
											// Makes the next onResume run the check again as well,
											// unless a permission screen's result comes first.
											isRecheckPermission = true;
											checkPermission();
										}

										@Override
										public void cancelListener() {
											new AreaAddWindowPermissionSecond(
													FirstActivity.this,
													R.style.dialog_style,
													getString(R.string.erci_xunwen),
													new AreaAddWindowPermission.PeriodListener() {

														@Override
														public void refreshListener() {
															SharedPreferencesUtil
																	.keepShared(
																			sharedPreferences,
																			"IS_FIRST_POLICY",
																			1);
															isRecheckPermission = true;
															checkPermission();
														}

														@Override
														public void cancelListener() {
															// The flag is not saved here, so it stays 0 and the
															// consent dialog appears again on the next launch.
															gotoNextActivity();
														}
													}, "", false,
													getString(R.string.henxin_jujue),
													getString(R.string.tonyi))
													.show();
										}
									}, "", false, getString(R.string.jujue),
									getString(R.string.tonyi)).show();
						} else {
							checkPermission();
						}
					}
				});
			}
		};
		// The task runs once, 500 ms after onCreate.
		timer.schedule(task, 500L); // 延时500ms
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling drops the task if it is still pending, so no dialog is built for a screen
		// that was destroyed within the delay.
		timer.cancel();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isRecheckPermission) {
			isRecheckPermission = false;
			checkPermission();
		}
	}

	private void checkPermission() {
		// A single missing permission is enough to send all four to the request screen.
		if (mPermissionsChecker.lacksPermissions(requiredPermissions)) {
			startPermissionsActivity();
		} else {
			gotoNextActivity();
		}
	}

	public boolean isCheckLogin = true;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result decides what comes next, so onResume does not check again.
		isRecheckPermission = false;
		// Result code 1 for this request ends the screen with a toast. Any other code or request
		// moves on.
		if (requestCode == REQUEST_CODE && resultCode == 1) {
			Toast.makeText(this, getString(R.string.queshao_quanxian), Toast.LENGTH_SHORT)
					.show();
			finish();
		} else {
			// The guard lets a result open the room list only once, even if more results arrive.
			if (isCheckLogin) {
				isCheckLogin = false;
				gotoNextActivity();
			}
		}
	}

	/**
	 * 启动权限请求页面
	 */
	private void startPermissionsActivity() {
		PermissionsActivity.startActivityForResult(this, REQUEST_CODE,
				requiredPermissions);
	}

	private void gotoNextActivity() {
		startActivity(new Intent(this, RoomListActivity.class));
		// Finishing removes this screen, so going back from the room list does not return here.
		finish();
	}
}
