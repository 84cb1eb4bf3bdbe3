/*
 * Calls WriterOperation directly, with no Android runtime, to pin the exact bytes of its start,
 * data and end packets, compared as hex through Utils.bytesToHexString, and to check which answers
 * isAnswerOK accepts. JUnit builds a new test instance for each method, so the shared field never
 * carries state between tests.
 */
package com.smart.rolleronlyble;

import static com.smart.rolleronlyble.util.WriterOperation.CMD_DATA;
import static com.smart.rolleronlyble.util.WriterOperation.CMD_START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.smart.rolleronlyble.util.Utils;
import com.smart.rolleronlyble.util.WriterOperation;

import org.junit.Test;

/** WriterOperation's firmware update packets and its check of the motor's answers (plain JUnit). */
public class OtaPacketTest {
    private final WriterOperation w = new WriterOperation();

    @Test
    public void packetsCarryHeaderChecksumAndTheirData() {
        // Each image byte differs, so the bytes a packet copies show which offset and length it
        // took.
        byte[] image = new byte[40];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (0xF0 + i);
        }
        // with the default MTU 23 the app sends 23 - 3 - 9 = 11 bytes a packet: 20 bytes in all
        assertEquals("0201020310000B0AE1F5F6F7F8F9FAFBFCFDFEFF",
                Utils.bytesToHexString(w.getDataPacket(0x01020310, image, 5, 11)));
        assertEquals("0100000000000400F0000003E8", Utils.bytesToHexString(w.getStartPacket(1000)));
        // The end value is passed as a long because 0xCBF43926 is above Integer.MAX_VALUE.
        assertEquals("030000000000040225CBF43926", Utils.bytesToHexString(w.getEndPacket(0xCBF43926L)));
    }

    @Test
    public void onlyAWellFormedOkAnswerToTheSameCommandPasses() {
        // Command 0x82, address 0x100 and one zero status byte form the answer isAnswerOK accepts
        // for CMD_DATA.
        byte[] answer = w.getPacket(0x82, 0x100, new byte[] {0}, 0, 1);
        assertTrue(w.isAnswerOK(answer, CMD_DATA));
        assertEquals(0x100, w.getAddress(answer));
        // The same bytes fail for CMD_START, so an answer must match the command that was sent.
        assertFalse(w.isAnswerOK(answer, CMD_START));
        assertFalse(w.isAnswerOK(w.getPacket(0x82, 0x100, new byte[] {2}, 0, 1), CMD_DATA)); // status: bad address
        assertFalse(w.isAnswerOK(w.getPacket(0x82, 0x100, new byte[2], 0, 2), CMD_DATA));    // two data bytes
        assertFalse(w.isAnswerOK(null, CMD_DATA));
        // The answer is altered in place, so this check has to come after every other use of it.
        answer[8]++;
        assertFalse(w.isAnswerOK(answer, CMD_DATA)); // checksum broken
    }
}
