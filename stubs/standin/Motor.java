// Stand-in for the curtain motor (a device, not rebuilt here): one per MAC, made by the start and the tests,
// reached over BLE through the BluetoothClient stand-in and over Wi-Fi through the cloud stand-in.
// It answers every frame from its own state: learning, position, timers, version.
package standin;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

public class Motor {
    private static final int RUN_MS = 300;   // time to run to a limit
    private static final int STUDY_MS = 300; // time of an auto study
    private static final Map<String, Motor> motors = new LinkedHashMap<>();

    public final String mac, id;
    public int version = 0x01000001;
    public MotorOta ota;
    // Set by the BLE stand-in while a client is connected; run when the motor drops the link.
    public volatile Runnable link;

    private final String name;
    private boolean on = true;
    private int state = 0xFF;
    private int manualDir;
    private final int voltage = 395; // hundredths of a volt
    private final String[] timers = new String[6];
    private int gen; // bumped to void pending runs

    private Motor(String mac, String name) {
        this.mac = mac;
        this.name = name;
        id = mac.replace(":", "").toUpperCase();
        Arrays.fill(timers, "000000");
        ota = new MotorOta(this);
    }

    public static Motor add(String mac, String name) {
        Motor m = new Motor(mac, name);
        motors.put(mac, m);
        return m;
    }

    public static Motor get(String mac) {
        return motors.get(mac);
    }

    public static Motor byId(String id12) {
        for (Motor m : motors.values()) {
            if (m.id.equalsIgnoreCase(id12)) {
                return m;
            }
        }
        return null;
    }

    public static void clear() {
        for (Motor m : motors.values()) {
            m.link = null;
        }
        motors.clear();
    }

    // Flags, manufacturer data (AA AA AA at bytes 5..7, the id at 8..13), then the complete local name.
    public byte[] scanRecord() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        byte[] r = new byte[16 + n.length];
        r[0] = 2;
        r[1] = 1;
        r[2] = 6;
        r[3] = 10;
        r[4] = (byte) 0xFF;
        r[5] = r[6] = r[7] = (byte) 0xAA;
        for (int i = 0; i < 6; i++) {
            r[8 + i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
        }
        r[14] = (byte) (n.length + 1);
        r[15] = 9;
        System.arraycopy(n, 0, r, 16, n.length);
        return r;
    }

    public void setPower(boolean on) {
        this.on = on;
        if (!on) {
            restart();
        }
    }

    public boolean isOn() {
        return on;
    }

    public void restart() {
        gen++;
        Runnable l = link;
        link = null;
        if (l != null) {
            l.run();
        }
    }

    public void receive(String frameHex, Consumer<String> reply) {
        String f = frameHex.toUpperCase();
        if (!on || f.length() != 60 || !f.startsWith("AA") || !f.endsWith("BB") || !f.substring(2, 14).equals(id)
                || !sum(f.substring(2, 56)).equals(f.substring(56, 58))) {
            return;
        }
        String ch = String.format("%02X", Integer.parseInt(f.substring(54, 56), 16) + 1);
        Consumer<String> out = payload -> {
            String body = id + String.format("%-40s", payload).replace(' ', '0') + ch;
            reply.accept("AA" + body + sum(body) + "BB");
        };
        String p = f.substring(14, 54);
        int type = Integer.parseInt(p.substring(0, 2), 16);
        int act = Integer.parseInt(p.substring(2, 4), 16);
        int arg = Integer.parseInt(p.substring(4, 6), 16);
        switch (type) {
            case 0x01:
                out.accept("01" + id);
                break;
            case 0x02:
                if (act >= 1 && act <= 3 && state != 0xFF) {
                    state = act;
                    later(RUN_MS, () -> {
                        state = 0x10 | act;
                        out.accept(stateReply());
                    });
                }
                out.accept(stateReply());
                break;
            case 0x03:
                out.accept(p.substring(0, 16));
                break;
            case 0x04:
                if (act == 1) {
                    out.accept("0401" + String.join("", timers));
                } else if (act == 2) {
                    timers[arg - 1] = p.substring(6, 12);
                    out.accept("0402" + p.substring(4, 6) + timers[arg - 1]);
                } else if (act == 3) {
                    timers[arg - 1] = "000000";
                    out.accept("0403" + p.substring(4, 6));
                }
                break;
            case 0x06:
                if (arg == 0x0A) {
                    if (manualDir != 0) {
                        learned(manualDir);
                        out.accept("0603");
                    }
                } else {
                    out.accept("0602");
                    if ((arg & 0x0F) >= 5) {
                        manualDir = arg;
                    } else {
                        later(STUDY_MS, () -> {
                            learned(arg);
                            out.accept("0603");
                        });
                    }
                }
                break;
            case 0x09:
                out.accept(p.substring(0, 4));
                break;
            case 0xA0:
                gen++;
                state = 0xFF;
                manualDir = 0;
                Arrays.fill(timers, "000000");
                break;
        }
    }

    // Learning ends at the limit the direction gives: 0x1X closes, 0x0X opens.
    private void learned(int dir) {
        manualDir = 0;
        state = (dir & 0x10) != 0 ? 0x12 : 0x11;
    }

    // 02, state, volt whole, volt hundredths, 7 bytes, max run time (s), version.
    private String stateReply() {
        int maxRun = state == 0xFF ? 0 : (RUN_MS + 999) / 1000;
        return String.format("02%02X%02X%02X00000000000000%02X%08X", state, voltage / 100, voltage % 100, maxRun, version);
    }

    private void later(int ms, Runnable r) {
        int g = ++gen;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (g == gen) {
                r.run();
            }
        }, ms);
    }

    static String sum(String hex) {
        int total = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            total += Integer.parseInt(hex.substring(i, i + 2), 16);
        }
        return String.format("%02X", total % 256);
    }
}
