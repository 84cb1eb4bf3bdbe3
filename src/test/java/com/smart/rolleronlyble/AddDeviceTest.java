/*
 * Each test stores a room named "Hall", opens it from RoomListActivity and steps AddDeviceActivity
 * to its scan page with scanPage. It then feeds adverts from Motor objects, taps rows and buttons,
 * and checks both the screen and the room read back through RoomInfoDao. The list field is shared
 * state: scanPage sets it, and the first test reads the next started activity through it.
 */
package com.smart.rolleronlyble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.activity.AddDeviceActivity;
import com.smart.rolleronlyble.activity.RoomListActivity;
import com.smart.rolleronlyble.activity.SelectCurtainStateActivity;
import com.smart.rolleronlyble.dao.RoomInfoDao;
import com.smart.rolleronlyble.data.RoomInfoCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import standin.Motor;

/** Job 6: adding a motor to a room in AddDeviceActivity. */
public class AddDeviceTest extends AppTest {
    /**
     * scanPage sets this field, and the first test reads the next started activity through it.
     */
    private RoomListActivity list;

    /** Stores an empty room, taps it in the room list, and steps to the scan page (choosing typeId unless 0). */
    private AddDeviceActivity scanPage(int typeId) {
        // The DAO is opened and closed around the insert, so the activity reads the room from
        // storage.
        RoomInfoDao dao = new RoomInfoDao(RuntimeEnvironment.getApplication());
        dao.insertSingleData(new RoomInfoCache("Hall"));
        dao.closeDb();
        list = launch(RoomListActivity.class);
        // The room just stored is expected at position 0.
        row(list, R.id.recyclerView, 0).performClick();
        AddDeviceActivity add = (AddDeviceActivity) follow(list);
        // The first Next leads to the type page. The optional type tap and the second Next reach
        // the scan page, which the first test checks is page 2.
        add.findViewById(R.id.btnNext).performClick();
        idle();
        if (typeId != 0) {
            add.findViewById(typeId).performClick();
        }
        add.findViewById(R.id.btnNext).performClick();
        idle();
        return add;
    }

    private static View row(Activity a, int listId, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound yet, which
        // makes this throw. That is why callers idle before reading new rows.
        return ((RecyclerView) a.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Dialog waitForHint(String title) {
        // The title is read from the dialog's own decor view, because dialog_title lives in the
        // dialog's layout, not the activity's.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_title)));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A fresh DAO on each call means every read sees what the activity has written so far.
     */
    private static RoomInfoCache storedRoom() {
        RoomInfoDao dao = new RoomInfoDao(RuntimeEnvironment.getApplication());
        RoomInfoCache room = dao.queryRoomInfoByName("Hall");
        dao.closeDb();
        return room;
    }

    @Test
    public void addingAMotorStoresItInTheRoomAndOffersItsNextPage() {
        Motor motor = Motor.add("AA:BB:CC:00:06:01", "roller");
        AddDeviceActivity add = scanPage(R.id.llOne);
        assertEquals(2, ((ViewPager) add.findViewById(R.id.viewPager)).getCurrentItem());
        // Choosing llOne gives the plain title. With no type chosen, the third test sees
        // tianjia_shebei_zhu instead.
        assertEquals(add.getString(R.string.tianjia_shebei), text(add.getWindow().getDecorView(), R.id.tvAddDevTitle));
        advertise(motor, "roller");
        // Tapping the scanned row copies it into selectOneRecyclerView, where tv_msg shows the
        // name from the advert.
        row(add, R.id.scanDevRecyclerView, 0).performClick();
        idle();
        assertEquals("roller", text(row(add, R.id.selectOneRecyclerView, 0), R.id.tv_msg));

        add.findViewById(R.id.btnNext).performClick();
        Dialog hint = waitForHint(add.getString(R.string.tianjia_chenggong_xiage_yemian));
        // ROOM_TYPE_ONE follows from choosing llOne. The third test, which chooses no type, stores
        // ROOM_TYPE_DOUBLE.
        assertEquals(RoomInfoCache.ROOM_TYPE_ONE, storedRoom().getStrRoomType());
        assertEquals(motor.mac, storedRoom().getStrRoomBLEDevMac1());
        // the motor answered the state query: not learned yet, so the next page is the learning one
        hint.findViewById(R.id.confirm_btn).performClick();
        idle();
        assertTrue(add.isFinishing());
        assertEquals(SelectCurtainStateActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scanListsMarkedAdvertsOnceAndTheSlideMenuRemovesThePick() {
        Motor motor = Motor.add("AA:BB:CC:00:06:02", "roller");
        Motor other = Motor.add("AA:BB:CC:00:06:03", "other");
        AddDeviceActivity add = scanPage(0);
        View next = add.findViewById(R.id.btnNext);
        // an advert whose bytes 5..7 are not AAAAAA is not listed; a repeated one is listed once
        byte[] record = other.scanRecord();
        // Changing byte 6 breaks the marker in bytes 5 to 7.
        record[6] = 0x55;
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(other.mac);
        shadowOf(device).setName("other");
        // The altered record is fed straight to the application's scan callback with an RSSI of
        // -40.
        DemoApplication.getInstance().leScanCallback.onLeScan(device, -40, record);
        advertise(motor, "roller");
        // The same motor advertises twice.
        advertise(motor, "roller");
        // The single row shows both that the unmarked advert was dropped and that the repeated one
        // was not added again.
        assertEquals(1, ((RecyclerView) add.findViewById(R.id.scanDevRecyclerView)).getAdapter().getItemCount());
        // Next stays disabled until a device is picked.
        assertFalse(next.isEnabled());
        row(add, R.id.scanDevRecyclerView, 0).performClick();
        idle();
        assertTrue(next.isEnabled());

        // sliding the picked row left shows its delete; tapping it empties the pick and disables connect
        RecyclerView picks = add.findViewById(R.id.selectOneRecyclerView);
        View picked = row(add, R.id.selectOneRecyclerView, 0);
        // The menu width is read from the laid-out row. If it were 0 the slide could not start,
        // which the later assertTrue rules out.
        int menu = picked.findViewById(R.id.llRightMenu).getWidth();
        // 10 px inside the right edge at mid-height, so findChildViewUnder hits the picked row.
        float x = picked.getRight() - 10, y = picked.getTop() + picked.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Trace: the down event is at x. The first move goes 30 px sideways with no vertical
        // movement, meant to pass the slop, and mDownX becomes x - 30. The second move goes one
        // menu width further left, so scrollX = 0 + menu, within the clamp. On release, menu >
        // menu / 2, so the row snaps open at menu.
        for (float[] e : new float[][] {{MotionEvent.ACTION_DOWN, x}, {MotionEvent.ACTION_MOVE, x - 30},
                {MotionEvent.ACTION_MOVE, x - 30 - menu}, {MotionEvent.ACTION_UP, x - 30 - menu}}) {
            // Every event shares one down time and event time, with meta state 0, and goes through
            // dispatchTouchEvent so the interception path runs.
            picks.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], e[1], y, 0));
        }
        assertTrue(menu > 0);
        // The snap from menu to menu has zero distance, so scrollX is already final.
        assertEquals(menu, picked.getScrollX());
        // The delete view sits inside the shown menu and receives its own click.
        picked.findViewById(R.id.tv_delete).performClick();
        idle();
        // Row 0 remains, but with an empty name.
        assertEquals("", text(row(add, R.id.selectOneRecyclerView, 0), R.id.tv_msg));
        assertFalse(next.isEnabled());
    }

    @Test
    public void aFailedConnectGivesTheButtonBackAndARetryStoresADoubleRoom() {
        Motor motor = Motor.add("AA:BB:CC:00:06:04", "roller");
        AddDeviceActivity add = scanPage(0);
        // no type chosen: double, with its hint
        assertEquals(add.getString(R.string.tianjia_shebei_zhu), text(add.getWindow().getDecorView(), R.id.tvAddDevTitle));
        assertEquals(View.VISIBLE, add.findViewById(R.id.tvAddZhuHint).getVisibility());
        advertise(motor, "roller");
        row(add, R.id.scanDevRecyclerView, 0).performClick();
        // Powering off the motor makes the connect fail, and cancel is pressed on the retry hint.
        motor.setPower(false);
        add.findViewById(R.id.btnNext).performClick();
        waitForHint(add.getString(R.string.lianjie_shibai_chonshi)).findViewById(R.id.cancel_btn).performClick();
        TextView next = add.findViewById(R.id.btnNext);
        // After the failure the button is enabled again with its connect text, the waiting view is
        // hidden, and no MAC is stored.
        assertTrue(next.isEnabled());
        assertEquals(add.getString(R.string.queding_lianjie), next.getText().toString());
        assertEquals(View.GONE, add.findViewById(R.id.llWaitStudy).getVisibility());
        assertEquals("", storedRoom().getStrRoomBLEDevMac1());

        // The earlier pick is reused; pressing the button again connects without a new scan.
        motor.setPower(true);
        next.performClick();
        waitForHint(add.getString(R.string.tianjia_chenggong_xiage_yemian));
        assertEquals(RoomInfoCache.ROOM_TYPE_DOUBLE, storedRoom().getStrRoomType());
        assertEquals(motor.mac, storedRoom().getStrRoomBLEDevMac1());
    }
}
