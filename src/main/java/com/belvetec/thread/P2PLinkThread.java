/*
 * Opens a client link for BelveTecP2PTool and reports each outcome to the tool's handler as
 * message code 1000, then keeps the link open until the tool is stopped. In live mode it first
 * gets a session id and connects by UID, storing both on the tool; in playback mode it reuses the
 * tool's sid. It then starts the AV client, sends an IO control, starts a P2PReplyThread and
 * polls, closing the link on exit in live mode only.
 */
package com.belvetec.thread;

import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.belvetec.camera.BelveTecP2PTool;

public class P2PLinkThread implements Runnable{
    private BelveTecP2PTool belveTecP2PTool;

    private static String TAG=P2PLinkThread.class.getSimpleName();

    /**
     * A true isPlayBack skips session creation, the UID connect, and the CloseP2P call at the end.
     */
    public P2PLinkThread(boolean isPlayBack, BelveTecP2PTool belveTecP2PTool){
        this.isPlayBack=isPlayBack;
        this.belveTecP2PTool=belveTecP2PTool;
    }
    private boolean isPlayBack =false;
    private int ret=0;
    @Override
    public void run() {

            Log.i(TAG,"thread start:"+belveTecP2PTool.getUid());
            // Returns at once if the tool is already stopped or this thread was interrupted before
            // any work began.
            if(belveTecP2PTool.isStop()||Thread.currentThread().isInterrupted()){
                Log.e(TAG,"已经在运行了");
                return;
            }
            int sid=belveTecP2PTool.getSid();

            if(!isPlayBack) {
                int session=IOTCAPIs.IOTC_Get_SessionID();
                belveTecP2PTool.setSession(session);
                // Each failing step sends code 1000 with the negative return in arg1 and ends the
                // thread, so the handler sees only the first error.
                if (session < 0) {
                    Message message = Message.obtain();
                    message.what = 1000;
                    message.arg1 = session;
                    belveTecP2PTool.myHandle.sendMessage(message);
                    return;
                }
                sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(belveTecP2PTool.getUid(), belveTecP2PTool.getSession());
                belveTecP2PTool.setSid(sid);
                if (sid < 0) {
                    Message message = Message.obtain();
                    message.what = 1000;
                    message.arg1 = sid;
                    belveTecP2PTool.myHandle.sendMessage(message);
                    return;
                }

            }




            int[] resend=new int[1];
            resend[0]=0;
        int[] result=new int[1];
        // The AV index is stored on the tool before it is checked, so a negative value is visible
        // there as well.
        int avChannel= AVAPIs.avClientStart2(sid, belveTecP2PTool.getUser(), belveTecP2PTool.getPassword(), 20000, result, belveTecP2PTool.getChannelId(), resend);
            belveTecP2PTool.setAvIndex(avChannel);
            Log.e("this.avIndex", String.valueOf(avChannel));
            if (avChannel < 0) {


                int err = avChannel;
                // -20009 reaches the handler as -6; every other negative value passes through
                // unchanged.
                if (err == -20009)
                    err = -6;
                Message message = Message.obtain();
                message.what = 1000;
                message.arg1 = err;



                belveTecP2PTool.myHandle.sendMessage(message);

                return;
            }

            byte[] data = new byte[2];
            ret = AVAPIs.avSendIOCtrl(avChannel, 255, data, data.length);
            if (ret < 0) {


                Message message = Message.obtain();
                message.what = 1000;
                message.arg1 = ret;
                belveTecP2PTool.myHandle.sendMessage(message);
                return;
            }

            P2PReplyThread replyThread = new P2PReplyThread(belveTecP2PTool);
            Thread loginsuccess = new Thread(replyThread);
            loginsuccess.start();
            // arg1 2 is sent only after the IO control succeeded and the reply thread has started.
            Message message = Message.obtain();
            message.what = 1000;
            message.arg1 = 2;
            belveTecP2PTool.myHandle.sendMessage(message);

            // A stop or interrupt is noticed within about one 500 ms sleep.
            while (!belveTecP2PTool.isStop() && !Thread.currentThread().isInterrupted()) {

                SystemClock.sleep(500);

            }


            if(!isPlayBack)
            belveTecP2PTool.CloseP2P();
            // Clears the reply thread's running flag and interrupts its thread so it stops as
            // well.
            replyThread.isRunning=false;
            loginsuccess.interrupt();

    }


}
