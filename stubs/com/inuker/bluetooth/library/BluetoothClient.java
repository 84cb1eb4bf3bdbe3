// Stand-in for BluetoothKit's BluetoothClient (library not served here): a BLE link to the motor stand-in
// (standin.Motor) that answers at the MAC. Every callback comes on the main looper, as the library's do.
package com.inuker.bluetooth.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.Motor;

public class BluetoothClient {
    private static final UUID FFF0 = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID FFF1 = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID FFF2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID FE00 = UUID.fromString("02f00000-0000-0000-0000-00000000fe00");
    private static final UUID FF01 = UUID.fromString("02f00000-0000-0000-0000-00000000ff01");
    private static final UUID FF02 = UUID.fromString("02f00000-0000-0000-0000-00000000ff02");
    private static final UUID FF05 = UUID.fromString("02f00000-0000-0000-0000-00000000ff05");
    private static final int MOTOR_MAX_MTU = 247;

    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private final Map<String, List<BleConnectStatusListener>> listeners = new HashMap<>();

    // One connection. The motor holds it as its link while connected and runs it when it drops the link.
    private class Link implements Runnable {
        final String mac;
        final Motor motor;
        int mtu = 23;
        boolean auth;
        final Map<UUID, BleNotifyResponse> notifies = new HashMap<>();

        Link(String mac, Motor motor) {
            this.mac = mac;
            this.motor = motor;
        }

        @Override
        public void run() {
            status(mac, 32);
        }
    }

    public BluetoothClient(Context context) {
    }

    /**
     * Ignores the options, which in BluetoothKit set the connect and service-discovery retries and
     * timeouts. Here the result comes at once: failure when no powered motor is at the MAC,
     * otherwise success with a fixed two-service profile.
     */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Motor motor = Motor.get(mac);
        if (motor == null || !motor.isOn()) {
            post(() -> response.onResponse(Code.REQUEST_FAILED, null));
            return;
        }
        Link l = new Link(mac, motor);
        links.put(mac, l);
        motor.link = l;
        status(mac, 16);
        BleGattProfile profile = new BleGattProfile(Arrays.asList(
                new BleGattService(FFF0, Arrays.asList(new BleGattCharacter(FFF1), new BleGattCharacter(FFF2))),
                new BleGattService(FE00, Arrays.asList(new BleGattCharacter(FF01), new BleGattCharacter(FF02),
                        new BleGattCharacter(FF05)))));
        post(() -> response.onResponse(Code.REQUEST_SUCCESS, profile));
    }

    public void disconnect(String mac) {
        Link l = link(mac);
        if (l != null) {
            l.motor.link = null;
            status(mac, 32);
        }
    }

    public synchronized void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = listeners.get(mac);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(mac, list);
        }
        list.add(listener);
    }

    public synchronized void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = listeners.get(mac);
        if (list != null) {
            list.remove(listener);
        }
    }

    public int getConnectStatus(String mac) {
        return link(mac) != null ? 2 : 0;
    }

    /**
     * In BluetoothKit the MTU request goes through Android's GATT stack and the peer settles the
     * value. Here any request is granted up to 247 without negotiation, so asking for 512 gives
     * 247.
     */
    public void requestMtu(String mac, int mtu, BleMtuResponse response) {
        post(() -> {
            Link l = link(mac);
            if (l == null) {
                response.onResponse(Code.REQUEST_FAILED, 23);
                return;
            }
            l.mtu = Math.min(mtu, MOTOR_MAX_MTU);
            response.onResponse(Code.REQUEST_SUCCESS, l.mtu);
        });
    }

    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        post(() -> {
            Link l = link(mac);
            if (l != null) {
                l.notifies.put(character, response);
            }
            response.onResponse(l != null ? Code.REQUEST_SUCCESS : Code.REQUEST_FAILED);
        });
    }

    public void read(String mac, UUID service, UUID character, BleReadResponse response) {
        post(() -> {
            Link l = link(mac);
            // BluetoothKit reads the device's value. Here only ff05 succeeds, and it returns a
            // single byte: 1 once the auth word was accepted, 0 otherwise.
            response.onResponse(l != null && character.equals(FF05) ? Code.REQUEST_SUCCESS : Code.REQUEST_FAILED,
                    new byte[]{(byte) (l != null && l.auth ? 1 : 0)});
        });
    }

    // fff2 takes frames for the motor, ff01 OTA data (after auth), ff05 the auth word.
    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        post(() -> {
            Link l = link(mac);
            if (l == null) {
                response.onResponse(Code.REQUEST_FAILED);
                return;
            }
            response.onResponse(Code.REQUEST_SUCCESS);
            if (character.equals(FFF2)) {
                StringBuilder hex = new StringBuilder();
                for (byte b : value) {
                    hex.append(String.format("%02X", b));
                }
                l.motor.receive(hex.toString(), frame -> {
                    byte[] data = new byte[frame.length() / 2];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = (byte) Integer.parseInt(frame.substring(2 * i, 2 * i + 2), 16);
                    }
                    send(l, FFF0, FFF1, data);
                });
            } else if (character.equals(FF01) && l.auth) {
                l.motor.ota.write(value, data -> send(l, FE00, FF02, data));
            } else if (character.equals(FF05)) {
                l.auth = "HiLink".equals(new String(value));
            }
        });
    }

    /**
     * In BluetoothKit this writes without waiting for a response. Here it is the same call as
     * write, including the success callback.
     */
    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        write(mac, service, character, value, response);
    }

    private Link link(String mac) {
        Link l = links.get(mac);
        return l != null && l.motor.link == l ? l : null;
    }

    // Notifications carry at most MTU - 3 bytes each (the ATT payload); they stop when the link has dropped.
    private void send(Link l, UUID service, UUID character, byte[] data) {
        for (int i = 0; i < data.length; i += l.mtu - 3) {
            byte[] part = Arrays.copyOfRange(data, i, Math.min(data.length, i + l.mtu - 3));
            post(() -> {
                BleNotifyResponse r = l.notifies.get(character);
                if (link(l.mac) == l && r != null) {
                    r.onNotify(service, character, part);
                }
            });
        }
    }

    private synchronized void status(String mac, int status) {
        List<BleConnectStatusListener> list = listeners.get(mac);
        if (list != null) {
            for (BleConnectStatusListener s : new ArrayList<>(list)) {
                post(() -> s.onConnectStatusChanged(mac, status));
            }
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
