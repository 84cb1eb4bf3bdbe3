package com.smart.rolleronlyble.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.smart.rolleronlyble.data.RoomInfoCache;

import java.util.ArrayList;

/**
 * 房间信息的数据库操作，值都以参数传入
 */
public class RoomInfoDao {
    private static final String DB_NAME = "SmartRoller.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "room_info";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_BLE_MAC = "ble_mac";              //房间蓝牙设备的MAC
    private static final String COLUMN_BIND_MAC = "bind_mac";            //房间绑定设备的MAC
    private static final String COLUMN_BIND_IOT_ID = "bind_iot_id";      //房间绑定设备的IOT ID

    private final DBHelper dbHelper;
    private final SQLiteDatabase db;

    public RoomInfoDao(Context context) {
        dbHelper = new DBHelper(context);
        db = dbHelper.getWritableDatabase();
    }

    //全部房间，按id顺序
    public ArrayList<RoomInfoCache> queryAllRoomInfo() {
        ArrayList<RoomInfoCache> roomList = new ArrayList<RoomInfoCache>();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, COLUMN_ID + " ASC");
        while (cursor.moveToNext()) {
            roomList.add(readRoomInfo(cursor));
        }
        cursor.close();
        return roomList;
    }

    public RoomInfoCache queryRoomInfoByID(int iID) {
        return querySingle(COLUMN_ID + " = ?", String.valueOf(iID));
    }

    public RoomInfoCache queryRoomInfoByName(String strName) {
        return querySingle(COLUMN_NAME + " = ?", strName);
    }

    public void insertSingleData(RoomInfoCache roomInfo) {
        db.insert(TABLE_NAME, null, toValues(roomInfo));
    }

    //按id修改
    public void updateData(RoomInfoCache roomInfo) {
        db.update(TABLE_NAME, toValues(roomInfo), COLUMN_ID + " = ?",
                new String[]{String.valueOf(roomInfo.getIID())});
    }

    public void deleteData(RoomInfoCache roomInfo) {
        db.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(roomInfo.getIID())});
    }

    public void closeDb() {
        dbHelper.close();
    }

    private RoomInfoCache querySingle(String selection, String arg) {
        RoomInfoCache roomInfo = null;
        Cursor cursor = db.query(TABLE_NAME, null, selection, new String[]{arg}, null, null,
                COLUMN_ID + " ASC");
        if (cursor.moveToFirst()) {
            roomInfo = readRoomInfo(cursor);
        }
        cursor.close();
        return roomInfo;
    }

    private RoomInfoCache readRoomInfo(Cursor cursor) {
        RoomInfoCache roomInfo = new RoomInfoCache(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
        roomInfo.setIID(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_ID)));
        roomInfo.setStrRoomType(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TYPE)));
        roomInfo.setStrRoomBLEDevMac1(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BLE_MAC)));
        roomInfo.setStrRoomBindDevMAC(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BIND_MAC)));
        roomInfo.setStrRoomBindDevIotID(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BIND_IOT_ID)));
        return roomInfo;
    }

    //id由数据库自增，不写入
    private ContentValues toValues(RoomInfoCache roomInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, roomInfo.getStrRoomName());
        values.put(COLUMN_TYPE, roomInfo.getStrRoomType());
        values.put(COLUMN_BLE_MAC, roomInfo.getStrRoomBLEDevMac1());
        values.put(COLUMN_BIND_MAC, roomInfo.getStrRoomBindDevMAC());
        values.put(COLUMN_BIND_IOT_ID, roomInfo.getStrRoomBindDevIotID());
        return values;
    }

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_TYPE + " TEXT, "
                    + COLUMN_BLE_MAC + " TEXT, "
                    + COLUMN_BIND_MAC + " TEXT, "
                    + COLUMN_BIND_IOT_ID + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
