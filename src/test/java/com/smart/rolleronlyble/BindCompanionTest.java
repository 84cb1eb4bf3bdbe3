/*
 * Tests binding a Wi-Fi companion to a room. pickCompanion opens the picker, hands a named advert
 * with an empty scan record to every LeScanCallback and saves the first row; storedRoom reads back
 * the first stored room; paired looks for the motor's pair reply in DemoApplication's log. The
 * first test starts signed out and goes from CtrDeviceActivity to ConfigNetWorkActivity and back
 * through receiveResult, then checks the stored companion, the replies on both channels, that no
 * Wi-Fi timeout toast appears, and that a cloud unbind clears the room. The second checks the
 * input prompts and result code 2 when the cloud refuses the bind.
 */
package com.smart.rolleronlyble;

import static com.smart.rolleronlyble.ControlTest.click;
import static com.smart.rolleronlyble.ControlTest.clickFirstRow;
import static com.smart.rolleronlyble.ControlTest.openRoom;
import static com.smart.rolleronlyble.ControlTest.pic;
import static com.smart.rolleronlyble.ControlTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.activity.ConfigNetWorkActivity;
import com.smart.rolleronlyble.activity.CtrDeviceActivity;
import com.smart.rolleronlyble.activity.RoomListActivity;
import com.smart.rolleronlyble.dao.RoomInfoDao;
import com.smart.rolleronlyble.data.CreateCmdType;
import com.smart.rolleronlyble.data.RoomInfoCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;
import standin.Motor;

/** Job 11: binding a Wi-Fi companion to a room from CtrDeviceActivity through ConfigNetWorkActivity. */
public class BindCompanionTest extends AppTest {
    /**
     * The address advertised into the pick dialog; the tests expect it in tvBindDevMac and as the
     * room's stored bind MAC.
     */
    private static final String COMPANION = "AA:BB:CC:00:1B:99";

    /** Opens the pick dialog, lets the companion's advert reach the scan and picks its row. */
    private static void pickCompanion(ConfigNetWorkActivity config) {
        click(config, R.id.llSelectBindDev);
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(COMPANION);
        shadowOf(d).setName("Companion");
        BluetoothAdapter adapter = ((BluetoothManager) config.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
            cb.onLeScan(d, -50, new byte[0]);
        }
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With only the companion advertised, row 0 of the dialog's list is the companion;
        // clickFirstRow lays the list out before tapping.
        clickFirstRow(dialog.findViewById(R.id.recyclerView));
        // imgSave confirms the pick, and idle lets the choice reach the activity.
        dialog.findViewById(R.id.imgSave).performClick();
        idle();
    }

    private static RoomInfoCache storedRoom() {
        RoomInfoDao dao = new RoomInfoDao(RuntimeEnvironment.getApplication());
        // The tests store one room through openRoom, so row 0 is that room; with no rows, get(0)
        // throws.
        RoomInfoCache room = dao.queryAllRoomInfo().get(0);
        dao.closeDb();
        return room;
    }

    /** Whether the app got the motor's answer to the pair command (type 09) over BLE or WIFI. */
    private static boolean paired(Motor m, String way, String channel) {
        // Reply body: motor id, type 09, 01, 18 zero bytes, then the channel; for channel 31 that
        // is id + "0901" + 36 zeros + "31".
        String body = m.id + "0901" + "00".repeat(18) + channel;
        // The checksum is upper-cased because the log shows frames in upper-case hex, while
        // makeChecksum can return lower case, as FrameTest's "4d" shows.
        String frame = body + CreateCmdType.makeChecksum(body).toUpperCase() + "BB";
        return ShadowLog.getLogsForTag("DemoApplication").stream().anyMatch(l -> l.msg.endsWith(way + " 有效数据:AA" + frame));
    }

    @Test
    public void bindingStoresTheCompanionPairsTheMotorAndACloudUnbindClearsIt() {
        Motor m = Motor.add("AA:BB:CC:00:0B:01", "Roller");
        CtrDeviceActivity ctr = openRoom(this, m, RoomInfoCache.ROOM_TYPE_ONE, "");
        assertEquals(ctr.getString(R.string.zhanghao_wei_denglu_liji_denglu), text(ctr, R.id.tvHint));
        // Signed out, so tvBindState leads through sign-in to ConfigNetWorkActivity, which follow
        // then launches.
        click(ctr, R.id.tvBindState); // signed out: signs in first
        ConfigNetWorkActivity config = (ConfigNetWorkActivity) follow(ctr);
        config.etWifiName.setText("home");
        config.etWifiPassword.setText("secret");
        pickCompanion(config);
        click(config, R.id.btnNext);
        // ConfigNetWorkActivity finishes by itself once the cloud bind completes on other threads,
        // hence waitFor rather than idle.
        waitFor(config::isFinishing);
        // Robolectric does not return results by itself; receiveResult hands config's result code
        // and intent to ctr as the system would.
        shadowOf(ctr).receiveResult(config.getIntent(), shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
        idle();

        assertEquals(ctr.getString(R.string.yi_zaixian), text(ctr, R.id.tvBindState));
        assertEquals(R.drawable.img_bind_online, pic(ctr, R.id.imgBindInfo));
        String iotId = storedRoom().getStrRoomBindDevIotID();
        assertTrue(iotId.length() > 0);
        assertEquals(COMPANION, storedRoom().getStrRoomBindDevMAC());
        // Both answers must show up: one over WIFI on channel 31 and one over BLE on channel 11.
        waitFor(() -> paired(m, "WIFI", "31") && paired(m, "BLE", "11"));
        long end = System.currentTimeMillis() + 16_000; // the Wi-Fi resend timer runs on the wall clock
        // Waits until 16 s have passed, with a 20 s limit, and only then checks that no timeout
        // toast ever appeared for this iot id.
        waitFor(() -> System.currentTimeMillis() > end, 20_000);
        assertFalse(ShadowToast.showedToast(iotId + ":::wifi数据,发送超时！"));

        // The unbind comes from the cloud side; after idle the room shows unbound and its stored
        // iot id is the empty string.
        Cloud.unbind(iotId);
        idle();
        assertEquals(ctr.getString(R.string.liji_tianjia), text(ctr, R.id.tvBindState));
        assertEquals(R.drawable.img_bind_no, pic(ctr, R.id.imgBindInfo));
        assertEquals("", storedRoom().getStrRoomBindDevIotID());
    }

    @Test
    public void configNetWorkRefusesMissingInputAndAnswersTwoWhenTheCloudRefuses() {
        launch(RoomListActivity.class);
        ConfigNetWorkActivity config = launch(ConfigNetWorkActivity.class);
        // With both fields empty the Wi-Fi prompt comes first; once a name is set, the missing
        // companion is reported next.
        click(config, R.id.btnNext);
        assertEquals(config.getString(R.string.peiwang_qing_shuru_wifi), lastToast());
        config.etWifiName.setText("home");
        click(config, R.id.btnNext);
        assertEquals(config.getString(R.string.peiwang_qing_xuanze_banlv), lastToast());
        // opened again and saved with no row tapped: nothing is picked
        pickCompanion(config);
        // Reopened after a pick and saved without tapping a row: the label goes back to the pick
        // prompt.
        click(config, R.id.llSelectBindDev);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgSave).performClick();
        assertEquals(config.getString(R.string.peiwang_xuanze_banlv), config.tvBindDevMac.getText().toString());
        pickCompanion(config);
        assertEquals(COMPANION, config.tvBindDevMac.getText().toString());
        click(config, R.id.btnNext); // signed out: the cloud refuses the bind
        waitFor(config::isFinishing);
        // Result code 2 is what ConfigNetWorkActivity sets when the cloud refuses, alongside a
        // toast starting with the bind-failed text.
        assertEquals(2, shadowOf(config).getResultCode());
        assertTrue(lastToast().startsWith(config.getString(R.string.peiwang_bangding_shibai)));
    }
}
