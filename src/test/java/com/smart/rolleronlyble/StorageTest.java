/*
 * Checks two kinds of storage: RoomInfoDao inserting, listing, updating by id and deleting rooms,
 * and FTPUtils picking a firmware file name by version from the test FTP server. Rooms are
 * compared as one joined string built by text, so a single assertion covers their order, ids and
 * every field.
 */
package com.smart.rolleronlyble;

import static java.util.stream.Collectors.joining;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.smart.rolleronlyble.dao.RoomInfoDao;
import com.smart.rolleronlyble.data.RoomInfoCache;
import com.smart.rolleronlyble.util.FTPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Rooms kept by RoomInfoDao, and the firmware file FTPUtils picks on the test FTP server. */
public class StorageTest extends AppTest {

    /**
     * Empty fields still get their separating space, so a room with only a name and a type ends in
     * three spaces before the semicolon; a field that returned null would print as null and fail
     * the comparison.
     */
    private static String text(RoomInfoCache r) {
        return r.getIID() + " " + r.getStrRoomName() + " " + r.getStrRoomType() + " " + r.getStrRoomBLEDevMac1()
                + " " + r.getStrRoomBindDevMAC() + " " + r.getStrRoomBindDevIotID() + ";";
    }

    @Test
    public void roomsAreStoredReadBackUpdatedAndDeleted() {
        RoomInfoDao dao = new RoomInfoDao(RuntimeEnvironment.getApplication());
        dao.insertSingleData(new RoomInfoCache("客厅"));
        RoomInfoCache bedroom = new RoomInfoCache("卧室");
        bedroom.setStrRoomType(RoomInfoCache.ROOM_TYPE_DOUBLE);
        bedroom.setStrRoomBLEDevMac1("AA:BB:CC:00:08:03");
        dao.insertSingleData(bedroom);
        assertEquals("1 客厅 ROOM_TYPE_UNKNOW   ;2 卧室 ROOM_TYPE_DOUBLE AA:BB:CC:00:08:03  ;",
                dao.queryAllRoomInfo().stream().map(StorageTest::text).collect(joining()));

        RoomInfoCache room = dao.queryRoomInfoByName("卧室");
        room.setStrRoomName("书房");
        room.setStrRoomBindDevMAC("C0:00:00:00:00:01");
        room.setStrRoomBindDevIotID("iot1");
        // updateData matches the row by id: the renamed room keeps id 2, and its old name no
        // longer finds any row.
        dao.updateData(room);
        assertEquals("2 书房 ROOM_TYPE_DOUBLE AA:BB:CC:00:08:03 C0:00:00:00:00:01 iot1;",
                text(dao.queryRoomInfoByID(2)));
        assertNull(dao.queryRoomInfoByName("卧室"));

        dao.deleteData(dao.queryRoomInfoByID(1));
        assertEquals(text(room), dao.queryAllRoomInfo().stream().map(StorageTest::text).collect(joining()));
    }

    @Test
    public void updateIsTheNewestFileAboveTheMotorsVersion() {
        // FTPUtils is one shared instance, so a connection made earlier is reused, and
        // initFTPSetting runs only when none is open.
        FTPUtils ftp = FTPUtils.getInstance();
        if (!ftp.isFTPConnected()) {
            assertTrue(ftp.initFTPSetting());
        }
        assertEquals(FIRMWARE, ftp.getUpdateFileName("01000000")); // the newest, not the first newer
        // An empty string, not null, comes back when no file on the server is newer than the given
        // version.
        assertEquals("", ftp.getUpdateFileName("01000002"));
    }
}
