package com.soltetor.camera.util.airkiss;

import android.util.Log;

import com.belvetec.utils.Utils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Random;

/**
 * Wi-Fi provisioning by AirKiss: sends the encoded packet lengths in rounds as UDP to port on the
 * host of the system property smartconfig.host (default the broadcast address) until stopSend or
 * the device answers on the same port. The answer is the AirKiss random byte, the device number as
 * 8 raw bytes (told as hex) and the P2P UID as zero-ended text; the device's address is its IP.
 */
public class SmartConfig {

    public interface SmartConfigCallBack {
        void SmartConfigSendBefore();

        /** Sending ended after count rounds. */
        void SmartConfigSendFinish(int count);

        void SmartConfigCallSuccess(String deviceNo, String uid, String ip);
    }

    private static final String TAG = "SmartConfig";
    private static final int PACKET_INTERVAL_MS = 5;
    private final int port;
    private final SmartConfigCallBack callBack;
    private volatile boolean sending;
    private volatile Thread sendThread;
    private DatagramSocket replySocket;

    public SmartConfig(int port, SmartConfigCallBack callBack) {
        this.port = port;
        this.callBack = callBack;
    }

    /**
     * Restarts from scratch: the previous listener is closed first so its port can be bound again,
     * and the previous send thread quits once sendThread points at the new one.
     */
    public void startSend(String ssid, String password) {
        stopSend();
        // nextInt(255) + 1 is 1 to 255, so the byte is never 0 and the zero-filled probes heard on
        // the same port never pass as an answer; 200 becomes the byte -56 and is compared that
        // way.
        final byte random = (byte) (new Random().nextInt(255) + 1);
        final AirKissEncoder encoder = new AirKissEncoder(ssid, password, random);
        sending = true;
        callBack.SmartConfigSendBefore();
        try {
            // Created unbound because the reuse option must be set before bind.
            replySocket = new DatagramSocket(null);
            replySocket.setReuseAddress(true);
            replySocket.bind(new InetSocketAddress(port));
            final DatagramSocket socket = replySocket;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(socket, random);
                }
            }, TAG + "-reply").start();
        } catch (SocketException e) {
            // Without a listener the probes still go out, but no answer can be reported.
            Log.e(TAG, "cannot listen on " + port, e);
        }
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                send(encoder.getEncodedData());
            }
        }, TAG + "-send");
        sendThread.start();
    }

    public void stopSend() {
        sending = false;
        if (replySocket != null) {
            replySocket.close();
            replySocket = null;
        }
    }

    /**
     * Runs on its own thread and calls SmartConfigSendFinish from it on any exit. A round cut
     * short by stopSend is still counted; one broken by an error is not.
     */
    private void send(int[] lengths) {
        int rounds = 0;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            InetAddress host = InetAddress.getByName(System.getProperty("smartconfig.host", "255.255.255.255"));
            // Every encoded length must be 0 to 512, the size of this buffer; the bytes sent are
            // zeros and only the length carries data.
            byte[] zeros = new byte[0x200];
            while (sending && sendThread == Thread.currentThread()) {
                for (int i = 0; i < lengths.length && sending && sendThread == Thread.currentThread(); i++) {
                    socket.send(new DatagramPacket(zeros, lengths[i], host, port));
                    Thread.sleep(PACKET_INTERVAL_MS);
                }
                rounds++;
            }
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "send stopped", e);
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        callBack.SmartConfigSendFinish(rounds);
    }

    /**
     * Ends when the socket is closed by stopSend, by a new startSend or after a valid answer.
     * SmartConfigCallSuccess is called on this thread.
     */
    private void receive(DatagramSocket socket, byte random) {
        byte[] buffer = new byte[256];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            // Our own packets are zero-filled; the answer starts with the random byte.
            if (packet.getLength() > 9 && buffer[0] == random) {
                String deviceNo = Utils.bytesToHexString(Arrays.copyOfRange(buffer, 1, 9));
                String uid = Utils.toString(Arrays.copyOfRange(buffer, 9, packet.getLength()));
                sending = false;
                socket.close();
                callBack.SmartConfigCallSuccess(deviceNo, uid, packet.getAddress().getHostAddress());
                return;
            }
        }
    }
}
