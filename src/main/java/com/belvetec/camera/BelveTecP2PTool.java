/*
 * Runs one camera link: Start hands this tool to a new P2PLinkThread, and the session, channel and
 * AV ids are kept here through setSession, setSid and setAvIndex. Connection state comes back
 * through myHandle to the ClientP2pListener on the main thread. Each request builds a zero-filled
 * little-endian payload, stores its callback in the field the reply side reads, and sends on the
 * current avIndex, which is -1 until it is set. Stop and the download flags are volatile, so the
 * threads given this tool see changes made on other threads, and CloseP2P stops the channel before
 * closing the session.
 */
package com.belvetec.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belvetec.domain.DeviceInfo;
import com.belvetec.engine.ClientP2pListener;
import com.belvetec.engine.DelRemoteRecordingCallBack;
import com.belvetec.engine.GetCloudVideoSwitchStatusCallback;
import com.belvetec.engine.GetDeviceInfoReqCallBack;
import com.belvetec.engine.GetDeviceNoCallback;
import com.belvetec.engine.GetDeviceWifiInformationReqCallBack;
import com.belvetec.engine.GetInfraredNightReqCallBack;
import com.belvetec.engine.GetMotionDetectionDensitivityCallBack;
import com.belvetec.engine.GetMotionDetectionPushFrequencyCallback;
import com.belvetec.engine.GetPowerLightCallBack;
import com.belvetec.engine.GetReminderSoundCallBack;
import com.belvetec.engine.GetTimeFormatReqCallBack;
import com.belvetec.engine.GetVideoLengthCallBack;
import com.belvetec.engine.GetVideoListReqCallBack;
import com.belvetec.engine.GetVideoModeReqCallBack;
import com.belvetec.engine.GetVideoRotateCallBack;
import com.belvetec.engine.GetVideoSharpnessCallBack;
import com.belvetec.engine.GetWifiCallBack;
import com.belvetec.engine.LanSearchCallBack;
import com.belvetec.engine.PTZCommandCallBack;
import com.belvetec.engine.RemotePlayBackReqCallBack;
import com.belvetec.engine.RestartDeviceReqCallBack;
import com.belvetec.engine.RestoreFactoryCallBack;
import com.belvetec.engine.SetCloudVideoSwitchStatusCallback;
import com.belvetec.engine.SetFactoryParameterReqCallBack;
import com.belvetec.engine.SetFormatSdCardCallBack;
import com.belvetec.engine.SetInfraredNightReqCallBack;
import com.belvetec.engine.SetMotionDetectionDensitivityCallBack;
import com.belvetec.engine.SetMotionDetectionPushFrequencyCallback;
import com.belvetec.engine.SetPowerLightCallBack;
import com.belvetec.engine.SetReminderSoundCallBack;
import com.belvetec.engine.SetTimeFormatReqCallBack;
import com.belvetec.engine.SetTimeReqCallBack;
import com.belvetec.engine.SetVideoLengthCallBack;
import com.belvetec.engine.SetVideoModeReqCallBack;
import com.belvetec.engine.SetVideoRotateCallBack;
import com.belvetec.engine.SetVideoSharpnessCallBack;
import com.belvetec.engine.SetWifiCallBack;
import com.belvetec.engine.UpdatePwdCallBack;
import com.belvetec.engine.VideoDownloadReqCallBack;
import com.belvetec.thread.DownloadVideoThread;
import com.belvetec.thread.P2PLinkThread;
import com.belvetec.utils.Utils;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.st_LanSearchInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One P2P connection to a camera: an IOTC session and an AV client channel (0 live, or the
 * playback / download channel on the live tool's session), opened by P2PLinkThread. Request
 * methods store their callback in the matching public field and send an IOCTRL; P2PReplyThread
 * decodes the reply into that field. They return the send result (< 0: not sent, no callback).
 */
public class BelveTecP2PTool {

    /**
     * Each request method overwrites its field, so two requests of one kind before a reply leave
     * only the second callback stored; the callback held when the reply is decoded is the one
     * called.
     */
    public GetDeviceInfoReqCallBack getDeviceInfoReqCallBack;
    public UpdatePwdCallBack updatePwdCallBack;
    public RestoreFactoryCallBack restoreFactoryCallBack;
    public SetVideoModeReqCallBack setVideoModeReqCallBack;
    public GetVideoModeReqCallBack getVideoModeReqCallBack;
    public SetVideoRotateCallBack setVideoRotateCallBack;
    public GetVideoRotateCallBack getVideoRotateCallBack;
    public SetVideoSharpnessCallBack setVideoSharpnessCallBack;
    public GetVideoSharpnessCallBack getVideoSharpnessCallBack;
    public GetPowerLightCallBack getPowerLightCallBack;
    public SetPowerLightCallBack setPowerLightCallBack;
    public SetFormatSdCardCallBack setFormatSdCardCallBack;
    public GetVideoLengthCallBack getVideoLengthCallBack;
    public SetVideoLengthCallBack setVideoLengthCallBack;
    public GetWifiCallBack getWifiCallBack;
    public SetWifiCallBack setWifiCallBack;
    public GetVideoListReqCallBack getVideoListReqCallBack;
    public DelRemoteRecordingCallBack delRemoteRecordingCallBack;
    public VideoDownloadReqCallBack videoDownloadReqCallBack;
    public RemotePlayBackReqCallBack remotePlayBackReqCallBack;
    public RestartDeviceReqCallBack restartDeviceReqCallBack;
    public GetReminderSoundCallBack getReminderSoundCallBack;
    public SetReminderSoundCallBack setReminderSoundCallBack;
    public PTZCommandCallBack ptzCommandCallBack;
    public SetFactoryParameterReqCallBack setFactoryParameterReqCallBack;
    /**
     * Filled by getDeviceNo, not by a method named after this field.
     */
    public GetDeviceNoCallback getDeviceIdCallback;
    public SetInfraredNightReqCallBack setInfraredNightReqCallBack;
    public GetInfraredNightReqCallBack getInfraredNightReqCallBack;
    public SetTimeReqCallBack setTimeReqCallBack;
    public GetTimeFormatReqCallBack getTimeFormatReqCallBack;
    public SetTimeFormatReqCallBack setTimeFormatReqCallBack;
    public GetDeviceWifiInformationReqCallBack getDeviceWifiInformationReqCallBack;
    public GetCloudVideoSwitchStatusCallback getCloudVideoSwitchStatusCallback;
    public SetCloudVideoSwitchStatusCallback setCloudVideoSwitchStatusCallback;
    public GetMotionDetectionPushFrequencyCallback getMotionDetectionPushFrequencyCallback;
    public SetMotionDetectionPushFrequencyCallback setMotionDetectionPushFrequencyCallback;
    /**
     * Filled by GetMotionDerectReq; the set request uses setMotionDetectionDensitivityCallBack
     * below.
     */
    public GetMotionDetectionDensitivityCallBack motionDetectionDensitivityCallBack;
    public SetMotionDetectionDensitivityCallBack setMotionDetectionDensitivityCallBack;

    /** P2PLinkThread posts what 1000 with the state in arg1; the listener hears it on the main thread. */
    public Handler myHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The volatile listener is read once into a local, so a setClientP2pListener(null) on
            // another thread between the null check and the call cannot reach P2pState with null.
            ClientP2pListener l = clientP2pListener;
            if (msg.what == 1000 && l != null) {
                // Passes the uid held now, which ModifConfig may have changed since the link
                // started.
                l.P2pState(uid, msg.arg1);
            }
        }
    };

    private String uid;
    private String user;
    private String password;
    private final String name;
    /**
     * session, sid and avIndex stay -1 until the setters store opened ids.
     */
    private int session = -1;
    private int sid = -1;
    private int avIndex = -1;
    /**
     * 0 is the live channel; playback and download tools get theirs through setChannelId.
     */
    private int channelId = 0;
    /**
     * Read only when Start creates the link thread, so setPlayBack must come before Start to
     * matter.
     */
    private boolean isPlayBack;
    /**
     * volatile so the threads started with this tool see Stop, stopPlayback and the download flag
     * at once, whichever thread writes them.
     */
    private volatile boolean stop;
    private volatile boolean download;
    private volatile ClientP2pListener clientP2pListener;

    public BelveTecP2PTool(String uid, String user, String password, String name) {
        this.uid = uid;
        this.user = user;
        this.password = password;
        this.name = name;
    }

    /** Searches the LAN; a non-empty result goes to mLanSearchDeviceList, then mLanSearchFinsh. */
    public static void mLanSearch(LanSearchCallBack callBack) {
        // Blocks the calling thread for up to the 2000 given as the search timeout, so this must
        // not run on the main thread.
        st_LanSearchInfo[] found = IOTCAPIs.IOTC_Lan_Search(new int[1], 2000);
        List<DeviceInfo> list = new ArrayList<>();
        for (st_LanSearchInfo info : found) {
            // Entries keep the order the search returned them in.
            list.add(new DeviceInfo(info.UID, info.IP, info.DeviceNo, info.Pid));
        }
        // On an empty search only mLanSearchFinsh is called, so a caller must not wait for a list.
        if (!list.isEmpty()) {
            callBack.mLanSearchDeviceList(list);
        }
        callBack.mLanSearchFinsh();
    }

    // ---- session -------------------------------------------------------------------------------

    public void Start() {
        // Clearing stop lets a tool that was stopped run again; each call starts another link
        // thread, so calling Start twice runs two.
        stop = false;
        new Thread(new P2PLinkThread(isPlayBack, this), "P2PLink " + name).start();
    }

    public void Stop() {
        // Only raises the flag; nothing is closed here, which is CloseP2P's job.
        stop = true;
    }

    public void CloseP2P() {
        // The AV client runs on the session, so it is stopped first and the session closed after.
        AVAPIs.avClientStop(avIndex);
        IOTCAPIs.IOTC_Session_Close(sid);
    }

    /** Ends a playback or download channel; the shared session stays open. */
    public void stopPlayback() {
        // The flag is raised before the channel is stopped, so a thread woken by the stop already
        // sees it.
        stop = true;
        AVAPIs.avClientStop(avIndex);
    }

    public void startDownloadVideo() {
        // Set before the thread starts, so its first check of isDownload reads true.
        download = true;
        new Thread(new DownloadVideoThread(this), "Download " + name).start();
    }

    public void stopDownloadVideo() {
        // Only clears the flag; the download thread ends when it next reads it.
        download = false;
    }

    public boolean isDownload() {
        return download;
    }

    public boolean isStop() {
        return stop;
    }

    public void setPlayBack(boolean playBack) {
        isPlayBack = playBack;
    }

    public void setClientP2pListener(ClientP2pListener listener) {
        clientP2pListener = listener;
    }

    public St_SInfo checkSessionInfo() {
        St_SInfo info = new St_SInfo();
        // The result code of the check is not returned; the caller gets only the filled St_SInfo.
        IOTCAPIs.IOTC_Session_Check(sid, info);
        return info;
    }

    /**
     * Changes only the stored values; a running session keeps going until a new Start reads these.
     */
    public void ModifConfig(String uid, String user, String pwd) {
        this.uid = uid;
        this.user = user;
        this.password = pwd;
    }

    public String getUid() {
        return uid;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public int getSession() {
        return session;
    }

    public void setSession(int session) {
        this.session = session;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getAvIndex() {
        return avIndex;
    }

    public void setAvIndex(int avIndex) {
        this.avIndex = avIndex;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setUpdatePwdCallBack(UpdatePwdCallBack callBack) {
        updatePwdCallBack = callBack;
    }

    public void setGetWifiCallBack(GetWifiCallBack callBack) {
        getWifiCallBack = callBack;
    }

    public void setSetWifiCallBack(SetWifiCallBack callBack) {
        setWifiCallBack = callBack;
    }

    public void setVideoDownloadReqCallBack(VideoDownloadReqCallBack callBack) {
        videoDownloadReqCallBack = callBack;
    }

    // ---- requests ------------------------------------------------------------------------------

    private static ByteBuffer payload(int size) {
        // Fresh arrays are all zero, so every byte no put reaches goes out as 0.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private int send(int type, ByteBuffer data) {
        // Sends the whole array up to capacity, not up to the position, so padding is included:
        // SetIPNCStreamCtrl writes 5 bytes and 8 are sent.
        return AVAPIs.avSendIOCtrl(avIndex, type, data.array(), data.capacity());
    }

    private static void putString(ByteBuffer b, int offset, String s, int field) {
        // s must not be null; the bytes are UTF-8, so a cut can split a multi-byte character.
        byte[] v = s.getBytes(StandardCharsets.UTF_8);
        b.position(offset);
        // At most field - 1 bytes are written, leaving a zero at the field's end: a 40-byte
        // password becomes 31 bytes and a 0. The position is left after the string, so later puts
        // must set it again.
        b.put(v, 0, Math.min(v.length, field - 1));
    }

    public int getDeviceInfoReq(GetDeviceInfoReqCallBack callBack) {
        getDeviceInfoReqCallBack = callBack;
        // The request body is 8 zero bytes.
        return send(816, payload(8));
    }

    /** Old and new password, 32 bytes each. */
    public int SetIPNCPasswdCtrl(String oldPwd, String newPwd) {
        // Takes no callback: the reply goes to updatePwdCallBack, which setUpdatePwdCallBack must
        // set before this call.
        ByteBuffer b = payload(64);
        putString(b, 0, oldPwd, 32);
        putString(b, 32, newPwd, 32);
        return send(818, b);
    }

    public int GetIPNCStreamCtrl(GetVideoSharpnessCallBack callBack) {
        getVideoSharpnessCallBack = callBack;
        return send(802, payload(8));
    }

    /** quality 1 (720p), 3 (640x480) or 5 (352x240). */
    public int SetIPNCStreamCtrl(int channel, byte quality, SetVideoSharpnessCallBack callBack) {
        setVideoSharpnessCallBack = callBack;
        // channel fills bytes 0-3, quality byte 4, bytes 5-7 stay 0.
        return send(800, payload(8).putInt(channel).put(quality));
    }

    public int GetVideoRotateMode(GetVideoRotateCallBack callBack) {
        getVideoRotateCallBack = callBack;
        return send(882, payload(8));
    }

    /** mode 0 normal, 1 flip, 2 mirror, 3 both. */
    public int SetVideoRotateMode(int mode, SetVideoRotateCallBack callBack) {
        setVideoRotateCallBack = callBack;
        // Bytes 0-3 carry channel 0, the mode byte 4.
        return send(880, payload(8).putInt(0).put((byte) mode));
    }

    public int setTimeReq(int epochSec, int tzHours, SetTimeReqCallBack callBack) {
        setTimeReqCallBack = callBack;
        // epochSec in bytes 0-3, tzHours in bytes 4-7.
        return send(61480, payload(8).putInt(epochSec).putInt(tzHours));
    }

    /** {control, speed, point, limit, aux, channel}; control 102 is the lens (point 0 open, 1 close). */
    public int PTZCommandReq(int control, int speed, int point, int limit, int aux, int channel,
                             PTZCommandCallBack callBack) {
        ptzCommandCallBack = callBack;
        // Each value is cast to a byte in order at bytes 0-5, so only its low 8 bits are sent:
        // point -1 goes out as 0xFF; bytes 6 and 7 stay 0.
        return send(4097, payload(8).put((byte) control).put((byte) speed).put((byte) point)
                .put((byte) limit).put((byte) aux).put((byte) channel));
    }

    /** Reads the state behind control (point -1 changes nothing), e.g. 102 the lens. */
    public int PTZCommandReq(int control, PTZCommandCallBack callBack) {
        // speed, limit, aux and channel are sent as 0.
        return PTZCommandReq(control, 0, -1, 0, 0, 0, callBack);
    }

    public int SetFormatSdCard(SetFormatSdCardCallBack callBack) {
        setFormatSdCardCallBack = callBack;
        return send(896, payload(8));
    }

    public int getVideoLengthReq(GetVideoLengthCallBack callBack) {
        getVideoLengthCallBack = callBack;
        return send(61470, payload(8));
    }

    /** len in seconds. */
    public int setVideoLengthCtrl(int channel, int len, SetVideoLengthCallBack callBack) {
        setVideoLengthCallBack = callBack;
        // channel in bytes 0-3, len in bytes 4-7.
        return send(61472, payload(8).putInt(channel).putInt(len));
    }

    public int GetVideoModeReq(GetVideoModeReqCallBack callBack) {
        getVideoModeReqCallBack = callBack;
        return send(786, payload(8));
    }

    /** mode 0 off, 1 full time, 2 alarm, 9 from start to end (seconds of the day), laid out as the get reply. */
    public int SetVideoModeReq(int mode, int start, int end, SetVideoModeReqCallBack callBack) {
        setVideoModeReqCallBack = callBack;
        // Layout: 0, mode, 0, start, end at bytes 0, 4, 8, 12 and 16; mode 9 with start 3600 and
        // end 7200 records from 01:00 to 02:00.
        return send(784, payload(20).putInt(0).putInt(mode).putInt(0).putInt(start).putInt(end));
    }

    public int GetMotionDerectReq(GetMotionDetectionDensitivityCallBack callBack) {
        motionDetectionDensitivityCallBack = callBack;
        return send(806, payload(8));
    }

    /** sensitivity 0 (off), 33, 66 or 99, where the get reply carries it (byte 4). */
    public int SetMotionDerectReq(int sensitivity, SetMotionDetectionDensitivityCallBack callBack) {
        setMotionDetectionDensitivityCallBack = callBack;
        // Bytes 0-3 stay 0 so sensitivity lands at byte 4.
        return send(804, payload(8).putInt(0).putInt(sensitivity));
    }

    public int getMotionDetectionPushFrequency(GetMotionDetectionPushFrequencyCallback callBack) {
        getMotionDetectionPushFrequencyCallback = callBack;
        return send(61496, payload(8));
    }

    /** minutes between two motion alarms pushed to the phone. */
    public int setMotionDetectionPushFrequency(int minutes, SetMotionDetectionPushFrequencyCallback callBack) {
        setMotionDetectionPushFrequencyCallback = callBack;
        // minutes in bytes 0-3, the rest 0.
        return send(61498, payload(8).putInt(minutes));
    }

    public int getReminderSoundReq(GetReminderSoundCallBack callBack) {
        getReminderSoundCallBack = callBack;
        return send(61462, payload(8));
    }

    /** Sent on the given AV channel; value at byte 1 as in the reply. */
    public int setReminderSoundCtrl(int avIndex, byte value, SetReminderSoundCallBack callBack) {
        setReminderSoundCallBack = callBack;
        // Uses the avIndex argument, not the stored channel, and skips send; the 8 bytes are
        // written out by hand.
        return AVAPIs.avSendIOCtrl(avIndex, 61464, new byte[]{0, value, 0, 0, 0, 0, 0, 0}, 8);
    }

    public int GetInfraredNightReq(GetInfraredNightReqCallBack callBack) {
        getInfraredNightReqCallBack = callBack;
        return send(61452, payload(8));
    }

    /** The values land where the get reply carries them: infrared at 4, night mode at 8, then 12 and 16. */
    public int SetInfraredNightReq(int infrared, int nightMode, int arg3, int arg4,
                                   SetInfraredNightReqCallBack callBack) {
        setInfraredNightReqCallBack = callBack;
        // Bytes 0-3 stay 0, the four values follow at 4, 8, 12 and 16.
        return send(61450, payload(20).putInt(0).putInt(infrared).putInt(nightMode).putInt(arg3).putInt(arg4));
    }

    public int setPowerLightCtrl(byte value, SetPowerLightCallBack callBack) {
        setPowerLightCallBack = callBack;
        // value is byte 0 of the 8.
        return send(61468, payload(8).put(value));
    }

    public int getCloudVideoSwitchStatus(GetCloudVideoSwitchStatusCallback callBack) {
        getCloudVideoSwitchStatusCallback = callBack;
        return send(61488, payload(8));
    }

    public int setCloudVideoSwitchStatus(int status, SetCloudVideoSwitchStatusCallback callBack) {
        setCloudVideoSwitchStatusCallback = callBack;
        // status fills bytes 0-3.
        return send(61490, payload(8).putInt(status));
    }

    /** Records starting in [start, end], camera wall-clock time as epoch seconds. */
    public int getVideoListReq(int start, int end, GetVideoListReqCallBack callBack) {
        getVideoListReqCallBack = callBack;
        // start in bytes 0-3, end in bytes 4-7.
        return send(61474, payload(8).putInt(start).putInt(end));
    }

    /** ids: record ids (start times), 4 bytes little-endian each. */
    public int delRemoteRecordingReq(int arg0, int arg1, int arg2, byte[] ids, DelRemoteRecordingCallBack callBack) {
        delRemoteRecordingCallBack = callBack;
        // The buffer is sized exactly, so no padding: two ids are 8 bytes and the payload 20;
        // ids.length should be a multiple of 4.
        return send(61476, payload(12 + ids.length).putInt(arg0).putInt(arg1).putInt(arg2).put(ids));
    }

    /**
     * command 16 start, 0 pause/resume, 1 stop, 6 seek to seekSec; the record is found by its
     * dateTime ("yyyy-MM-dd HH:mm:ss"); playback then runs on channelId of this session.
     */
    public int remotePlayBackStartReq(int command, int channelId, String dateTime, int type, int duration,
                                      int seekSec, RemotePlayBackReqCallBack callBack) {
        remotePlayBackReqCallBack = callBack;
        // channelId, command and seekSec fill bytes 0-11, the date bytes start at 12 and type and
        // duration follow, so getTieBytes may return at most 10 bytes or put throws
        // BufferOverflowException.
        return send(794, payload(24).putInt(channelId).putInt(command).putInt(seekSec)
                .put(Utils.getTieBytes(dateTime)).put((byte) type).put((byte) duration));
    }

    /** flag 0 start (the file is then served on channelId), 1 cancel, 2 done. */
    public int videoDownloadReq(String dateTime, int type, int duration, int channelId, int flag,
                                VideoDownloadReqCallBack callBack) {
        videoDownloadReqCallBack = callBack;
        // channelId and flag fill bytes 0-7, the date bytes start at 8, so at most 10 of them
        // leave room for type and duration.
        return send(61478, payload(20).putInt(channelId).putInt(flag)
                .put(Utils.getTieBytes(dateTime)).put((byte) type).put((byte) duration));
    }

    /** The camera's own network: mode (WifiMode), auth, SSID and password. */
    public int getDeviceWifiInformationReq(GetDeviceWifiInformationReqCallBack callBack) {
        getDeviceWifiInformationReqCallBack = callBack;
        return send(61486, payload(8));
    }

    public int GetDeviceWifiList() {
        // Stores no callback, so nothing here routes its reply.
        return send(832, payload(8));
    }

    /** ssid: the raw 32 bytes from the camera's list; enctype 1 open, 2 WEP, 3 WPA. */
    public int SetIPNCWifiInfo(byte[] ssid, String pwd, byte mode, byte enctype, byte reserved) {
        ByteBuffer b = payload(76);
        // Copied raw and cut at 32 bytes; a shorter SSID leaves zeros up to byte 31. The password
        // then takes bytes 32-63, cut at 31 bytes.
        b.put(ssid, 0, Math.min(ssid.length, 32));
        putString(b, 32, pwd, 32);
        // putString left the position after the password, wherever it ended, so it is set to 64
        // before mode.
        b.position(64);
        // mode, enctype and reserved go at bytes 64, 65 and 66; 67-75 stay 0. The reply goes to
        // setWifiCallBack, set through setSetWifiCallBack.
        b.put(mode).put(enctype).put(reserved);
        return send(834, b);
    }

    public int getDeviceNo(GetDeviceNoCallback callBack) {
        getDeviceIdCallback = callBack;
        // The callback goes into getDeviceIdCallback.
        return send(61446, payload(8));
    }
}
