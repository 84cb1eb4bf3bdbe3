/*
 * Tests the control screen, CtrDeviceActivity, and supplies static helpers that other tests
 * import. openRoom stores a room for a motor, makes the motor learned and closed, opens
 * RoomListActivity and follows the tap into CtrDeviceActivity; click, pic, text and confirm drive
 * and read views and dialogs, and idleFor moves the looper's fake clock. The tests cover all open
 * over BLE, half open refused during a run plus the minute-long state re-read, falling back to the
 * companion when BLE is down and refusing when both are away, and the confirmed re-learn and
 * factory reset, with the reset sent three times.
 */
package com.smart.rolleronlyble;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.activity.ConfigNetWorkActivity;
import com.smart.rolleronlyble.activity.CtrDeviceActivity;
import com.smart.rolleronlyble.activity.RoomListActivity;
import com.smart.rolleronlyble.activity.SelectCurtainStateActivity;
import com.smart.rolleronlyble.data.CreateCmdType;
import com.smart.rolleronlyble.data.RoomInfoCache;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Cloud;
import standin.Motor;

/** Job 9: all open / half open / all close in CtrDeviceActivity, over BLE or the Wi-Fi companion. */
public class ControlTest extends AppTest {

    /** Stores a room for the motor (learned, closed), taps it in the room list and opens what the app opens. */
    static CtrDeviceActivity openRoom(AppTest t, Motor m, String type, String iotId) {
        storeRoom("Room", type, m.mac, iotId);
        // The study command goes straight to the motor, not through the app, so the room opens
        // already learned; its reply callback is discarded.
        m.receive(CreateCmdType.Companion.getCMDExecuteStudy(6, 1, 0x11, m.mac, "10"), r -> { });
        idleFor(300);
        RoomListActivity list = t.launch(RoomListActivity.class);
        tapRoom(list);
        return (CtrDeviceActivity) t.follow(list);
    }

    static void tapRoom(RoomListActivity list) {
        clickFirstRow(list.findViewById(R.id.recyclerView));
        // The activity start may come after worker threads finish, so this waits for it; peek
        // leaves the intent for follow to take.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
    }

    static void clickFirstRow(RecyclerView rv) {
        // Measured and laid out at 480×800 so the RecyclerView creates its row views; without it
        // getChildAt(0) would be null.
        rv.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        rv.layout(0, 0, 480, 800);
        rv.getChildAt(0).findViewById(R.id.llParent).performClick();
    }

    /** Another remote moves the curtain, behind the app's back. */
    static void moveByRemote(Motor m, int action) {
        // Command type 2 sent straight to the motor, so the app is not told; it learns of the move
        // only when it reads the state again.
        m.receive(CreateCmdType.Companion.getCMDExecuteAction(2, action, m.mac, "10"), r -> { });
        idleFor(300);
    }

    static void idleFor(long ms) {
        // Moves the looper's fake clock forward and runs the messages due within it; no real time
        // passes, unlike waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static int pic(Activity a, int id) {
        // getCreatedFromResId gives the drawable resource the ImageView shows, so tests compare it
        // with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitForRun(Activity a) {
        // tvRollerState becomes visible once a run is under way.
        waitFor(() -> a.findViewById(R.id.tvRollerState).getVisibility() == View.VISIBLE);
    }

    static void confirm(String title) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The title is checked first, so the wrong dialog is never confirmed.
        assertEquals(title, ((TextView) d.findViewById(R.id.dialog_title)).getText().toString());
        d.findViewById(R.id.confirm_btn).performClick();
        idle();
    }

    @Test
    public void allOpenOverBleRunsThePictureToOpen() {
        Motor m = Motor.add("AA:BB:CC:00:09:01", "Roller");
        CtrDeviceActivity ctr = openRoom(this, m, RoomInfoCache.ROOM_TYPE_ONE, "");
        // openRoom leaves the motor closed, shown for ROOM_TYPE_ONE as img_one_state_20, with the
        // battery at 70%.
        assertEquals(R.drawable.img_one_state_20, pic(ctr, R.id.imgRollerState));
        assertEquals(ctr.getString(R.string.dianliang3) + ":70%", text(ctr, R.id.tvVol));
        assertEquals(R.drawable.img_vol_70, pic(ctr, R.id.imgVol));

        click(ctr, R.id.llAllOpen);
        waitForRun(ctr);
        assertEquals(ctr.getString(R.string.zhengzai_quankai), text(ctr, R.id.tvRollerState));
        assertEquals(R.drawable.img_one_state_19, pic(ctr, R.id.imgRollerState));
        // 300 ms of looper time lets the run end: the picture moves from 19 during the run to 1
        // when open.
        idleFor(300);
        assertEquals(R.drawable.img_one_state_1, pic(ctr, R.id.imgRollerState));
        assertEquals(ctr.getString(R.string.yijing_quankai), text(ctr, R.id.tvRollerState));
        assertEquals(R.drawable.img_ctr_all_open_true, pic(ctr, R.id.imgAllOpen));
    }

    @Test
    public void halfOpenWaitsForARunAndTheStateIsReadAgainEveryMinute() {
        Motor m = Motor.add("AA:BB:CC:00:09:02", "Roller");
        CtrDeviceActivity ctr = openRoom(this, m, RoomInfoCache.ROOM_TYPE_DOUBLE, "");
        click(ctr, R.id.llAllOpen);
        waitForRun(ctr);
        // Tapped while the all-open run is going: refused with a toast, and accepted only after
        // the run ends.
        click(ctr, R.id.llBanOpen);
        assertTrue(ShadowToast.showedToast(ctr.getString(R.string.zhengzai_quankai2)));
        idleFor(300);
        click(ctr, R.id.llBanOpen);
        waitForRun(ctr);
        idleFor(300);
        assertEquals(R.drawable.img_double_state_10, pic(ctr, R.id.imgRollerState));
        assertEquals(ctr.getString(R.string.yijing_bankai), text(ctr, R.id.tvRollerState));

        // The remote's action 2 leaves the picture as it was; only after 60 s of looper time does
        // the periodic read show the closed picture.
        moveByRemote(m, 2);
        assertEquals(R.drawable.img_double_state_10, pic(ctr, R.id.imgRollerState));
        idleFor(60_000);
        waitFor(() -> pic(ctr, R.id.imgRollerState) == R.drawable.img_double_state_20);
        assertEquals(R.drawable.img_ctr_all_close_true, pic(ctr, R.id.imgAllClose));
    }

    @Test
    public void withBleDownStateAndControlGoOverTheCompanionWhileItIsOnline() {
        Motor m = Motor.add("AA:BB:CC:00:09:03", "Roller");
        String iotId = Cloud.bind("AA:BB:CC:00:19:03", "home", "secret");
        CtrDeviceActivity ctr = openRoom(this, m, RoomInfoCache.ROOM_TYPE_ONE, iotId);
        click(ctr, R.id.tvHint); // signs in and asks the cloud
        waitFor(() -> pic(ctr, R.id.imgBindInfo) == R.drawable.img_bind_online);
        click(ctr, R.id.tvBindState); // online: nothing to set up
        // The companion is online, so tvBindState starts nothing.
        assertNull(shadowOf(ctr).getNextStartedActivity());
        Cloud.setOnline(iotId, false);
        // setOnline updates the bind label at once, with no idle needed.
        assertEquals(ctr.getString(R.string.chonxin_peiwang), text(ctr, R.id.tvBindState));
        m.restart(); // the BLE link drops, the motor stays on
        idle();
        assertEquals(R.drawable.img_ble_offline, pic(ctr, R.id.imgBLEState));
        // Kept to prove that the refused taps below open no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(ctr, R.id.llAllOpen);
        click(ctr, R.id.llReStudy);
        assertTrue(ShadowToast.showedToast(ctr.getString(R.string.shebei_doubuzai)));
        assertSame(before, ShadowDialog.getLatestDialog());
        click(ctr, R.id.tvBindState); // signed in, offline: straight to the set-up screen
        assertEquals(ConfigNetWorkActivity.class.getName(),
                shadowOf(ctr).getNextStartedActivity().getComponent().getClassName());

        // moved meanwhile; the companion comes online and the state is read over Wi-Fi
        moveByRemote(m, 1);
        // With BLE still down, the state is read over the companion and the picture shows the
        // remote's move.
        Cloud.setOnline(iotId, true);
        waitFor(() -> pic(ctr, R.id.imgRollerState) == R.drawable.img_one_state_1);
        click(ctr, R.id.llAllClose);
        waitForRun(ctr);
        idleFor(300);
        assertEquals(R.drawable.img_one_state_20, pic(ctr, R.id.imgRollerState));
        assertEquals(R.drawable.img_ctr_all_close_true, pic(ctr, R.id.imgAllClose));
        // The close went over Wi-Fi; the BLE link was never restored.
        assertFalse(DemoApplication.getInstance().isBLEConnectState(m.mac));

        // both away again: the next command is refused, not sent on the last channel
        Cloud.setOnline(iotId, false);
        // Reset so showedToast sees only toasts from the tap below.
        ShadowToast.reset();
        click(ctr, R.id.llAllOpen);
        assertTrue(ShadowToast.showedToast(ctr.getString(R.string.shebei_doubuzai)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no 发送中… : nothing sent
    }

    @Test
    public void reLearnAndFactoryResetAskFirstAndResetIsSentThreeTimesBeforeClosing() {
        Motor m = Motor.add("AA:BB:CC:00:09:04", "Roller");
        CtrDeviceActivity ctr = openRoom(this, m, RoomInfoCache.ROOM_TYPE_ONE, "");
        click(ctr, R.id.llReStudy);
        confirm(ctr.getString(R.string.queding_chongxin_xuexi));
        Intent next = shadowOf(ctr).getNextStartedActivity();
        assertEquals(SelectCurtainStateActivity.class.getName(), next.getComponent().getClassName());
        // The extra tells SelectCurtainStateActivity it was opened from the control screen.
        assertTrue(next.getBooleanExtra("isFromCtrActivity", false));

        click(ctr, R.id.llRenew);
        confirm(ctr.getString(R.string.queding_huifu_chuchang));
        // Up to 6 s, since the reset is sent three times before the screen closes.
        waitFor(ctr::isFinishing, 6000);
        // The factory reset is command type 160 with action 1; SendDataHelper must log it exactly
        // three times.
        String reset = CreateCmdType.Companion.getCMDExecuteAction(160, 1, m.mac, "10");
        assertEquals(3, ShadowLog.getLogsForTag("SendDataHelper").stream()
                .filter(l -> l.msg.endsWith("发送数据：" + reset)).count());
        assertFalse(DemoApplication.getInstance().isBLEConnectState(m.mac));
        // the motor forgot its travel: opening the room again asks to learn it
        tapRoom(RoomListActivity.Companion.getInstance());
        assertEquals(SelectCurtainStateActivity.class.getName(),
                shadowOf(ctr).getNextStartedActivity().getComponent().getClassName());
    }
}
