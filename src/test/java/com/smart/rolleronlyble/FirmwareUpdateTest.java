/*
 * Checks that a newer firmware on the FTP server is offered for a connected motor and sent to it.
 * The test opens a room, waits for the update icon, taps it and confirms, waits up to 15 s for the
 * success title, then checks that the motor now holds version 0x01000002 and that some progress
 * dialog showed 100%.
 */
package com.smart.rolleronlyble;

import static com.smart.rolleronlyble.ControlTest.confirm;
import static com.smart.rolleronlyble.ControlTest.openRoom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.activity.CtrDeviceActivity;
import com.smart.rolleronlyble.data.RoomInfoCache;
import com.smart.rolleronlyble.view.AreaAddWindowUpdateProgress;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Motor;

/** Job 12: a newer firmware on the FTP server is offered for a connected motor and sent to it. */
public class FirmwareUpdateTest extends AppTest {

    @Test
    public void newerFirmwareIsOfferedAndSentToTheMotor() {
        Motor m = Motor.add("AA:BB:CC:00:0C:01", "Roller");
        CtrDeviceActivity ctr = openRoom(this, m, RoomInfoCache.ROOM_TYPE_ONE, "");
        View update = ctr.findViewById(R.id.imgRollerUpdate);
        waitFor(() -> update.getVisibility() == View.VISIBLE);   // FTP has 01000002.bin, the motor 01000001

        update.performClick();
        // The dialog opened by the tap is kept: the test waits for this same dialog to show again
        // with the success title.
        Dialog hint = ShadowDialog.getLatestDialog();
        confirm(ctr.getString(R.string.youxin_gujian));
        String done = ctr.getString(R.string.shengji_chenggon_shebei_chonqi);
        // A longer limit than the default 5 s, since the image is downloaded and sent to the motor
        // before the success title appears.
        waitFor(() -> hint.isShowing() && ((TextView) hint.findViewById(R.id.dialog_title)).getText().toString().equals(done),
                15000);

        // The motor's version now equals the first four bytes of FIRMWARE.
        assertEquals(0x01000002, m.version);
        boolean progressShown = false;
        // Any shown dialog counts; |= keeps the result true once one progress dialog reads 100%.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progressShown |= d instanceof AreaAddWindowUpdateProgress
                    && ((AreaAddWindowUpdateProgress) d).tvProgress.getText().toString().equals("100%");
        }
        assertTrue(progressShown);
    }
}
