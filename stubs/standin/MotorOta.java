// Stand-in: the curtain motor's firmware-update (OTA) side on GATT service fe00 (ff01 write,
// ff02 notify). It replaces the motor's own update firmware. Packets as util.WriterOperation's
// comment describes: a 9-byte header (command, 4-byte address, 2-byte length, 2-byte checksum), data.
package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.zip.CRC32;

public class MotorOta {
    private final Motor m;
    private byte[] image;   // the image being received, null when none
    private int next;       // offset of the next byte expected

    public MotorOta(Motor m) {
        this.m = m;
    }

    public void write(byte[] data, Consumer<byte[]> notify) {
        int cmd = data[0] & 0xFF;
        int address = data.length < 9 ? 0 : readInt(data, 1);
        int len = data.length < 9 ? 0 : (data[5] & 0xFF) << 8 | (data[6] & 0xFF);
        int status = 0;
        int answerAddress = 0;
        boolean done = false;
        if (data.length < 9 || data.length != 9 + len || ((data[7] & 0xFF) << 8 | (data[8] & 0xFF)) != checksum(data)) {
            status = 1;
        } else if (cmd == 0x01 && len == 4) {           // start: data = image length
            int length = readInt(data, 9);
            if (image == null || image.length != length) {
                image = new byte[length];
                next = 0;
            }
            answerAddress = next;
        } else if (cmd == 0x02) {                       // data at address
            if (image == null || address != next || address + len > image.length) {
                status = 2;
            } else {
                System.arraycopy(data, 9, image, address, len);
                next += len;
            }
            answerAddress = next;
        } else if (cmd == 0x03 && len == 4) {           // end: data = CRC32 of the image
            CRC32 crc = new CRC32();
            if (image != null) {
                crc.update(image);
            }
            done = image != null && next == image.length && image.length >= 4 && (int) crc.getValue() == readInt(data, 9);
            status = done ? 0 : 3;
            if (done) {
                m.version = readInt(image, 0);
            }
            image = null;
            next = 0;
        } else {
            status = 2;
        }
        byte[] answer = new byte[10];
        answer[0] = (byte) (cmd | 0x80);
        answer[1] = (byte) (answerAddress >> 24);
        answer[2] = (byte) (answerAddress >> 16);
        answer[3] = (byte) (answerAddress >> 8);
        answer[4] = (byte) answerAddress;
        answer[6] = 1;
        answer[9] = (byte) status;
        int sum = checksum(answer);
        answer[7] = (byte) (sum >> 8);
        answer[8] = (byte) sum;
        notify.accept(answer);
        if (done) {
            // restarts after the answer has gone out (both travel through the main looper)
            new Handler(Looper.getMainLooper()).post(m::restart);
        }
    }

    private static int readInt(byte[] b, int at) {
        return (b[at] & 0xFF) << 24 | (b[at + 1] & 0xFF) << 16 | (b[at + 2] & 0xFF) << 8 | (b[at + 3] & 0xFF);
    }

    // 16-bit sum of every byte but the checksum bytes 7 and 8
    private static int checksum(byte[] b) {
        int sum = 0;
        for (int i = 0; i < b.length; i++) {
            if (i != 7 && i != 8) {
                sum += b[i] & 0xFF;
            }
        }
        return sum & 0xFFFF;
    }
}
