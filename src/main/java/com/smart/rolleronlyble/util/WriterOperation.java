package com.smart.rolleronlyble.util;

/**
 * Builds and reads the packets of the firmware update (OTA), written to ff01 and answered on ff02.
 *
 * Packet: a 9-byte header, then the data (at most MTU - 12 bytes, so a packet fits in MTU - 3):
 *   byte 0      command
 *   bytes 1..4  address (big endian)
 *   bytes 5..6  data length (big endian)
 *   bytes 7..8  checksum: 16-bit sum of bytes 0..6 and of every data byte (big endian)
 *   bytes 9..   data
 *
 * Commands of the app:
 *   0x01 start: address 0, data = the image length (4 bytes).
 *        Answer 0x81, address = where to start (how much of an image of that length the motor holds).
 *   0x02 data:  address = offset in the image, data = the image bytes from there.
 *        Answer 0x82, address = the offset the motor expects next.
 *   0x03 end:   address 0, data = the CRC32 of the whole image (4 bytes).
 *        Answer 0x83 once the image is checked; the motor then restarts with it. The image's first
 *        4 bytes are its version.
 * An answer is the command + 0x80 with one data byte, the status: 0 ok, 1 bad checksum or length,
 * 2 bad address, 3 image check failed.
 */
public class WriterOperation {
    public static final int CMD_START = 0x01;
    public static final int CMD_DATA = 0x02;
    public static final int CMD_END = 0x03;
    public static final int CMD_ANSWER = 0x80;

    public byte[] getStartPacket(int iFileLength) {
        return getPacket(CMD_START, 0, intToBytes(iFileLength), 0, 4);
    }

    public byte[] getDataPacket(int iAddress, byte[] data, int iOffset, int iLength) {
        return getPacket(CMD_DATA, iAddress, data, iOffset, iLength);
    }

    public byte[] getEndPacket(long lCrc32) {
        return getPacket(CMD_END, 0, intToBytes((int) lCrc32), 0, 4);
    }

    public byte[] getPacket(int iCmd, int iAddress, byte[] data, int iOffset, int iLength) {
        byte[] packet = new byte[9 + iLength];
        packet[0] = (byte) iCmd;
        System.arraycopy(intToBytes(iAddress), 0, packet, 1, 4);
        packet[5] = (byte) (iLength >> 8);
        packet[6] = (byte) iLength;
        System.arraycopy(data, iOffset, packet, 9, iLength);
        int iSum = getChecksum(packet);
        packet[7] = (byte) (iSum >> 8);
        packet[8] = (byte) iSum;
        return packet;
    }

    //校验和：除校验位外所有字节之和
    public int getChecksum(byte[] packet) {
        int iSum = 0;
        for (int i = 0; i < packet.length; i++) {
            if (i != 7 && i != 8) {
                iSum += packet[i] & 0xFF;
            }
        }
        return iSum & 0xFFFF;
    }

    //是否为该命令的成功应答
    public boolean isAnswerOK(byte[] answer, int iCmd) {
        return answer != null && answer.length == 10
                && (answer[0] & 0xFF) == (iCmd | CMD_ANSWER)
                && ((answer[5] & 0xFF) << 8 | (answer[6] & 0xFF)) == 1
                && ((answer[7] & 0xFF) << 8 | (answer[8] & 0xFF)) == getChecksum(answer)
                && answer[9] == 0;
    }

    public int getAddress(byte[] packet) {
        return (packet[1] & 0xFF) << 24 | (packet[2] & 0xFF) << 16 | (packet[3] & 0xFF) << 8 | (packet[4] & 0xFF);
    }

    private byte[] intToBytes(int iValue) {
        return new byte[]{(byte) (iValue >> 24), (byte) (iValue >> 16), (byte) (iValue >> 8), (byte) iValue};
    }
}
