package com.smart.rolleronlyble;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Asks for the permissions that are missing, with no layout of its own. The result is 0 when all
 * are granted and 1 when any is refused.
 */
public class PermissionsActivity extends Activity {
    private static final int PERMISSIONS_GRANTED = 0; // 权限授权
    private static final int PERMISSIONS_DENIED = 1; // 权限拒绝
    private static final String EXTRA_PERMISSIONS = "com.smart.rolleronlyble.permission.extra_permission";
    private static final int PERMISSION_REQUEST_CODE = 0;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        PermissionsChecker checker = new PermissionsChecker(this);
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (checker.lacksPermissions(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            allPermissionsGranted();
        } else {
            requestPermissions(missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (hasAllPermissionsGranted(grantResults)) {
            allPermissionsGranted();
        } else {
            setResult(PERMISSIONS_DENIED);
            finish();
        }
    }

    // An empty result means the request was cancelled, which counts as refused.
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }
}
