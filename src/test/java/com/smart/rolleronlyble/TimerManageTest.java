/*
 * Exercises the timer screen against a Motor that already holds timers: timers teaches the motor,
 * loads its slots, and then opens the room, the control screen and the timer page. Each action on
 * the page sends a request to the motor and shows a loading dialog until the answer arrives, so
 * answered must follow every request before rows are read. held asks the motor directly for its
 * six slots, so the assertions check what reached the device and not only what the list shows.
 */
package com.smart.rolleronlyble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.activity.RoomListActivity;
import com.smart.rolleronlyble.activity.TimerManageActivity;
import com.smart.rolleronlyble.data.CreateCmdType;
import com.smart.rolleronlyble.data.RoomInfoCache;
import com.smart.rolleronlyble.view.widget.SetTimerInfoWindow;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.Motor;

/** Job 10: the motor's timers in TimerManageActivity, opened from the control screen. */
public class TimerManageTest extends AppTest {
    private Motor motor;

    /** A learned motor holding the given timers (id + 3 slot bytes), its room opened, then its timer screen. */
    private TimerManageActivity timers(String mac, String... timers) {
        motor = Motor.add(mac, "roller");
        // The motor is taught first, as in StudyTest's auto learning, and the 300 ms idle lets it
        // finish. The replies are not needed here, so the callbacks do nothing.
        motor.receive(CreateCmdType.Companion.getCMDExecuteStudy(6, 1, 1, motor.id, "10"), r -> { });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        for (String t : timers) {
            // Each argument is an id byte followed by three slot bytes; for example, 018A1E82
            // stores slot 8A1E82 under id 1.
            motor.receive(FrameTest.frame(mac, "0402" + t, "10"), r -> { });
        }
        storeRoom("Hall", RoomInfoCache.ROOM_TYPE_UNKNOW, mac, "");
        RoomListActivity list = launch(RoomListActivity.class);
        ((RecyclerView) list.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Activity ctr = follow(list);
        ctr.findViewById(R.id.llTimer).performClick();
        TimerManageActivity page = (TimerManageActivity) follow(ctr);
        // Opening the page asks the motor for its timers, and waiting here makes every test start
        // from the loaded list.
        answered(page);
        return page;
    }

    private static void answered(TimerManageActivity page) {
        waitFor(() -> !page.getLoadingDialog().isShowing());
    }

    /** The six slots the motor holds. */
    private String held() {
        String[] reply = new String[1];
        // reply[0] is read as soon as receive returns, so this relies on the motor calling back
        // before it returns.
        motor.receive(CreateCmdType.Companion.getCMDTimerInfoByCMD(1, null, motor.id, "10"), r -> reply[0] = r);
        // The 36 hex characters are six slots of three bytes each, taken after the first 18
        // characters of the reply.
        return reply[0].substring(18, 54);
    }

    private static View row(TimerManageActivity page, int position) {
        return ((RecyclerView) page.findViewById(R.id.slideTimerView)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Time and week text of each listed row. */
    private static String rows(TimerManageActivity page) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ((RecyclerView) page.findViewById(R.id.slideTimerView)).getAdapter().getItemCount(); i++) {
            s.append(((TextView) row(page, i).findViewById(R.id.tvTimeInfo)).getText()).append(' ')
                    .append(((TextView) row(page, i).findViewById(R.id.tvWeekInfo)).getText()).append(';');
        }
        return s.toString();
    }

    private static SetTimerInfoWindow window() {
        return (SetTimerInfoWindow) ShadowDialog.getLatestDialog();
    }

    @Test
    public void timersAreAskedForOnOpenAndAddedThroughTheWindowSortedByTime() {
        // 1: close 10:30 on Monday; 3: open 07:05 every day
        TimerManageActivity page = timers("AA:BB:CC:00:10:01", "018A1E82", "034705FF");
        // Rows sort by time, so id 3 at 07:05 comes before id 1 at 10:30.
        assertEquals("07:05 每天;10:30 周一;", rows(page));

        page.findViewById(R.id.imgAddTimer).performClick();
        SetTimerInfoWindow w = window();
        w.npHour.setValue(8);
        w.npMinute.setValue(0);
        // Every box is set explicitly, leaving only Saturday and Sunday checked whatever the
        // window preselects.
        for (int box : new int[] {R.id.cbMon, R.id.cbTue, R.id.cbWed, R.id.cbThu, R.id.cbFri, R.id.cbSat, R.id.cbSun}) {
            ((CheckBox) w.findViewById(box)).setChecked(box == R.id.cbSat || box == R.id.cbSun);
        }
        w.rgAction.check(R.id.rbHalf);
        w.findViewById(R.id.btnSave).performClick();
        answered(page);
        assertEquals("07:05 每天;08:00 周末;10:30 周一;", rows(page));
        // the lowest free id, 2: half open at 08:00, on, Saturday and Sunday
        assertEquals("8A1E82" + "C800C1" + "4705FF" + "000000000000000000", held());
    }

    @Test
    public void sixTimersLeaveNoRoomAndWithoutALinkNothingIsSent() {
        // Ids 1 to 6 fill every slot the motor has.
        TimerManageActivity page = timers("AA:BB:CC:00:10:02",
                "01410080", "02420080", "03430080", "04440080", "05450080", "06460080");
        View add = page.findViewById(R.id.imgAddTimer);
        assertEquals(View.GONE, add.getVisibility());
        // Tapping the hidden icon anyway shows the limit toast and opens no window.
        add.performClick();
        assertEquals(page.getString(R.string.dadao_zuida), lastToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SetTimerInfoWindow);

        motor.setPower(false);
        // idle lets the disconnect reach the page, which then shows the hint.
        idle();
        assertEquals(page.getString(R.string.lanya_lianjie_duankai), page.areaAddWindowHint.titleTv.getText().toString());
        row(page, 0).findViewById(R.id.imgSwitch).performClick();
        assertEquals(page.getString(R.string.shebei_doubuzai), lastToast());
        // No loading dialog appears, which shows that no request went out.
        assertFalse(page.getLoadingDialog().isShowing());
    }

    @Test
    public void switchEditAndDeleteReachTheirOwnSlotWhenIdsHaveAGap() {
        // 1: 08:00, 3: 09:00, 4: 06:00, all on
        TimerManageActivity page = timers("AA:BB:CC:00:10:03", "01480080", "03490080", "04460080");
        // These timers carry no days, so each row's week text is empty and only the space before
        // the semicolon remains.
        assertEquals("06:00 ;08:00 ;09:00 ;", rows(page));

        // Rows sort by time, so positions 0, 1 and 2 hold ids 4, 1 and 3; each action must reach
        // the row's own id, not the id matching its position.
        row(page, 0).findViewById(R.id.imgSwitch).performClick(); // 06:00 off
        answered(page);
        row(page, 1).findViewById(R.id.tvEdit).performClick(); // 08:00 -> 08:15
        SetTimerInfoWindow w = window();
        assertEquals(8, w.npHour.getValue());
        w.npMinute.setValue(15);
        w.findViewById(R.id.btnSave).performClick();
        answered(page);
        // The row view is kept from before the delete so it can be tapped once its timer is gone.
        View removed = row(page, 2);
        removed.findViewById(R.id.tvDelete).performClick(); // 09:00
        assertEquals(page.getString(R.string.queding_shanchu_dingshi), page.areaAddWindowHint.titleTv.getText().toString());
        page.areaAddWindowHint.confirmBtn.performClick();
        answered(page);
        // a late tap on the removed row's switch does nothing
        removed.findViewById(R.id.imgSwitch).performClick();
        assertFalse(page.getLoadingDialog().isShowing());

        // Slot 1 holds the edited time. Slot 2 was never used and slot 3 is empty after the
        // delete. Slot 4 went from 460080 to 460000 after the switch, and slots 5 and 6 stay
        // empty.
        assertEquals("480F80" + "000000" + "000000" + "460000" + "000000000000", held());
        assertEquals("06:00 ;08:15 ;", rows(page));
    }
}
