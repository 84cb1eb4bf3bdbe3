/*
 * Reports whether the app lacks any of a set of permissions by asking PackageManager about each
 * one in turn for the app's own package.
 */
package com.smart.rolleronlyble;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsChecker {
	public final Context mContext;
	public PackageManager packageManager = null;

	public PermissionsChecker(Context context) {
		// Keeps the application context rather than the caller's activity.
		mContext = context.getApplicationContext();
		packageManager = mContext.getPackageManager();
	}

	private boolean lacksPermission(String permission) {
		// -1 is PackageManager.PERMISSION_DENIED.
		return packageManager.checkPermission(permission,
				mContext.getPackageName()) == -1;
	}

	public boolean lacksPermissions(String... permissions) {
		for (String permission : permissions) {
			if (lacksPermission(permission)) {
				// Stops at the first missing permission. An empty list returns false.
				return true;
			}
		}
		return false;
	}
}
