package standin.camera;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a camera's Wi-Fi setup modes (a device cannot run here): it hears AirKiss
 * (SmartConfig) packet lengths on loopback, or reads the text of a Wi-Fi QR code, takes the Wi-Fi
 * they carry and answers the phone over UDP as the app's setup screens expect.
 */
final class Provisioning {

    private Provisioning() {
    }

    /** Listens on 127.0.0.1:port until one AirKiss round is decoded, then answers on that port. */
    static void airKiss(final SimulatedCamera camera, final int port) throws IOException {
        final DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    hear(camera, socket, port);
                } catch (IOException e) {
                    socket.close();
                }
            }
        }, "SimulatedCamera-airkiss");
        t.setDaemon(true);
        t.start();
    }

    private static void hear(SimulatedCamera camera, DatagramSocket socket, int port) throws IOException {
        byte[] buf = new byte[1024];
        int[] last = new int[4];
        int total = -1, pwdLen = -1, headers = 0, index = -1, pos = 0, crc = 0;
        byte[] seq = new byte[5];
        byte[] data = new byte[128];
        boolean[] got = new boolean[128];
        InetAddress phone;
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            socket.receive(p);
            phone = p.getAddress();
            int len = p.getLength();
            if (len >= 0x100) {
                // A data byte of the sequence named by the last header; the sequence is kept only
                // when all its bytes came and match its CRC, so a lost packet costs a round.
                if (index >= 0 && pos < 4 && index * 4 + pos < data.length) {
                    seq[1 + pos++] = (byte) len;
                    int size = total > 0 ? Math.min(4, total - index * 4) : 4;
                    if (pos == size && (crc8(seq, pos + 1) & 0x7F) == crc) {
                        for (int i = 0; i < size; i++) {
                            data[index * 4 + i] = seq[1 + i];
                            got[index * 4 + i] = true;
                        }
                    }
                }
                headers = 0;
            } else if (len >= 0x80) {
                // Two headers start a sequence: its CRC, then its index.
                headers++;
                if (headers == 1) {
                    crc = len & 0x7F;
                }
                index = headers == 2 ? len & 0x7F : -1;
                seq[0] = (byte) index;
                pos = 0;
            } else {
                headers = 0;
                index = -1;
                System.arraycopy(last, 1, last, 0, 3);
                last[3] = len;
                if (nibbles(last, 0)) {
                    total = (last[0] == 0x08 ? 0 : last[0] & 0xF) << 4 | last[1] & 0xF;
                } else if (nibbles(last, 4)) {
                    pwdLen = (last[0] & 0xF) << 4 | last[1] & 0xF;
                }
            }
            if (total > 0 && pwdLen >= 0 && pwdLen < total && all(got, total)) {
                break;
            }
        }
        socket.close();
        String pwd = new String(data, 0, pwdLen, StandardCharsets.UTF_8);
        String ssid = new String(data, pwdLen + 1, total - pwdLen - 1, StandardCharsets.UTF_8);
        camera.joinWifi(ssid, pwd);
        byte[] uid = camera.getUid().getBytes(StandardCharsets.US_ASCII);
        byte[] answer = new byte[9 + uid.length + 1];
        answer[0] = data[pwdLen];
        System.arraycopy(SimulatedCamera.hex(camera.getDeviceNo(), 8), 0, answer, 1, 8);
        System.arraycopy(uid, 0, answer, 9, uid.length);
        try (DatagramSocket out = new DatagramSocket()) {
            out.send(new DatagramPacket(answer, answer.length, phone, port));
        }
    }

    /** The four values carry the high nibbles first, first+1, first+2, first+3 in their own high nibbles. */
    private static boolean nibbles(int[] v, int first) {
        for (int i = 0; i < 4; i++) {
            if (v[i] >> 4 != first + i && !(first == 0 && i == 0 && v[i] == 0x08)) {
                return false;
            }
        }
        return true;
    }

    /** CRC-8/MAXIM of the first n bytes, as AirKiss checks each sequence. */
    private static int crc8(byte[] bytes, int n) {
        int crc = 0;
        for (int i = 0; i < n; i++) {
            int value = bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                boolean mix = ((crc ^ value) & 0x01) != 0;
                crc >>>= 1;
                if (mix) {
                    crc ^= 0x8C;
                }
                value >>>= 1;
            }
        }
        return crc;
    }

    private static boolean all(boolean[] got, int n) {
        for (int i = 0; i < n; i++) {
            if (!got[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads "WIFI:T:..;S:ssid;P:pwd;IP:ip;PORT:port;", takes the Wi-Fi, then for 5 s sends
     * [0, own IP (16 bytes), device number (8 bytes), UID (20 bytes)] to ip:port every 100 ms.
     */
    static void wifiQr(final SimulatedCamera camera, String text) {
        final String ip = field(text, "IP");
        final int port = Integer.parseInt(field(text, "PORT"));
        camera.joinWifi(field(text, "S"), field(text, "P"));
        final byte[] answer = new byte[45];
        // Always the loopback address, since the camera runs in this JVM; a real camera reports
        // the address it got on the Wi-Fi it joined.
        byte[] own = "127.0.0.1".getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(own, 0, answer, 1, own.length);
        System.arraycopy(SimulatedCamera.hex(camera.getDeviceNo(), 8), 0, answer, 17, 8);
        byte[] uid = camera.getUid().getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(uid, 0, answer, 25, Math.min(uid.length, 20));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try (DatagramSocket out = new DatagramSocket()) {
                    for (int i = 0; i < 50; i++) {
                        out.send(new DatagramPacket(answer, answer.length, InetAddress.getByName(ip), port));
                        Thread.sleep(100);
                    }
                } catch (IOException | InterruptedException e) {
                    // The phone stopped listening.
                }
            }
        }, "SimulatedCamera-qr");
        t.setDaemon(true);
        t.start();
    }

    private static String field(String text, String key) {
        for (String part : text.substring(text.indexOf(':') + 1).split(";")) {
            if (part.startsWith(key + ":")) {
                return part.substring(key.length() + 1);
            }
        }
        return "";
    }
}
