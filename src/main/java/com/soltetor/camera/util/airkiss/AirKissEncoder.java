package com.soltetor.camera.util.airkiss;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * WeChat AirKiss: a Wi-Fi name and password written as a series of UDP packet lengths, which a
 * device not yet on the network reads from the air. One round is a leading part (1, 2, 3, 4 over
 * and over), the magic code (total length and the SSID's CRC-8), then 15 times the prefix code
 * (password length and its CRC-8) followed by the data password + random byte + SSID in numbered
 * 4-byte sequences, each headed by its CRC-8 and index. The device answers with the random byte.
 */
public class AirKissEncoder {

    /**
     * The array starts at 1024 and doubles in add() when full. count is the used part.
     */
    private int[] lengths = new int[1024];
    private int count;

    /** random must not be 0: the answer is told apart from zero-filled packets by it. */
    public AirKissEncoder(String ssid, String password, byte random) {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        byte[] pwdBytes = password.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[pwdBytes.length + 1 + ssidBytes.length];
        System.arraycopy(pwdBytes, 0, data, 0, pwdBytes.length);
        data[pwdBytes.length] = random;
        System.arraycopy(ssidBytes, 0, data, pwdBytes.length + 1, ssidBytes.length);

        // The leading part repeats 1, 2, 3, 4 fifty times, so the device can measure the sender's
        // length offset.
        for (int i = 0; i < 50; i++) {
            add(1, 2, 3, 4);
        }
        int total = data.length;
        int ssidCrc = crc8(ssidBytes);
        // For a total of 10 (a 4-byte password, the random byte and a 5-byte SSID), the first two
        // values are 0x08 and 0x1A. A zero high nibble is sent as 0x08 instead.
        int[] magic = {(total >>> 4 & 0xF) == 0 ? 0x08 : (total >>> 4 & 0xF), 0x10 | (total & 0xF),
                0x20 | (ssidCrc >>> 4 & 0xF), 0x30 | (ssidCrc & 0xF)};
        // The magic code repeats 20 times.
        for (int i = 0; i < 20; i++) {
            add(magic);
        }
        // This is the CRC of the password's length only, not of its bytes.
        int pwdCrc = crc8(new byte[]{(byte) pwdBytes.length});
        int[] prefix = {0x40 | (pwdBytes.length >>> 4 & 0xF), 0x50 | (pwdBytes.length & 0xF),
                0x60 | (pwdCrc >>> 4 & 0xF), 0x70 | (pwdCrc & 0xF)};
        for (int round = 0; round < 15; round++) {
            add(prefix);
            // For 10 bytes the indexes run 0, 1 and 2, and the last sequence holds only 2 bytes.
            for (int index = 0; index * 4 < data.length; index++) {
                byte[] part = Arrays.copyOfRange(data, index * 4, Math.min(data.length, index * 4 + 4));
                byte[] checked = new byte[part.length + 1];
                // The index is part of the checksummed bytes, so a sequence cannot be mistaken for
                // another position.
                checked[0] = (byte) index;
                System.arraycopy(part, 0, checked, 1, part.length);
                // The CRC is cut to 7 bits so 0x80 can mark a sequence header. The index keeps
                // 0x80 set, which leaves room for indexes up to 127.
                add(0x80 | (crc8(checked) & 0x7F), 0x80 | index);
                for (byte b : part) {
                    // 0x100 marks data bytes, so they can never be read as control values below
                    // 0x100.
                    add(0x100 | (b & 0xFF));
                }
            }
        }
    }

    /** The packet lengths of one round, in sending order. */
    public int[] getEncodedData() {
        // A copy is returned, so the caller cannot change the encoder's buffer.
        return Arrays.copyOf(lengths, count);
    }

    private void add(int... values) {
        for (int value : values) {
            if (count == lengths.length) {
                lengths = Arrays.copyOf(lengths, count * 2);
            }
            lengths[count++] = value;
        }
    }

    /** CRC-8/MAXIM (polynomial 0x31 reflected, 0x8C), as AirKiss uses it. */
    private static int crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            int value = b & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                // The bits are shifted out lowest first, which is the reflected form.
                boolean mix = ((crc ^ value) & 0x01) != 0;
                crc >>>= 1;
                if (mix) {
                    crc ^= 0x8C;
                }
                value >>>= 1;
            }
        }
        return crc & 0xFF;
    }
}
