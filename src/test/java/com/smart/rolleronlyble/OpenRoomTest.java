/*
 * Checks what a tap on a room in RoomListActivity leads to, with motors created by MAC through
 * Motor and cloud bindings through Cloud. A motor that answers opens SelectCurtainStateActivity,
 * or CtrDeviceActivity once it has been sent a study command. When both motors are powered off the
 * list turns to the cloud for the room's bound companion. Rooms are stored before the list
 * launches and the tests rely on positions 0 and 1 following the storeRoom order. The outcome
 * comes from the app's worker threads, so opened waits for a started activity before reading it.
 */
package com.smart.rolleronlyble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.activity.CtrDeviceActivity;
import com.smart.rolleronlyble.activity.RoomListActivity;
import com.smart.rolleronlyble.activity.SelectCurtainStateActivity;
import com.smart.rolleronlyble.data.CreateCmdType;
import com.smart.rolleronlyble.data.RoomInfoCache;

import org.junit.Test;

import java.time.Duration;

import standin.Cloud;
import standin.Motor;

/** Job 7: opening a room from the room list. */
public class OpenRoomTest extends AppTest {

    /**
     * findViewHolderForAdapterPosition returns null for a position not laid out, so only rows
     * already on screen can be tapped.
     */
    private static void tap(RoomListActivity list, int position) {
        ((RecyclerView) list.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The screen the list opens next, once the app's worker threads have done their part. */
    private static String opened(RoomListActivity list) {
        // peek leaves the intent recorded so the next line can take it, which also clears it for
        // later checks.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tappingARoomConnectsAsksTheStateAndOpensLearningForANewMotor() {
        Motor motor = Motor.add("AA:BB:CC:00:07:01", "roller");
        storeRoom("Hall", RoomInfoCache.ROOM_TYPE_ONE, motor.mac, "");
        RoomListActivity list = launch(RoomListActivity.class);
        tap(list, 0);
        assertEquals(SelectCurtainStateActivity.class.getName(), opened(list));
        // The list keeps the tapped room as the one under control, holding the motor's MAC as its
        // first Bluetooth device.
        assertEquals(motor.mac, list.getNowCtrRoomInfo().getStrRoomBLEDevMac1());
    }

    @Test
    public void aLearnedMotorOpensTheControlScreen() {
        Motor motor = Motor.add("AA:BB:CC:00:07:02", "roller");
        // The study command goes straight to the motor before any room exists, so it already
        // counts as learned when tapped; the empty callback drops the reply.
        motor.receive(CreateCmdType.Companion.getCMDExecuteStudy(6, 1, 1, motor.id, "10"), reply -> { });
        // Lets anything posted on the main looper within 300 ms run before the list launches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        storeRoom("Hall", RoomInfoCache.ROOM_TYPE_ONE, motor.mac, "");
        RoomListActivity list = launch(RoomListActivity.class);
        tap(list, 0);
        assertEquals(CtrDeviceActivity.class.getName(), opened(list));
    }

    @Test
    public void aFailedLinkAsksTheCloudForTheBoundCompanion() {
        Motor lone = Motor.add("AA:BB:CC:00:07:03", "roller");
        Motor paired = Motor.add("AA:BB:CC:00:07:04", "roller");
        // Both motors are off, so the Bluetooth link fails for either room.
        lone.setPower(false);
        paired.setPower(false);
        // The cloud binding uses a different MAC from the motor's; only the second room gets its
        // id.
        String iotId = Cloud.bind("11:22:33:00:07:04", "home", "pw");
        storeRoom("Hall", RoomInfoCache.ROOM_TYPE_ONE, lone.mac, "");
        storeRoom("Bed", RoomInfoCache.ROOM_TYPE_ONE, paired.mac, iotId);
        RoomListActivity list = launch(RoomListActivity.class);
        // no companion bound: a toast only
        tap(list, 0);
        // The toast is the failed motor's MAC followed directly by the no-companion text.
        assertEquals(lone.mac + list.getString(R.string.lanya_lianjie_shibai_wu_banlv), lastToast());

        // signed in, companion online: the control screen
        LoginBusiness.login(new ILoginCallback() {
            public void onLoginSuccess() { }

            public void onLoginFailed(int code, String error) { }
        });
        idle();
        tap(list, 1);
        assertEquals(CtrDeviceActivity.class.getName(), opened(list));
        // The room records device state 1 for the online companion.
        assertEquals(1, list.getNowCtrRoomInfo().getIIotDevState());

        // companion offline: a toast
        Cloud.setOnline(iotId, false);
        tap(list, 1);
        String offline = list.getString(R.string.lanya_lianjie_shibai_banlv_buzaixian);
        // The offline toast comes off the main thread, hence waitFor; no activity may start in
        // this case.
        waitFor(() -> offline.equals(lastToast()));
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }
}
