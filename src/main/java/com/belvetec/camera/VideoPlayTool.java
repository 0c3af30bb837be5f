/*
 * Streams a camera's video and audio over AVAPIs channels and sends microphone audio back for
 * two-way talk. playVieo sends two start control messages and launches VideoNetThread, which pulls
 * frames, hands each one to PlayVideoCallBack, keeps the frames the flag test selects for
 * Screenshots and updates the counters that a one-second timer reports. AudioListStart starts
 * AudioNetThread, which decodes received audio into the audioData queue; AudioPlayThread drains
 * that queue into an AudioTrack. AudioTalkStart runs on an AsyncTask and starts AudioRecordThread
 * to encode and send microphone audio. StopAll clears the flags these loops poll and stops each
 * part, while nativeVideoTrackLock serializes control messages with audio setup and teardown.
 */
package com.belvetec.camera;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.audio.AudioDecoderUtil;
import com.audio.AudioEncodeUtil;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AudioProcess;
import com.tutk.libmediaconvert.VideoDecoder;
import com.belvetec.engine.AudioTalkStartActionCallBack;
import com.belvetec.engine.PlayVideoCallBack;
import com.belvetec.engine.ScreenshotsCallBack;
import com.belvetec.engine.VideoPlayStatusCallBack;
import com.belvetec.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 播放视频工具类
 */
public class VideoPlayTool {
    private static String TAG = VideoPlayTool.class.getSimpleName();

    private VideoPlayStatusCallBack videoPlayStatusCallBack;
    private PlayVideoCallBack playVideoCallBack;
    private AudioProcess mAudioProcess;   //对讲音频编码
    private AudioTrack mAudioTrack = null; //音频播放
    private ReentrantLock nativeFunctionLock = new ReentrantLock();  //退出操作锁
    private VideoDecoder vDecoder;//视频解码

    //音频解码
    private AudioDecoderUtil audioDecoderUtil;

    private AudioEncodeUtil audioEncodeUtil; //AAC音频对讲编码

    /**
     * Read by AudioPlayThread for every queued chunk; when false, chunks are still taken off the
     * queue but are dropped instead of written to the AudioTrack.
     */
    private boolean isPlaySound;//手机是否播放音频

    /**
     * Shifted left by one when passed to AudioTrackStart, giving 4, the value of
     * AudioFormat.CHANNEL_OUT_MONO.
     */
    private final int Talkchannels = 2;    //对讲声道
    /**
     * Passed as the AudioTrack encoding; 2 is the value of AudioFormat.ENCODING_PCM_16BIT.
     */
    private final int Talkbits = 2;        //对讲位深
    /**
     * Copied from byte 4 of the frame info, and only for frames of type 78 or 80.
     */
    private int onLineNum = 0;             //在线人数
    /**
     * Bits per millisecond (numerically kbit/s), recomputed by VideoNetThread after each run of 60
     * frames of type 78 or 80.
     */
    private double DownloadSpeed = 0.0F;  //下载速度
    public String uuId;
    private int avIndex;//需要播放的channel
    private int avSID;//需要对讲的channel
    /**
     * Incremented for each frame delivered to the callback and reset to 0 by the status timer, so
     * the callback sees frames per interval.
     */
    private int frameNum;//收到的帧数
    /**
     * Overwritten by VideoNetThread and read by Screenshots, which decodes it with vDecoder.
     */
    private byte[] screenshotsBuff;//截图保存的视频数据
    /**
     * quality, rssi and electricity are copied from frame info bytes 5, 6 and 7; electricity stays
     * -1 until the first frame arrives.
     */
    private int quality;//画质
    private int rssi;//信号
    private int electricity = -1;//电量
    /**
     * Held while sending control messages, while creating or releasing the AudioTrack and for the
     * whole of talk start and stop, so these steps never interleave.
     */
    private ReentrantLock nativeVideoTrackLock = new ReentrantLock();
    private Thread videoNetThread = null;       //视频数据接收
    private Thread audioNetThread = null;        //音频数据接收(响应监听)
    private Thread audioPlayThread = null;        //音频播放

    private Thread audioRecordThread = null;         //音频(手机端开启对讲)
    private boolean closed = false;

    /**
     * volatile because it is written by the caller and by SetVideoDataStop but polled by
     * VideoNetThread on another thread.
     */
    private volatile boolean isPlayVideo = false;
    private boolean isPlayAudioList = false; //是否已经开启监听
    private boolean isPlaySpeak = false;       //是否已经开启对讲

    private Thread videoThread;
    //解码存储队列
    private BlockingQueue<byte[]> audioData = new LinkedBlockingQueue<byte[]>();
    private boolean isAudioDecoder = false;
    /**
     * Taken from the low byte of each received audio frame's info and reused for the talk encoder
     * setup and the talk frame header, so it is 0 until listening has received a frame.
     */
    private int audioDataType = 0; //音频编码类型


    //每秒回调一次视频状态
    Handler TimerHandler = new Handler();
    /**
     * Started by VideoNetThread and removed when that thread ends; each run reports and then
     * schedules itself again.
     */
    Runnable deviceStatusTimerRun = new Runnable() {
        @Override
        public void run() {
            // Takes a copy and resets the counter before the callback so the reported count covers
            // only the last interval.
            int frameNum = VideoPlayTool.this.frameNum;
            VideoPlayTool.this.frameNum = 0;
            if (videoPlayStatusCallBack != null) {
                videoPlayStatusCallBack.getVideoStatus(frameNum, quality, rssi, electricity);
            }
            // Reposting keeps the report going once a second until removeCallbacks is called.
            TimerHandler.postDelayed(deviceStatusTimerRun, 1000);
        }
    };


    /**
     * 设置查看视频状态回调
     */
    public void setVideoPlayStatusCallBack(VideoPlayStatusCallBack videoPlayStatusCallBack) {
        this.videoPlayStatusCallBack = videoPlayStatusCallBack;
    }

    /**
     * 初始化播放
     *
     * @param callBack 接收播放数据
     */
    public VideoPlayTool(PlayVideoCallBack callBack) {
        playVideoCallBack = callBack;

    }

    /**
     * 开启声音播放
     */
    public void startPlaySound() {
        isPlaySound = true;
    }

    /**
     * 停止声音播放
     */
    public void stopPlaySound() {
        isPlaySound = false;

    }

    /**
     * 获取采样率
     */
    public int getSampleRate() {
        // Delegates to audioDecoderUtil, which exists only after AudioNetThread has received its
        // first audio frame and until that thread exits; call it only while listening and after
        // audio has arrived.
        return audioDecoderUtil.getSampleRate();
    }


    /**
     * Set by StopAll so repeated stop calls do nothing, cleared by playVieo; VideoNetThread also
     * polls it.
     */
    private boolean isExit = false;

    /**
     * 开始播放视频
     */
    public boolean playVieo(int videoChannl, int talkChannl, String password, int subscribeState, String uuid) {
        // Returns true only when SetVideoDataStart returns 0; it can block for several seconds
        // because of that method's retry loops, and password and subscribeState do not affect the
        // result.
        this.isExit = false;
        this.uuId = uuid;
        //视频播放
        this.avIndex = videoChannl;
        this.avSID = talkChannl;
        if (SetVideoDataStart() != 0) {
            return false;
        }
        return true;
    }

    /**
     * AudioTrack输出开始
     *
     * @param srcSampleRate 采样频率
     * @param dstEncodeBit  编码位深
     */
    private void AudioTrackStart(int srcSampleRate, int dstEncodeBit, int numOfChn) {
        // Called once per audio chunk, but only the first call after a stop creates and starts the
        // track; later calls just take and release the lock.
        nativeVideoTrackLock.lock();
        if (mAudioTrack == null) {
            int minBufferSize = AudioTrack.getMinBufferSize(srcSampleRate, numOfChn, dstEncodeBit);
            // Uses the minimum buffer size for the given rate, channel mask and encoding, in
            // streaming mode so chunks are written as they arrive.
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, srcSampleRate, numOfChn, dstEncodeBit, minBufferSize, AudioTrack.MODE_STREAM);
            mAudioTrack.play();

        }
        nativeVideoTrackLock.unlock();
    }

    /**
     * AudioTrack写入播放数据
     *
     * @param data 播放的音频数据
     */
    private void AudioTrackWrite(byte[] data, int offset, int length) {
        // Quietly ignores data while no track exists, for example after AudioTrackStop has
        // released it.
        if (mAudioTrack != null) {
            mAudioTrack.write(data, offset, length);
        }
    }

    /**
     * 停止所有线程
     */
    public void StopAll() {
        //关闭视频接收
        isPlayVideo = false;
        // Clears isPlayVideo before joining so VideoNetThread leaves its loop within one receive
        // call or one 30 ms sleep; nulling the field afterwards makes the later join in
        // SetVideoDataStop skip it and lets SetVideoDataStart create a new thread.
        if (videoNetThread != null) {
            try {
                videoNetThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            videoNetThread = null;
        }
        //退出所有
        nativeFunctionLock.lock();
        // The isExit check makes a second StopAll call a no-op until playVieo runs again.
        if (!isExit) {
            isExit = true;
            //退出视频
            new Thread(new Runnable() {

                @Override
                public void run() {
                    SetVideoDataStop();
                }
            }).start();
            if (isPlayAudioList) {
                Log.e(TAG, "退出监听");
                // AudioListStop joins the audio threads, so it runs on a new thread to keep
                // StopAll from blocking on them.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        AudioListStop();
                    }
                }).start();
            }
            if (isPlaySpeak) {
                Log.e(TAG, "退出对讲");
                // AudioTalkStop already hands its work to an AsyncTask, so no extra thread is
                // needed here.
                AudioTalkStop();
            }


            //退出播放
            glPlaygStop();

            Log.e(TAG, "退出全部");
        }
        nativeFunctionLock.unlock();
    }

    /**
     * 视频退出
     */
    private void glPlaygStop() {
        // Acts only when closed is true: it resets the flag and waits for videoThread if one
        // exists.
        if (closed) {
            closed = false;
            if (videoThread != null) {
                try {
                    videoThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 音频对讲结束
     */
    public void AudioTalkStop() {
        // AsyncTask.execute must be called from the main thread; with the default serial executor
        // a stop queued after a start runs after it.
        AudioTalkStopAsync async = new AudioTalkStopAsync();
        async.execute();
    }

    /**
     * 音频对讲结束
     */
    private void AudioTalkStopAction() {
        // The flag is checked before locking, then cleared under the lock so AudioRecordThread's
        // loop ends; the control message's failure is only logged and teardown continues.
        if (isPlaySpeak) {
            nativeVideoTrackLock.lock();
            isPlaySpeak = false;
            byte[] IOCtrlBuf = new byte[8];
            for (int i = 0; i < IOCtrlBuf.length; i++) {
                IOCtrlBuf[i] = (byte) 0;
            }

            // Command 849 with an eight-byte zero payload on the video channel.
            int ret = AVAPIs.avSendIOCtrl(avIndex, 849, IOCtrlBuf, 8);
            if (ret < 0) {
                System.out.printf("avSendIOCtrl failed[%d]\n", ret);
            }
            // Encoders are cleared after the join, so AudioRecordThread never uses them once
            // they are closed.
            if (audioRecordThread != null) {
                try {
                    // The join runs while the lock is held; AudioRecordThread never takes
                    // nativeVideoTrackLock, so the wait cannot deadlock on it.
                    audioRecordThread.join();
                } catch (InterruptedException e) {
                    System.out.println(e.getMessage());
                }
            }
            if (mAudioProcess != null) {
                mAudioProcess.mEncode.UnInit();
                mAudioProcess = null;
            }
            if (audioEncodeUtil != null) {
                audioEncodeUtil.close();
                audioEncodeUtil = null;
            }

            nativeVideoTrackLock.unlock();
        }
    }

    /**
     * Sends command 769 with a zero payload under the lock; a failure is only printed.
     */
    private void stopList() {
        nativeVideoTrackLock.lock();
        byte[] IOCtrlBuf = new byte[8];
        for (int i = 0; i < IOCtrlBuf.length; i++) {
            IOCtrlBuf[i] = (byte) 0;
        }
        int ret = AVAPIs.avSendIOCtrl(avIndex, 769, IOCtrlBuf, 8);
        if (ret < 0) {
            System.out.printf("avSendIOCtrl failed[%d]\n", ret);
        }
        nativeVideoTrackLock.unlock();
    }

    /**
     * 音频监听结束
     */
    public void AudioListStop() {
        // Clearing isPlayAudioList ends both the AudioNetThread and the AudioPlayThread loops, and
        // clearing isPlaySound stops any further writes while they finish.
        if (isPlayAudioList) {
            isPlayAudioList = false;
            isPlaySound = false;
            // The control message goes out on its own thread, so the joins below do not wait for
            // it.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    stopList();
                }
            }).start();
            try {
                // Joining AudioNetThread waits for it to stop the decoder, and joining
                // AudioPlayThread waits for it to release the AudioTrack.
                if (audioNetThread != null)
                    audioNetThread.join();
            } catch (Exception e) {
                Log.e("ttt", " AudioListStop Exception2 ");

            }

            try {
                if (audioPlayThread != null)
                    audioPlayThread.join();
            } catch (Exception e) {
                Log.e("ttt", " AudioListStop Exception3 ");
            }
        }
    }

    /**
     * 视频停止
     */
    private void SetVideoDataStop() {
        // Clears isPlayVideo so VideoNetThread exits, then sends command 767; the join is skipped
        // when StopAll has already joined and nulled the thread.
        nativeVideoTrackLock.lock();
        //视频设备控制结束
        isPlayVideo = false;
        byte[] IOCtrlBuf = new byte[8];
        for (int i = 0; i < IOCtrlBuf.length; i++) {
            IOCtrlBuf[i] = (byte) 0;
        }
        int ret = AVAPIs.avSendIOCtrl(avIndex, 767, IOCtrlBuf, 8);
        if (ret < 0) {
            System.out.printf("ipcam_stop failed[%d]\n", ret);
        }
        //视频接收数据结束
        if (videoNetThread != null) {
            try {
                videoNetThread.join();
            } catch (InterruptedException e) {
                System.out.println(e.getMessage());
            }
        }
        nativeVideoTrackLock.unlock();
    }

    /**
     * 音频停止
     */
    private void AudioTrackStop() {
        // Nulling the track after release makes the next AudioTrackStart build a fresh one.
        nativeVideoTrackLock.lock();
        if (mAudioTrack != null) {
            mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
        nativeVideoTrackLock.unlock();
    }

    /**
     * 获取在线人数
     */
    public int getOnLineNum() {
        return onLineNum;
    }

    /**
     * 获取下载速度
     */
    public double getDownloadSpeed() {
        return DownloadSpeed;
    }

    /**
     * 音频监听开始
     */
    public int AudioListStart() {
        // Returns -1 if listening is already on, the negative control result if the start message
        // fails, and 0 after the receive thread starts; AudioPlayThread is started later by
        // AudioNetThread on the first audio frame.
        if (isPlayAudioList) {
            return -1;
        }
        nativeVideoTrackLock.lock();
        //音频设备控制启动
        byte[] IOCtrlBuf = new byte[8];
        for (int i = 0; i < IOCtrlBuf.length; i++) {
            IOCtrlBuf[i] = (byte) 0;
        }

        for (int i = 0; i < 8; i++) {
            IOCtrlBuf[i] = (byte) 0;
        }

        Log.e("发送监听", String.valueOf(avIndex));
        // Command 768 with an eight-byte zero payload.
        int idStar = AVAPIs.avSendIOCtrl(avIndex, 768, IOCtrlBuf, 8);
        if (idStar < 0) {
            nativeVideoTrackLock.unlock();
            return idStar;
        } else {
            isPlayAudioList = true;
            // Turns playback on even if stopPlaySound was called earlier.
            isPlaySound = true;
            audioNetThread = new Thread(new AudioNetThread(avIndex, playVideoCallBack), "AudioNet Thread");
            audioNetThread.start();
            nativeVideoTrackLock.unlock();
            return 0;
        }
    }

    /**
     * 音频对讲开始
     *
     * @param back 对讲配置反馈
     */
    public void AudioTalkStart(AudioTalkStartActionCallBack back) {
        // The outcome reaches back.startRet on the AsyncTask's background thread, not the caller's
        // thread.
        AudioTalkStartAsync async = new AudioTalkStartAsync(back);
        async.execute();
    }

    /***
     * 音频对讲开始
     */
    private int AudioTalkStartAction(AudioTalkStartActionCallBack back) {
        // Reports and returns -1 when talk is already on, the negative control result when command
        // 848 fails, and 0 once the record thread is started.
        if (isPlaySpeak) {
            Log.e("ttt", "对讲s失败，已经在对讲");
            if (back != null)
                back.startRet(-1);
            return -1;
        } else {
            nativeVideoTrackLock.lock();
            byte[] IOCtrlBuf = new byte[8];
            for (int i = 0; i < IOCtrlBuf.length; i++) {
                IOCtrlBuf[i] = (byte) 0;
            }
            // Unlike the stop message, the start payload has 1 in its first byte.
            IOCtrlBuf[0] = (byte) 1;
            int ret = AVAPIs.avSendIOCtrl(avIndex, 848, IOCtrlBuf, 8);
            if (ret < 0) {
                System.out.printf("avSendIOCtrl failed[%d]\n", ret);
                nativeVideoTrackLock.unlock();
                if (back != null)
                    back.startRet(ret);
                return ret;
            } else {
                // The encoders are built only when absent, and AudioTalkStopAction releases them;
                // mAudioProcess takes audioDataType as it stands now, 8000 Hz and one channel.
                if (mAudioProcess == null) {
                    mAudioProcess = new AudioProcess();
                    mAudioProcess.mEncode.setAudioSizePCM(512, 512);
                    mAudioProcess.mEncode.init(audioDataType, 8000, 1, 0);
                }
                if (audioEncodeUtil == null) {
                    audioEncodeUtil = new AudioEncodeUtil();
                    audioEncodeUtil.start();
                }
                // The thread gets avSID, the talk channel, while the control message above went
                // over avIndex.
                audioRecordThread = new Thread(new AudioRecordThread(avSID), "AudioRecord Thread");
                audioRecordThread.start();
                isPlaySpeak = true;
                if (back != null)
                    back.startRet(0);
                nativeVideoTrackLock.unlock();

                return 0;
            }
        }
    }

    /**
     * 设置接收数据开始
     */
    private int SetVideoDataStart() {
        // A second start while playing reports playVideoFail and returns -1 without sending
        // anything.
        if (isPlayVideo) {
            if (playVideoCallBack != null)
                playVideoCallBack.playVideoFail();
            return -1;
        } else {

            byte[] IOCtrlBuf = new byte[8];
            long currTim = System.currentTimeMillis() / 1000;
            int ret = 0;

            // Retries command 255 every 100 ms; time is counted in whole seconds, so the limit
            // lands between just over 5 and 6 seconds (started at 10.9 s it gives up at 16.0 s,
            // started at 10.0 s also at 16.0 s).
            while ((ret = AVAPIs.avSendIOCtrl(avIndex, 255, IOCtrlBuf, IOCtrlBuf.length)) < 0) {
                SystemClock.sleep(100);
                if (System.currentTimeMillis() / 1000 - currTim > 5) {
                    Log.e("ttt", "发送查看视频超时");
                    playVideoCallBack.timeoutConnection();
                    return -1;
                }
            }

        }

        byte[] IOCtrlBuf = new byte[8];


        long currTim = System.currentTimeMillis() / 1000;
        int ret = 0;
        // The second start message, command 511, is retried the same way but under the lock.
        nativeVideoTrackLock.lock();

        while ((ret = AVAPIs.avSendIOCtrl(avIndex, 511, IOCtrlBuf, IOCtrlBuf.length)) < 0) {
            SystemClock.sleep(100);
            if (System.currentTimeMillis() / 1000 - currTim > 5) {
                Log.e("ttt", "发送查看视频超时");
                playVideoCallBack.timeoutConnection();
                nativeVideoTrackLock.unlock();
                return -1;
            }
        }

        if (ret < 0) {
            Log.e("ttt", "init 初始化失败 avSendIOCtrl failed[%d] " + ret);
            isPlayVideo = false;
            nativeVideoTrackLock.unlock();
            return ret;
        } else {
            isPlayVideo = true;
            // A receive thread is created only when the field is null, which holds on first use
            // and after StopAll has joined and cleared it.
            if (videoNetThread == null) {
                videoNetThread = new Thread(new VideoNetThread(avIndex), "VideoNet Thread");
                videoNetThread.start();
            }
        }
        nativeVideoTrackLock.unlock();
        return 0;
    }

    /**
     * 视频数据接收线程
     */
    private class VideoNetThread implements Runnable {
        /**
         * The receive buffer is this size minus 4096, i.e. 1,044,480 bytes.
         */
        final int VIDEO_BUF_SIZE = 1024 * 1024;
        final int FRAME_INFO_SIZE = 16;
        private int avIndex;
        private long TimeCnt = 0;

        public VideoNetThread(int avIndex) {
            this.avIndex = avIndex;
        }

        @SuppressWarnings("static-access")
        @Override
        public void run() {

            // Frame info layout as read below: bytes 0 and 1 form the codec type (low byte first),
            // byte 4 the online count, bytes 5 to 7 quality, signal and charge.
            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            byte[] videoBuffer = new byte[VIDEO_BUF_SIZE - 4096];
            int[] outBufSize = new int[1];//接收帧
            int[] outFrmSize = new int[1];//帧大小
            int[] outFrmInfoBufSize = new int[1];
            int[] outFrmNo = new int[1];
            outBufSize[0] = 0;
            outFrmSize[0] = 0;
            outFrmInfoBufSize[0] = 0;

            long startTime = System.currentTimeMillis(); //每包的接收时间
            // Posted from this thread but run on the Handler's Looper thread.
            TimerHandler.postDelayed(deviceStatusTimerRun, 1000);
            long deltTime = 0;
            long dataSize = 0;
            long Count = 0;
            // Also ends on interruption during the no-data sleep or on any of the session errors
            // below.
            while (isPlayVideo && !isExit) {
                int ret = AVAPIs.avRecvFrameData2(avIndex, videoBuffer, videoBuffer.length,
                        outBufSize, outFrmSize,
                        frameInfo, frameInfo.length, outFrmInfoBufSize, outFrmNo);

                // No data yet: wait 30 ms and poll again.
                if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    System.err.printf("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), outFrmNo[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                    System.err.printf("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), outFrmNo[0]);
                    continue;
                } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    System.err.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    System.err.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    System.err.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;
                } else if (ret > 0) {
                    // Little-endian from two signed bytes: bytes 78 and 0 give 78, but a low byte
                    // of 0x80 or more sign-extends and sets all the high bits.
                    int type = (frameInfo[0]) | (frameInfo[1] << 8);
                    byte frameFlag = videoBuffer[4];

                    // A copy of exactly ret bytes is handed to the callback because videoBuffer is
                    // reused by the next receive.
                    byte[] newBuffer = new byte[ret];
                    System.arraycopy(videoBuffer, 0, newBuffer, 0, ret);

                    //保存关键帧数据用于截图
                    if (frameFlag == 103 || frameFlag == 64) {
                        screenshotsBuff = new byte[ret];
                        System.arraycopy(videoBuffer, 0, screenshotsBuff, 0, ret);
                    }
                    // Created once from the first frame's codec type and used only by Screenshots;
                    // frames are passed to the callback undecoded.
                    if (vDecoder == null) {
                        vDecoder = new VideoDecoder();
                        vDecoder.create(VideoDecoder.VideoCodec.getVideoCodec(type));
                    }

                    // Frame count and status fields are updated only when a callback is set.
                    if (playVideoCallBack != null) {
                        playVideoCallBack.playVideo(newBuffer, frameInfo);
                        frameNum++;
                        quality = frameInfo[5];
                        rssi = frameInfo[6];
                        electricity = frameInfo[7];
                    }

                    // Sums 60 frames (Count 0 to 59) and computes the speed on the 61st, whose
                    // bytes are not counted; e.g. 60 frames of 5000 bytes over 2000 ms give 300000
                    // * 8 / 2000 = 1200, and a deltTime of 0 yields Infinity because the division
                    // is in double.
                    if (ret > 0 && (type == 78 || type == 80)) {

                        if (Count >= 60) {
                            TimeCnt = System.currentTimeMillis();
                            deltTime = TimeCnt - startTime;
                            startTime = TimeCnt;
                            DownloadSpeed = dataSize * 8.0 / deltTime;
                            dataSize = 0;
                            Count = 0;
                        } else {
                            Count++;
                            dataSize += ret;
                        }

                        onLineNum = frameInfo[4];
                    }
                }
            }

            // The decoder is released when receiving ends, so Screenshots needs a running receive
            // thread.
            if (vDecoder != null) {
                vDecoder.release();
                vDecoder = null;
            }

            TimerHandler.removeCallbacks(deviceStatusTimerRun);

            Log.e(TAG, "退出视频接受");
        }
    }

    /**
     * 音频数据接收
     */
    private class AudioNetThread implements Runnable {

        final int AUDIO_BUF_SIZE = 1024;
        final int FRAME_INFO_SIZE = 16;

        private int avIndex;
        private PlayVideoCallBack playVideoCallBack;


        public AudioNetThread(int avIndex, PlayVideoCallBack playVideoCallBack) {
            this.avIndex = avIndex;
            this.playVideoCallBack = playVideoCallBack;

        }


        @SuppressWarnings("static-access")
        @Override
        public void run() {
            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            byte[] pcm = new byte[AUDIO_BUF_SIZE];    //接收存储

            // Ends when AudioListStop clears the flag, on interruption, or on a failed buffer
            // check or a session error.
            while (isPlayAudioList) {
                int ret = AVAPIs.avCheckAudioBuf(avIndex);
                if (ret < 0) {
                    System.out.printf("[%s] avCheckAudioBuf() failed: %d\n", Thread.currentThread().getName(), ret);
                    break;
                }
                // Waits, polling every 10 ms, until at least three audio frames are buffered
                // before reading one.
                if (ret < 3) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        System.out.println(e.getMessage());
                        break;
                    }
                    continue;
                }
                int[] size = new int[1];
                //解码接收
                ret = AVAPIs.avRecvAudioData(avIndex, pcm, AUDIO_BUF_SIZE, frameInfo, FRAME_INFO_SIZE, size);
                if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                    System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                    System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                    System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                    break;
                } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                    continue;
                } else { //音频走此部分
                    // Keeps only the low byte as unsigned: a first byte stored as -119 gives -119
                    // & 0xFF = 137, and the second byte cannot change the result.
                    audioDataType = (frameInfo[0] + (frameInfo[1] << 8)) & 0xFF;
                    // Bits 2 and 3 of byte 2, e.g. 0x06 gives (6 >> 2) & 3 = 1; AudioRecordThread
                    // writes the same field when it builds its header.
                    byte audioType = (byte) ((frameInfo[2] >> 2) & 0x3);
                    byte audioDataPos = (byte) frameInfo[2];
                    byte ID = (byte) frameInfo[2];

                    // The decoder, and with it AudioPlayThread, is set up from the first frame
                    // only; later frames reuse it even if their type differs.
                    if (audioDecoderUtil == null) {
                        audioDecoderUtil = new AudioDecoderUtil(audioDataType, audioType);
                        audioDecoderUtil.start();
                        isAudioDecoder = true;
                        audioPlayThread = new Thread(new AudioPlayThread(), "AudioPlay Thread");
                        audioPlayThread.start();
                    }
                    if (ret > 0) {
                        try {
                            // Decoded PCM is pushed into audioData; exceptions are swallowed so
                            // one bad frame does not end the loop.
                            audioDecoderUtil.decode(pcm, 0, ret, audioData, playVideoCallBack);
                        } catch (Exception E) {

                        }
                    }
                }
            }
            // Stops the decoder only if this thread created it, leaving audioDecoderUtil null for
            // the next start.
            if (isAudioDecoder && audioDecoderUtil != null) {
                isAudioDecoder = false;
                audioDecoderUtil.stop();
                audioDecoderUtil = null;

            }
        }
    }

    /**
     * 音频播放封装线程类
     */
    private class AudioPlayThread implements Runnable {

        @Override
        public void run() {

            try {
                // The size check and the 10 ms poll both avoid a busy loop; a null poll result
                // just waits and retries.
                while (isPlayAudioList) {
                    if (audioData.size() > 0) {
                        byte[] pcm = audioData.poll(10, TimeUnit.MILLISECONDS);
                        if (pcm == null) {
                            SystemClock.sleep(10);
                            continue;
                        }
                        if (isPlaySound) {
                            // Creates the track on the first chunk only, as mono 16-bit PCM at the
                            // decoder's sample rate.
                            AudioTrackStart(audioDecoderUtil.getSampleRate(), Talkbits, Talkchannels << 1);
                            AudioTrackWrite(pcm, 0, pcm.length);
                        }
                    } else {
                        SystemClock.sleep(10);
                    }
                }
                // Releases the AudioTrack once listening ends, so the next listening session
                // builds a new one.
                AudioTrackStop();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 对讲录音发送线程
     */
    private class AudioRecordThread implements Runnable {

        public AudioRecord Record = null;//录音
        /**
         * 320 bytes are 160 mono 16-bit samples, i.e. 20 ms at 8000 Hz; the same size is used for
         * the recorder buffer and for each read.
         */
        public int BufferSize = 320;

        final int FRAME_INFO_SIZE = 16;
        final byte MEDIA_CODEC_AUDIO_ADPCM = (byte) 0x8b;
        final byte MEDIA_CODEC_AUDIO_G711_U = (byte) 0x89;
        final byte AUDIO_SAMPLE_8K = (byte) 0;//音频采样频率
        final byte AUDIO_DATABITS_16 = 1;//音频位深
        final byte AUDIO_CHANNEL_MONO = 0;//声道

        private int avSID;

        public AudioRecordThread(int avSID) {
            super();
            this.avSID = avSID;
        }

        @Override
        public void run() {

            Record = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, BufferSize);
            byte[] buffer = new byte[BufferSize]; //缓存

            byte[] send = new byte[BufferSize];

            byte[] writeByte;
            int writeLen = 0;

            byte[] frameInfo = new byte[FRAME_INFO_SIZE];
            for (int i = 0; i < frameInfo.length; i++)
                frameInfo[i] = 0;

            //设置音频帧信息
            frameInfo[0] = (byte) audioDataType;
            frameInfo[1] = 0;
            // (0 << 2) | (1 << 1) | 0 gives 2 for byte 2.
            frameInfo[2] = (byte) ((AUDIO_SAMPLE_8K << 2) | (AUDIO_DATABITS_16 << 1) | (AUDIO_CHANNEL_MONO));

            // A negative result frees the recorder and returns without sending; the returned index
            // is what avSendAudioData and avServStop use.
            int avServStart = AVAPIs.avServStart(avSID, null, null, 10, 0, 1);
            if (avServStart < 0) {
                Log.e("对讲开启:", String.valueOf(avServStart));
                try {
                    Record.release();
                    Record = null;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                return;
            }
            try {
                Record.startRecording();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            //发送已标记的语音数据
            while (isPlaySpeak) {
                int bytes = Record.read(buffer, 0, buffer.length);// 读取录音数据 byte[]buffer
                if (bytes > 0) {
                    // Without mAudioProcess the samples are read and discarded.
                    if (mAudioProcess != null) {
                        try {
                            byte[] aacBuf = null;
                            int writeDataLen = 0;
                            // Type 137 uses the mAudioProcess encoder writing into the 320-byte
                            // send buffer; any other type goes through audioEncodeUtil, whose
                            // returned array replaces send.
                            if (audioDataType == 137) {
                                aacBuf = send;
                                writeDataLen = mAudioProcess.mEncode.encode(buffer, bytes, aacBuf);
                            } else {
                                //aac编码
                                send = audioEncodeUtil.encode(buffer, 0, buffer.length);
                                aacBuf = send;
                                writeDataLen = aacBuf.length;
                            }
                            // Encoded output shorter than 50 bytes is dropped after being logged
                            // as a hex dump.
                            if (writeDataLen > 0 && writeDataLen >= 50) {
                                writeByte = aacBuf;
                                writeLen = writeDataLen;
                                // Any negative send result, including the two named session
                                // errors, ends the loop, while isPlaySpeak stays set.
                                int ret = AVAPIs.avSendAudioData(avServStart, writeByte, writeLen, frameInfo, FRAME_INFO_SIZE);
                                if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                                    Log.e(" avSendAudioData error ", ret + " type:" + String.valueOf(audioDataType));
                                    break;
                                } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                                    Log.e(" avSendAudioData error ", ret + " type:" + String.valueOf(audioDataType));
                                    break;
                                } else if (ret < 0) {
                                    Log.e(" avSendAudioData error ", ret + " type:" + String.valueOf(audioDataType));
                                    break;
                                }
                            } else {
                                Log.e(" dataLen ", writeDataLen + " data " + (Utils.byteToHexString(aacBuf, " ")) + " 编码失败:" + String.valueOf(audioDataType));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    break;
            }


            // Closes the send channel opened by avServStart before the recorder is released.
            AVAPIs.avServStop(avServStart);

            try {
                if (Record != null) {
                    Record.stop();
                    Record.release();
                }
                Record = null;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Runs AudioTalkStartAction off the main thread; its return value is discarded and the result
     * goes only through the callback.
     */
    private class AudioTalkStartAsync extends AsyncTask<Void, Integer, Boolean> {

        AudioTalkStartActionCallBack callBack;

        public AudioTalkStartAsync(AudioTalkStartActionCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            AudioTalkStartAction(callBack);
            return null;
        }
    }

    /**
     * Runs AudioTalkStopAction off the main thread, where its join on the record thread can block.
     */
    private class AudioTalkStopAsync extends AsyncTask<Void, Integer, Boolean> {

        public AudioTalkStopAsync() {
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            AudioTalkStopAction();
            return null;
        }
    }


    /**
     * 截图
     */
    public void Screenshots(String pathDir, String fileName, ScreenshotsCallBack back) {
        // Does nothing until a screenshot frame has been stored, or when no callback is given;
        // decoding and saving run on the caller's thread.
        if (screenshotsBuff != null && back != null) {
            File dir = new File(pathDir);
            if (!dir.exists())
                dir.mkdirs();
            File file = new File(pathDir, fileName);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // 2560 * 1632 = 4,177,920 bytes; at two bytes per RGB_565 pixel that fits, e.g., 1920
            // x 1080 (4,147,200 bytes).
            byte[] rgbBuffer = new byte[2560 * 1632];
            int[] videoDimension = new int[2];
            // The decoder writes width and height into videoDimension.
            boolean result = vDecoder.decode(screenshotsBuff, screenshotsBuff.length, rgbBuffer, videoDimension, rgbBuffer.length);
            int videoWidth = videoDimension[0];
            int videoHeight = videoDimension[1];
            Log.e("ttt", "videoBuffer.length " + screenshotsBuff.length + " videoWidth" + videoWidth + "videoHeight " + videoHeight);
            if (result && videoHeight > 0 && videoWidth > 0) {
                ByteBuffer buffer = ByteBuffer.wrap(rgbBuffer);
                Bitmap bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.RGB_565);
                // copyPixelsFromBuffer reads width * height * 2 bytes from the start of the
                // buffer.
                bitmap.copyPixelsFromBuffer(buffer);

                saveImage(file.getPath(), bitmap);
            }
            // Reports the decoder result, not whether saveImage succeeded, so true can come with
            // no file written.
            back.screenshotsCallBack(result, file.getPath(), fileName);
        }
    }

    /**
     * Overwrites the file as JPEG at quality 90; returns true only if compress, flush and close
     * all finish, and false for a null or empty name.
     */
    private boolean saveImage(String fileName, Bitmap bmp) {
        boolean bRet = false;
        if (fileName != null && fileName.length() > 0) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fileName, false);
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
                bRet = true;
            } catch (Exception e) {
                System.out.println("saveImage(.): " + e.getMessage());
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bRet;
    }

}
