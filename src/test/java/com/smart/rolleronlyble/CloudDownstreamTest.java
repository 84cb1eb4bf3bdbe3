/*
 * Checks that what the cloud pushes down reaches EventBus subscribers as WIFIMessageInfo events.
 * The test registers itself, binds a companion in Cloud, writes a motor state query into the
 * device's WIFI_AP_BSSID property through PanelDevice so the motor answers over Wi-Fi, then
 * unbinds; onWifi records each event as one string, and exactly three must arrive in order: online
 * status, the motor's reply and the unbind.
 */
package com.smart.rolleronlyble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.alink.linksdk.tmp.device.panel.PanelDevice;
import com.smart.rolleronlyble.data.CreateCmdType;
import com.zalleLia.data.WIFIMessageInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.Cloud;
import standin.Motor;

/** Job 13: what the cloud sends down reaches the app as WIFIMessageInfo events (DemoApplication.bindChannel). */
public class CloudDownstreamTest extends AppTest {
    /**
     * One entry per event: code, iot id, then the int param for code 61440 and the string param
     * for every other code.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onWifi(WIFIMessageInfo w) {
        events.add(w.getICode() + " " + w.getStrIotID() + " " + (w.getICode() == 61440 ? w.getIParam() : w.getStrParam()));
    }

    @After
    public void unregister() {
        // The default EventBus is process-wide, so without this the instance would keep receiving
        // events posted in later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void onlineStatusMotorRepliesAndUnbindArePosted() {
        EventBus.getDefault().register(this);
        Motor m = Motor.add("AA:BB:CC:00:0D:01", "Roller");
        String iotId = Cloud.bind("11:22:33:00:0D:01", "home", "secret");
        // The query goes out on channel 30; the reply is expected back on channel 31.
        String query = CreateCmdType.Companion.getQueryRunStateAndSyncTime(m.mac, "30");
        new PanelDevice(iotId).setProperties("{\"iotId\":\"" + iotId + "\",\"items\":{\"WIFI_AP_BSSID\":\"" + query + "\"}}",
                (ok, data) -> { });
        // Runs what was posted to the main looper before the unbind, so the reply event precedes
        // the unbind event.
        idle();
        Cloud.unbind(iotId);

        assertEquals(3, events.size());
        assertEquals("61440 " + iotId + " 1", events.get(0));
        String reply = events.get(1);   // the motor's state reply (not learned), on channel 31
        // The reply frame starts with AA, the motor id, then 02 and FF.
        assertTrue(reply.startsWith("61696 " + iotId + " AA" + m.id + "02FF"));
        // The channel sits just before the two checksum digits and the BB tail, so it is the first
        // two of the last six characters.
        assertEquals("31", reply.substring(reply.length() - 6, reply.length() - 4));
        // The unbind event carries an empty string param.
        assertEquals("61952 " + iotId + " ", events.get(2));
    }
}
