/*
 * Tests the frame format: CreateCmdType's builders, how DemoApplication reassembles BLE and Wi-Fi
 * byte streams into frames, and how DeviceStateInfoHelper reads replies for one MAC. frame builds
 * a valid frame to compare against or feed in; before each test the helper is initialised for MAC
 * and the test registers on EventBus, so every MessageInfo and WIFIMessageInfo posted is appended
 * to posts in order and compared as strings.
 */
package com.smart.rolleronlyble;

import static com.smart.rolleronlyble.data.CreateCmdType.*;
import static java.util.Calendar.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.smart.rolleronlyble.data.CreateCmdType;
import com.smart.rolleronlyble.data.DeviceStateInfoHelper;
import com.smart.rolleronlyble.data.RollerRunStateInfo;
import com.smart.rolleronlyble.data.TimerInfoCache;
import com.zalleLia.data.MessageInfo;
import com.zalleLia.data.WIFIMessageInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;

/** Frames: CreateCmdType's builders, DemoApplication's reassembly, DeviceStateInfoHelper's reading of replies. */
public class FrameTest extends AppTest {
    private static final String MAC = "AA:BB:CC:00:08:01";
    private final List<String> posts = new ArrayList<>();
    private final DeviceStateInfoHelper helper = DeviceStateInfoHelper.Companion.getInstance();

    /** A valid frame: AA, id, the payload padded to 20 bytes, channel, checksum, BB. */
    static String frame(String mac, String payload, String channel) {
        // For MAC "AA:BB:CC:00:08:01" the id is "AABBCC000801"; payload "01" is padded on the
        // right with zeros to 40 hex digits; with "AA", channel, checksum and "BB" the frame is 60
        // characters.
        String body = mac.replace(":", "") + String.format("%-40s", payload).replace(' ', '0') + channel;
        return "AA" + body + CreateCmdType.makeChecksum(body) + "BB";
    }

    @Before
    public void listen() {
        // Runs before each test, so replies are read against the state initDevStateByMac sets up
        // for MAC.
        helper.initDevStateByMac(MAC);
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onBle(MessageInfo m) {
        posts.add(m.getICode() + " " + m.getIParam());
    }

    @Subscribe
    public void onWifi(WIFIMessageInfo m) {
        posts.add(m.getStrIotID() + " " + m.getICode() + " " + m.getStrParam());
    }

    private static String clock() {
        Calendar c = Calendar.getInstance();
        // Seven bytes in hex: year minus 2000, month from 1, day, hour, minute, second, and day of
        // week with Sunday as 0, since Calendar counts Sunday as 1.
        return String.format("%02X%02X%02X%02X%02X%02X%02X", c.get(YEAR) - 2000, c.get(MONTH) + 1, c.get(DAY_OF_MONTH),
                c.get(HOUR_OF_DAY), c.get(MINUTE), c.get(SECOND), c.get(DAY_OF_WEEK) - 1);
    }

    /** A frame carrying the clock: the head, then the 7 time bytes of now (read before or after). */
    private static void assertClockFrame(String head, Supplier<String> build) {
        // Read before and after the build, so a second ticking over during the build still matches
        // one of them.
        String before = clock(), built = build.get(), after = clock();
        // The time starts after "AA" and the 12-digit id, then the head; for head "02200000" that
        // is characters 22 to 36, 7 bytes.
        String time = built.substring(14 + head.length(), 28 + head.length());
        assertTrue(time, time.equals(before) || time.equals(after));
        assertEquals(frame(MAC, head + time, "10"), built);
    }

    private void reply(String payload) {
        helper.analysisDataByMAC(MAC, frame(MAC, payload, "11"));
    }

    @Test
    public void buildersMakeSixtyCharFramesWithTheirChecksum() {
        assertEquals("02", CreateCmdType.makeChecksum("0102FF")); // byte sum 258, mod 256, two digits
        assertEquals("", CreateCmdType.makeChecksum(""));
        CreateCmdType.Companion c = CreateCmdType.Companion;
        assertEquals("AAAABBCC0008010201000000000000000000000000000000000000104dBB",
                c.getCMDExecuteAction(TYPE_DEV_STATUS, ACTION_OPEN, MAC, "10"));
        assertEquals("AAAABBCC0008010401000000000000000000000000000000000000104fBB",
                c.getCMDTimerInfoByCMD(TIMER_CMD_ACTION_QUERY, null, MAC, "10"));
        assertEquals("AAAABBCC00080104030500000000000000000000000000000000003076BB",
                c.getCMDTimerInfoByCMD(TIMER_CMD_ACTION_DELETE, new TimerInfoCache(5), MAC, "30"));
        assertEquals("AAAABBCC00080106010500000000000000000000000000000000001056BB",
                c.getCMDExecuteStudy(TYPE_STUDY_INFO, STUDY_STATE_START, STUDY_DIRECATION_MANUAL_L_T_R_OPEN, MAC,
                        "10"));
        // The query frame carries head 02, 20, 0000, then the clock.
        assertClockFrame("0220" + "0000", () -> c.getQueryRunStateAndSyncTime(MAC, "10"));
    }

    @Test
    public void bleReassemblyPassesOnlyWholeValidChannel11Frames() {
        String id = frame(MAC, "01", "11");
        // badSum is a valid frame with its checksum replaced by 00; noTail ends in 00 where BB
        // should be.
        String badSum = frame(MAC, "0212", "11").substring(0, 56) + "00BB";
        String noTail = frame(MAC, "0213", "11").substring(0, 58) + "00";
        DemoApplication app = DemoApplication.application;
        // Leading "0102" before the first AA, then half a frame: nothing is posted until the rest
        // arrives.
        DemoApplication.feedBleData(app, MAC, "0102" + id.substring(0, 30));
        assertEquals(0, posts.size());
        // Of the five frames completed here, only the first and the last pass; the bad checksum,
        // the missing tail and the channel 31 frame are dropped.
        DemoApplication.feedBleData(app, MAC, id.substring(30) + badSum + noTail
                + frame(MAC, "0603", "31") + frame(MAC, "03", "11"));
        assertEquals(List.of("1 -1", "3 -1"), posts);
    }

    @Test
    public void wifiReassemblyKeepsABufferPerDeviceAndPassesOnlyChannel31Frames() {
        // one is split across two calls for iot1 while two arrives whole for iot2 in between, and
        // two is posted first, so each device keeps its own buffer.
        String one = frame(MAC, "0211", "31");
        String two = frame(MAC, "0603", "31");
        DemoApplication app = DemoApplication.application;
        DemoApplication.feedWifiData(app, "iot1", "0102" + one.substring(0, 40));
        DemoApplication.feedWifiData(app, "iot2", two);
        // Completes one, then a bad checksum, a missing tail and a channel 11 frame, none of which
        // are posted.
        DemoApplication.feedWifiData(app, "iot1", one.substring(40)
                + one.substring(0, 56) + "00BB" + one.substring(0, 58) + "00" + frame(MAC, "0211", "11"));
        assertEquals(List.of("iot2 61696 " + two, "iot1 61696 " + one), posts);
    }

    @Test
    public void stateAndStudyRepliesAreRead() {
        // 0C32 is read as 12 plus 50 hundredths, giving 12.5 V; 1E gives a maximum run time of 30;
        // the last four bytes are the version.
        reply("0211" + "0C32" + "00000000000000" + "1E" + "01000002");
        RollerRunStateInfo state = helper.getRollerStateByMac(MAC);
        assertEquals(0x11, state.getINowState());
        assertEquals(12.5f, state.getFVoltage(), 0);
        assertEquals(30, state.getIMaxRunTime());
        assertEquals("01000002", state.getStrVersionInfo());
        // The state reply posts "2 -1" and the study reply "6 3".
        reply("0603");
        assertEquals(List.of("2 -1", "6 3"), posts);
    }

    @Test
    public void timerRepliesRefreshUpdateAddAndDelete() {
        List<TimerInfoCache> timers = helper.getRollerStateByMac(MAC).getTimerList();
        reply("0401" + "8A1E85" + "000000" + "C5003E"); // all six slots; empty ones are left out
        assertEquals("1 10:30;3 05:00;", TimerTest.text(timers));
        reply("040203" + "4F0100"); // a listed id is replaced
        reply("040202" + "8C0000"); // a new id goes in by its number
        assertEquals("1 10:30;2 12:00;3 15:01;", TimerTest.text(timers));
        // Deleting id 3 removes it from the list.
        reply("040303");
        assertEquals("1 10:30;2 12:00;", TimerTest.text(timers));
        // The refresh posts param 1, each of the two updates param 2, and the delete param 3.
        assertEquals(List.of("4 1", "4 2", "4 2", "4 3"), posts);
    }
}
