/*
 * Drives curtain learning end to end: a Motor is registered at a fresh MAC, a room is stored for
 * it, its row is tapped in the room list, a shape is picked, and StudyActivity then sends the
 * learning commands to the motor over Bluetooth. The helpers share the motor field, which study
 * sets and motorState reads, so study must run first in each test. Each test ends at the screen's
 * hint window: success leads on to CtrDeviceActivity, and a lost link leads back to
 * RoomListActivity.
 */
package com.smart.rolleronlyble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.activity.CtrDeviceActivity;
import com.smart.rolleronlyble.activity.RoomListActivity;
import com.smart.rolleronlyble.activity.SelectCurtainStateActivity;
import com.smart.rolleronlyble.activity.StudyActivity;
import com.smart.rolleronlyble.data.DeviceStateInfoHelper;
import com.smart.rolleronlyble.data.RoomInfoCache;

import org.junit.Test;

import java.time.Duration;

import standin.Motor;

/** Job 8: learning the curtain, from SelectCurtainStateActivity through StudyActivity to the control screen. */
public class StudyTest extends AppTest {
    private Motor motor;

    /** A room with a motor that has not learned: tapped in the list, the shape (llOne/llDouble) chosen. */
    private StudyActivity study(String mac, int shapeId) {
        // The motor is registered before the list opens, because BluetoothClient.connect fails at
        // once when no powered motor is found at the MAC.
        motor = Motor.add(mac, "roller");
        storeRoom("Hall", RoomInfoCache.ROOM_TYPE_ONE, mac, "");
        RoomListActivity list = launch(RoomListActivity.class);
        ((RecyclerView) list.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Row 0 is the only stored room. Its next screen starts some time after the click, so the
        // test waits for a queued intent before following it.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        SelectCurtainStateActivity select = (SelectCurtainStateActivity) follow(list);
        select.findViewById(shapeId).performClick();
        select.findViewById(R.id.btnNext).performClick();
        // Next both finishes the shape screen and starts StudyActivity, whose intent follow then
        // opens.
        assertTrue(select.isFinishing());
        return (StudyActivity) follow(select);
    }

    /** Confirms the success hint; the state query that follows closes the screen. */
    private void confirmSuccess(StudyActivity study) {
        waitFor(() -> study.areaAddWindowHint.isShowing());
        assertEquals(study.getString(R.string.xuexi_chenggon), study.areaAddWindowHint.titleTv.getText().toString());
        study.areaAddWindowHint.confirmBtn.performClick();
        waitFor(study::isFinishing);
    }

    private int motorState() {
        // Reads the state the app cached for this MAC from its own query, not the motor's internal
        // state, so the value shows what the app actually received.
        return DeviceStateInfoHelper.Companion.getInstance().getRollerStateByMac(motor.mac).getINowState();
    }

    @Test
    public void autoLearningShowsProgressThenSuccessAndOpensTheControlScreen() {
        StudyActivity study = study("AA:BB:CC:00:08:11", R.id.llOne);
        // A single curtain starts on xuexi_dakai; the double curtain in the next test starts on
        // xuexi_guanbi.
        assertEquals(study.getString(R.string.xuexi_dakai), ((TextView) study.findViewById(R.id.tvCurtainState)).getText());
        study.findViewById(R.id.btnNext).performClick(); // left, auto: 0x12
        waitFor(() -> study.findViewById(R.id.llWaitStudy).getVisibility() == View.VISIBLE); // progress
        // Next stays disabled while the progress view shows.
        assertFalse(study.findViewById(R.id.btnNext).isEnabled());
        // idleFor runs the main looper messages that fall due within the next 300 ms, which here
        // lets learning finish and its reply arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the motor learns its travel
        confirmSuccess(study);
        assertEquals(CtrDeviceActivity.class.getName(), shadowOf(study).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0x12, motorState()); // learned closing: the state query read its closed limit
    }

    @Test
    public void manualLearningFromTheRightOfADoubleCurtainEndsWithTheStopButton() {
        StudyActivity study = study("AA:BB:CC:00:08:12", R.id.llDouble);
        assertEquals(study.getString(R.string.xuexi_guanbi), ((TextView) study.findViewById(R.id.tvCurtainState)).getText());
        study.findViewById(R.id.rbRight).performClick();
        study.findViewById(R.id.rbManual).performClick();
        Button next = study.findViewById(R.id.btnNext);
        next.performClick(); // right, manual, no 0x10: 0x05
        String stop = study.getString(R.string.tinzhi_xuexi);
        // The button becomes the stop control only after the motor answers the start command, so
        // the test waits for its text to change.
        waitFor(() -> stop.contentEquals(next.getText()));
        assertTrue(next.isEnabled());
        // The direction can no longer be changed once manual learning is running.
        assertFalse(study.findViewById(R.id.rbLeft).isEnabled());
        next.performClick(); // 0x0A
        confirmSuccess(study);
        assertEquals(0x11, motorState()); // learned opening
    }

    @Test
    public void aDroppedLinkWhileLearningLeadsBackToTheRoomList() {
        StudyActivity study = study("AA:BB:CC:00:08:13", R.id.llOne);
        study.findViewById(R.id.btnNext).performClick();
        waitFor(() -> study.findViewById(R.id.llWaitStudy).getVisibility() == View.VISIBLE);
        // Cutting the motor's power while the progress view shows drops the link mid-learning, and
        // the screen reports this in its hint.
        motor.setPower(false);
        waitFor(() -> study.areaAddWindowHint.isShowing());
        assertEquals(study.getString(R.string.lanya_lianjie_duankai), study.areaAddWindowHint.titleTv.getText().toString());
        study.areaAddWindowHint.confirmBtn.performClick();
        Intent back = shadowOf(study).getNextStartedActivity();
        assertEquals(RoomListActivity.class.getName(), back.getComponent().getClassName());
        // Comparing the whole flags value shows FLAG_ACTIVITY_CLEAR_TOP is the only flag set, so
        // any activities above an existing room list are cleared when it is brought back.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
    }
}
