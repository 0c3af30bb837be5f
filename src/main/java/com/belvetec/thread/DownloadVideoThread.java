/*
 * Pulls frames from the AV channel index held by BelveTecP2PTool for as long as its download flag
 * stays set, and hands each received frame to the tool's download callback. Empty polls sleep
 * briefly. Lost or incomplete frames are logged and skipped. Three session-ending codes go to the
 * error callback, and then the loop ends.
 */
package com.belvetec.thread;

import android.util.Log;

import java.util.Arrays;

import com.tutk.IOTC.AVAPIs;
import com.belvetec.camera.BelveTecP2PTool;

public class DownloadVideoThread implements Runnable{
    /**
     * Supplies the download flag, the AV index and both callbacks; all are read again on each loop
     * pass.
     */
    private BelveTecP2PTool belveTecP2PTool;

    private static String TAG=DownloadVideoThread.class.getSimpleName();
    public DownloadVideoThread(BelveTecP2PTool belveTecP2PTool){
        this.belveTecP2PTool=belveTecP2PTool;

    }

    private static final int VIDEO_BUF_SIZE = 100000;
    private static final int FRAME_INFO_SIZE = 16;
    @Override
    public void run() {

        byte[] outBuf = new byte[FRAME_INFO_SIZE];
        // Frames land in this 100000-byte buffer; only the received length is passed to the callback.
        byte[] sps_pps = new byte[VIDEO_BUF_SIZE];

        int[] outBufSize = new int[1];
        int[] outFrmSize = new int[1];
        int[] outFrmInfoSize = new int[1];
        int[] pFrmNo = new int[1];
        int ret1 = 0;


        outBufSize[0] = 0;
        outFrmSize[0] = 0;
        outFrmInfoSize[0] = 0;
        // The flag is read again before each receive, so clearing it ends the loop once the
        // current call returns.
        while (belveTecP2PTool.isDownload()) {


            // A positive return is the frame length in sps_pps; negative returns are the status
            // codes handled below, and any other value is ignored.
            ret1 = AVAPIs.avRecvFrameData2(belveTecP2PTool.getAvIndex(), sps_pps, sps_pps.length, outBufSize, outFrmSize, outBuf, FRAME_INFO_SIZE, outFrmInfoSize, pFrmNo);
            // no frame ready yet
            if (ret1 == -20012) {
                try {
                    // The 25 ms pause keeps the loop from spinning while nothing arrives; an
                    // interrupt during it ends the download.
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    System.out.println(e.getMessage());
                    break;
                }
                continue;
            } else if (ret1 == -20014) {
                // Lost and incomplete frames are dropped without any callback, and receiving goes
                // on.
                System.out.printf("[%s] Lost video frame number[%d]\n",  Thread.currentThread().getName(), pFrmNo[0]);
                continue;
            } else if (ret1 == -20013) {
                System.out.printf("[%s] Incomplete video frame number[%d]\n",  Thread.currentThread().getName(), pFrmNo[0]);
                continue;
            } else if (ret1 == -20015) {
                // Each of these three codes ends the download and passes that same code to
                // downloadErrorCallBack.
                System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                belveTecP2PTool.videoDownloadReqCallBack.downloadErrorCallBack(-20015);
                break;
            } else if (ret1 == -20016) {
                System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                belveTecP2PTool.videoDownloadReqCallBack.downloadErrorCallBack(-20016);
                break;
            }
            //session can't be used anymore
            else if (ret1 == -20010) {
                System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                belveTecP2PTool.videoDownloadReqCallBack.downloadErrorCallBack(-20010);
                break;
            }
            else if (ret1 > 0) {

                // Hands over a copy trimmed to ret1 bytes, so a 4200-byte frame becomes a
                // 4200-byte array and the receive buffer can be reused on the next pass.
                if(belveTecP2PTool.videoDownloadReqCallBack!=null)
                belveTecP2PTool.videoDownloadReqCallBack.downloadDataCallBack(Arrays.copyOf(sps_pps, ret1));

            }
        }
        Log.e(TAG,"退出视频下载");


    }
}
