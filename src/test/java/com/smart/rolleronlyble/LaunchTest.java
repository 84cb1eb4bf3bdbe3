/*
 * Drives FirstActivity under Robolectric through the first-run path: the policy dialog and its
 * privacy link, the IS_FIRST_POLICY flag in the SmartRoller preferences, the hand-off to
 * PermissionsActivity for a result, and the start of RoomListActivity. The tests that need the
 * permission screen shrink the package's requested permissions to Bluetooth only, so location is
 * absent when the app checks. The grant test puts the manifest list back before the result
 * arrives. The dialog is read through waitForDialog because it is not yet showing when launch
 * returns.
 */
package com.smart.rolleronlyble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.activity.RoomListActivity;
import com.smart.rolleronlyble.activity.ServicePolicyInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the first-run privacy dialog, the permission check and the way on to the room list. */
public class LaunchTest extends AppTest {

    /**
     * Returns the newest dialog once it differs from before and is showing. Passing null accepts
     * the first dialog shown; passing one already on screen waits for the next.
     */
    private Dialog waitForDialog(Dialog before) {
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void acceptingThePolicyStoresItAndAsksForMissingPermissions() {
        // the permissions of the manifest count as granted here: take location away
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info is changed in place, so only Bluetooth stays
        // requested for the rest of this test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .requestedPermissions = new String[] {"android.permission.BLUETOOTH"};
        FirstActivity first = launch(FirstActivity.class);
        Dialog dialog = waitForDialog(null);
        // The title's text must match the first-reading string resource.
        assertEquals(first.getString(R.string.shouci_yuedu),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());

        // The privacy link starts the policy screen but leaves the dialog up, so its confirm
        // button can still be pressed below.
        dialog.findViewById(R.id.tvPrivacy).performClick();
        assertEquals(ServicePolicyInfoActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        dialog.findViewById(R.id.confirm_btn).performClick();
        // idle runs the work posted by confirm before the preference and the for-result start are
        // read.
        idle();
        // 0 is only the default passed to getInt, so reading 1 proves confirm wrote the flag.
        assertEquals(1, first.getSharedPreferences("SmartRoller", Context.MODE_PRIVATE).getInt("IS_FIRST_POLICY", 0));
        Intent request = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), request.getComponent().getClassName());

        // the permission screen refuses: toast and finish
        shadowOf(first).receiveResult(request, 1, null);
        // A result that is not 0 ends with the missing-permission toast and the activity
        // finishing.
        assertEquals(first.getString(R.string.queshao_quanxian), lastToast());
        assertTrue(first.isFinishing());
    }

    @Test
    public void grantingThePermissionsOpensTheRoomListOnce() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Kept so the full manifest list can be restored once the user has granted on the
        // permission screen.
        String[] manifest = info.requestedPermissions;
        info.requestedPermissions = new String[] {"android.permission.BLUETOOTH"};
        // A controller, not launch, is used so the activity can be moved through pause, stop,
        // restart and resume like a real return from another screen.
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class).setup();
        FirstActivity first = controller.get();
        waitForDialog(null).findViewById(R.id.confirm_btn).performClick();
        idle();
        Intent request = shadowOf(first).getNextStartedActivityForResult().intent;
        // Clearing the recorded starts lets the null check below prove that exactly one start
        // follows the return.
        shadowOf(first).clearNextStartedActivities();

        // the user grants them on the permission screen and comes back
        controller.pause().stop();
        // Restoring the list before the result arrives makes the permissions read as granted on
        // the way back.
        info.requestedPermissions = manifest;
        shadowOf(first).receiveResult(request, 0, null);
        controller.restart().resume();
        idle();
        assertEquals(RoomListActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // No second start: the result and the resume together still open the room list once.
        assertNull(shadowOf(first).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void refusingTwiceGoesOnWithoutStoring() {
        FirstActivity first = launch(FirstActivity.class);
        Dialog dialog = waitForDialog(null);
        // The first cancel brings up a second dialog instead of moving on.
        dialog.findViewById(R.id.cancel_btn).performClick();
        idle();
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != dialog && second.isShowing());
        second.findViewById(R.id.cancel_btn).performClick();
        idle();
        assertEquals(RoomListActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // Two refusals still reach the room list, yet the flag keeps its default 0.
        assertEquals(0, first.getSharedPreferences("SmartRoller", Context.MODE_PRIVATE).getInt("IS_FIRST_POLICY", 0));
    }
}
