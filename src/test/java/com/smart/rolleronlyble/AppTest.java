/*
 * Runs the app's activities under Robolectric for the test classes that extend it. Before each
 * test, DemoApplication.application is pointed at the Robolectric application and the static Motor
 * and Cloud registries are cleared; one FTP server, started once per JVM, serves two firmware
 * images from a temp directory. Activities are opened through launch or follow, which record their
 * controllers so tearDownApp can destroy them newest first. Work posted to the main looper runs
 * only when idle is called, so tests drive it with idle, or with waitFor when worker threads must
 * finish first; advertise feeds a motor's scan record to every registered LeScanCallback.
 */
package com.smart.rolleronlyble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import com.aliyun.iot.demo.R;
import com.smart.rolleronlyble.dao.RoomInfoDao;
import com.smart.rolleronlyble.data.RoomInfoCache;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Cloud;
import standin.Motor;

/**
 * Base of the app's tests: the app runs on Robolectric with the stand-ins of stubs/, a local FTP server
 * (the settings' port) serving a firmware file newer than the motor's version, and helpers that wait for
 * what the app does on its worker threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The newest firmware on the FTP server; its first 4 bytes carry the version. */
    public static final String FIRMWARE = "01000002.bin";
    /**
     * Static, so one server and its port outlive each test instance and class; startFtpServer
     * creates it at most once.
     */
    private static FtpServer ftpServer;
    /**
     * Controllers of the activities this test opened, in launch order, kept for tearDownApp.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        // Set before anything else, so app code reading DemoApplication.application sees this
        // test's application and not one left from an earlier test.
        DemoApplication.application = (DemoApplication) RuntimeEnvironment.getApplication();
        // Motor and Cloud keep static state, so motors and bindings from earlier tests would
        // otherwise still be there.
        Motor.clear();
        Cloud.clear();
        startFtpServer();
    }

    @After
    public void tearDownApp() {
        // Newest first, so an activity opened from another through follow is torn down before the
        // one that opened it, as a back stack would unwind.
        Collections.reverse(controllers);
        for (ActivityController<?> c : controllers) {
            // Activities the app already finished and destroyed are skipped; only live ones go
            // through pause, stop and destroy.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        Motor.clear();
    }

    static synchronized void startFtpServer() throws Exception {
        // The lock plus this check keep it to one server for the whole run; a second start would
        // ask for the same host and port again.
        if (ftpServer != null) {
            return;
        }
        Context context = RuntimeEnvironment.getApplication();
        File home = Files.createTempDirectory("ftp").toFile();
        // A 1000-byte image counting up from 0, whose first four bytes are then overwritten with
        // 1, 0, 0, 2, so its version reads 0x01000002, the same as its name and FIRMWARE.
        byte[] image = new byte[1000];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        image[0] = 1;
        image[1] = 0;
        image[2] = 0;
        image[3] = 2;
        // An older image holding only the version bytes 1, 0, 0, 1 sits beside it, so the newer
        // file must be picked from two.
        Files.write(new File(home, "01000001.bin").toPath(), new byte[] {1, 0, 0, 1});
        Files.write(new File(home, FIRMWARE).toPath(), image);
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Host, port, user and password come from the app's own string and integer resources, so
        // the test server and the app share one configuration.
        listener.setServerAddress(context.getString(R.string.ftp_host));
        listener.setPort(context.getResources().getInteger(R.integer.ftp_port));
        server.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName(context.getString(R.string.ftp_user));
        user.setPassword(context.getString(R.string.ftp_password));
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        server.getUserManager().save(user);
        ftpServer = server.createServer();
        ftpServer.start();
    }

    /** Stores a room through the app's own storage. */
    protected static void storeRoom(String name, String type, String mac, String iotId) {
        RoomInfoCache room = new RoomInfoCache(name);
        room.setStrRoomType(type);
        room.setStrRoomBLEDevMac1(mac);
        room.setStrRoomBindDevIotID(iotId);
        RoomInfoDao dao = new RoomInfoDao(RuntimeEnvironment.getApplication());
        // Each call inserts one more row and closes the DAO's database; rooms stored earlier in
        // the same test stay.
        dao.insertSingleData(room);
        dao.closeDb();
    }

    /** Builds, creates, starts and resumes an activity; it is destroyed after the test. */
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; idle then runs
        // what it posted to the main looper before the activity is handed back.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Launches the activity that the given one started last (as the system would). */
    protected Activity follow(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second follow on the same
        // activity launches the next start, not the same one again.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        // Runs every main-looper message that is due now, without moving the looper's clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while worker threads (timers, tasks, the cloud) do their part. */
    protected static void waitFor(BooleanSupplier done, long maxMillis) {
        // The deadline uses the wall clock, not the looper's clock, because the awaited work runs
        // on real threads.
        long end = System.currentTimeMillis() + maxMillis;
        while (true) {
            // Idling before each check delivers what worker threads posted to the main thread;
            // with the default 5000 ms the loop polls about every 20 ms and throws once the
            // deadline has passed with the condition still false.
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void waitFor(BooleanSupplier done) {
        waitFor(done, 5000);
    }

    /** Hands the motor's advert to the LeScanCallback of the adapter the app scans with. */
    protected static void advertise(Motor motor, String name) {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(motor.mac);
        shadowOf(device).setName(name);
        // Iterates a copy, so callbacks added or removed during onLeScan do not alter the
        // collection being walked.
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // Every callback gets the same device, a fixed RSSI of -40 and the motor's own scan
            // record.
            cb.onLeScan(device, -40, motor.scanRecord());
        }
        idle();
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
