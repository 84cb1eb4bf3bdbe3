/*
 * Checks TimerInfoCache without any screen: a three-byte slot is decoded into action, time, switch
 * and week, then encoded again into the set frame. It also checks the week bits turned into text
 * and the natural order used to sort timers. timer builds each case from an id and a slot, and
 * text shows the resulting order as id and time.
 */
package com.smart.rolleronlyble;

import static com.smart.rolleronlyble.data.CreateCmdType.TIMER_CMD_ACTION_SET;
import static org.junit.Assert.assertEquals;

import com.smart.rolleronlyble.data.CreateCmdType;
import com.smart.rolleronlyble.data.TimerInfoCache;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** TimerInfoCache: a timer's slot bytes both ways, its week text and the order of timers. */
public class TimerTest extends AppTest {
    private static final String MAC = "AA:BB:CC:00:08:02";

    private static TimerInfoCache timer(int number, String slot) {
        TimerInfoCache t = new TimerInfoCache(number);
        t.updateInfoByDataOnly(slot);
        return t;
    }

    static String text(List<TimerInfoCache> timers) {
        StringBuilder s = new StringBuilder();
        for (TimerInfoCache t : timers) {
            s.append(t.getINumber()).append(' ').append(t.getTimeInfo()).append(';');
        }
        return s.toString();
    }

    @Test
    public void timerSlotDecodesAndEncodesBackIntoTheSetFrame() {
        TimerInfoCache t = timer(4, "8A1E85"); // action 2 at 10:30, on, Saturday and Monday
        assertEquals("2 10:30 true 00000101",
                t.getIAction() + " " + t.getTimeInfo() + " " + t.isEnable() + " " + t.getStrBinaryWeek());
        assertEquals("AAAABBCC0008020402048A1E8500000000000000000000000000001082BB",
                CreateCmdType.Companion.getCMDTimerInfoByCMD(TIMER_CMD_ACTION_SET, t, MAC, "10"));
        // Characters 20 to 25 of the set frame are the slot, as the 8A1E85 in the frame above
        // shows; each slot here must come back unchanged.
        for (String slot : new String[] {"45003E", "C5003E"}) { // actions 1 and 3, off
            assertEquals(slot, CreateCmdType.Companion.getCMDTimerInfoByCMD(TIMER_CMD_ACTION_SET,
                    timer(1, slot), MAC, "10").substring(20, 26));
        }
    }

    @Test
    public void weekTextNamesAGroupOrTheDaysFromSunday() {
        TimerInfoCache t = new TimerInfoCache(1);
        // A week with no day set gives an empty string, not null.
        String[][] cases = {{"01111111", "每天"}, {"00111110", "工作日"}, {"01000001", "周末"},
                {"01000111", "周日,周一,周二,周六"}, {"00000000", ""}};
        for (String[] c : cases) {
            t.setStrBinaryWeek(c[0]);
            // The week string is used as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], t.getWeekInfo());
        }
    }

    @Test
    public void timersSortByTimeOfDay() {
        // 23:05, 07:30, 00:45, 07:05
        List<TimerInfoCache> timers = new ArrayList<>(List.of(timer(1, "570580"), timer(2, "471E80"),
                timer(3, "402D80"), timer(4, "470580")));
        // Collections.sort uses TimerInfoCache's own ordering, which goes by time of day rather
        // than by id, giving ids 3, 4, 2, 1.
        Collections.sort(timers);
        assertEquals("3 00:45;4 07:05;2 07:30;1 23:05;", text(timers));
    }
}
