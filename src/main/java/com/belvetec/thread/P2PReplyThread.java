/*
 * Runs a receive loop that pulls IO-control replies from one AV channel and turns each reply into
 * a typed callback on a shared P2P tool object. Each message's type code selects a switch branch.
 * That branch slices fixed byte offsets out of a 1024-byte payload, decodes them with Utils
 * helpers and calls the matching callback field only when it is set. One piece of state spans
 * messages: a recording list built up over several reply packets and handed off when the device
 * flags the last packet. The loop runs until isRunning is cleared or the thread is interrupted.
 */
package com.belvetec.thread;

import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.belvetec.camera.BelveTecP2PTool;
import com.belvetec.domain.CameraInfo;
import com.belvetec.domain.St_SWifiAp;
import com.belvetec.domain.VideoInfo;
import com.belvetec.utils.Utils;

import java.util.ArrayList;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Meant to run on its own thread. The channel index and every callback field are read from the
 * tool at the moment they are needed, so a callback registered after start takes effect on the
 * next matching reply.
 */
public class P2PReplyThread implements Runnable {

    /**
     * Log tag for the unknown-type, infrared and exit messages; the other branches log under fixed
     * literal tags.
     */
    private static String TAG = "P2PReplyThread";

    /**
     * Supplies the AV channel index and the UID, and holds every callback field the branches fire.
     * It is assigned only in the constructor.
     */
    private BelveTecP2PTool belveTecP2PTool;
    /**
     * Stop flag checked once per loop pass. Clearing it ends run after the current receive
     * returns, so when the device is idle the delay is at most one receive timeout.
     */
    public boolean isRunning;

    /**
     * Starts in the running state, so run begins looping at once. A null tool fails with a
     * NullPointerException on the first getAvIndex call inside run.
     */
    public P2PReplyThread(BelveTecP2PTool belveTecP2PTool) {
        super();
        this.belveTecP2PTool = belveTecP2PTool;
        isRunning = true;
    }

    @Override
    public void run() {

        // One-element array used as the out-parameter through which the receive call reports each
        // message's type code.
        int[] pIOCtrlType = new int[1];
        // Single payload buffer reused for every message and never cleared, so bytes past the
        // received length still hold data from earlier replies. Every offset read below stays
        // under 1024.
        byte[] pData = new byte[1024];
        int ret;

        // Collects recording entries across several list-reply packets. It is declared outside the
        // loop so it survives between messages, and it is reset to null only after the packet
        // flagged as last.
        Vector<VideoInfo> videoInfofs = null;
        while (!Thread.currentThread().isInterrupted() && isRunning) {
            // Waits at most 100 ms for one reply. A negative result skips straight back to the
            // loop condition, which lets the stop flag be seen while no replies arrive. A
            // non-negative result is the payload length, used below to bound byte dumps.
            ret = AVAPIs.avRecvIOCtrl(belveTecP2PTool.getAvIndex(), pIOCtrlType, pData, pData.length, 100);
            if (ret < 0)
                continue;

            Log.e("ttt", "ioType =" + pIOCtrlType[0]);

            // Each branch reads its own fixed layout from pData. Branches that parse before their
            // null check still do that work when no listener is set. Codes not listed fall through
            // to the default log.
            switch (pIOCtrlType[0]) {


                // 设备信息
                case 817: {
                    // Layout read here: model text at 0-15, vendor text at 16-31, version bytes at
                    // 32-33, ints at 40 and 44, a format byte at 48, four bytes at 52, an int at
                    // 56 and eight id bytes at 60-67. Bytes 34-39 and 49-51 are not read.
                    if (belveTecP2PTool.getDeviceInfoReqCallBack != null) {
                        CameraInfo camerInfo = new CameraInfo();
                        byte[] bs = new byte[16];
                        System.arraycopy(pData, 0, bs, 0, bs.length);
                        camerInfo.setModel(Utils.toString(bs));
                        bs = new byte[16];
                        System.arraycopy(pData, 16, bs, 0, bs.length);
                        camerInfo.setVendor(Utils.toString(bs));
                        bs = new byte[4];
                        System.arraycopy(pData, 32, bs, 0, bs.length);
                        // Passes bytes 32 and 33 in swapped order, then keeps all but the last
                        // character of the returned string.
                        String s = Utils.version(new byte[]{bs[1], bs[0]});
                        camerInfo.setVersion(s.substring(0, s.length()-1));
                        bs = new byte[4];
                        System.arraycopy(pData, 40, bs, 0, bs.length);
                        camerInfo.setTotal(Utils.vtolh(bs));
                        bs = new byte[4];
                        System.arraycopy(pData, 44, bs, 0, bs.length);
                        camerInfo.setFree(Utils.vtolh(bs));
                        camerInfo.setFormat(pData[48]);
                        // The UID comes from the tool, not from the payload.
                        camerInfo.setUid(belveTecP2PTool.getUid());
                        bs = new byte[4];
                        System.arraycopy(pData, 52, bs, 0, bs.length);
                        // Bytes 52-55 pass through Utils.changeBytes before hex formatting, so the
                        // hex text follows the reordered bytes rather than their order on the
                        // wire.
                        bs = Utils.changeBytes(bs);
                        camerInfo.setPid(Utils.bytesToHexString(bs));
                        bs = new byte[4];
                        System.arraycopy(pData, 56, bs, 0, bs.length);
                        camerInfo.setCompileTime(Utils.byte2int(bs));
                        bs = new byte[8];
                        System.arraycopy(pData, 60, bs, 0, bs.length);
                        // Eight bytes give 16 lowercase hex characters, the same form the
                        // type-61447 branch produces for its id.
                        camerInfo.setDeviceNo(Utils.bytesToHexString(bs).toLowerCase());
                        belveTecP2PTool.getDeviceInfoReqCallBack.getDeviceInfoReqCallBack(camerInfo);
                    }
                }
                break;
                // 修改密码
                case 819: {
                    // The reply is reduced to one int from bytes 0-3 and passed on unchanged;
                    // interpreting it is left to the listener.
                    byte[] bytes = new byte[4];
                    System.arraycopy(pData, 0, bytes, 0, bytes.length);
                    int res = Utils.vtolh(bytes);
                    if (belveTecP2PTool.updatePwdCallBack != null) {
                        belveTecP2PTool.updatePwdCallBack.updatePassWord(res);
                    }
                }
                break;
                // 返回时间
                case 929:{
                    Log.e("ttt","回复时间");
                    // Dumps each received byte, bounded by ret so only this reply's bytes are
                    // logged. No callback is fired for this type.
                    for (int i = 0; i < ret; i++) {
                        Log.e("ttt","回复时间" + pData[i]);
                    }
                    break;
                }

                case 839:
                case 945: {

                }
                break;
                // 恢复出厂
                case 61449: {
                    Log.e("ttt", "回复出厂61449");
                    // Reports true as soon as a reply of this type arrives; the payload is not
                    // inspected.
                    if (belveTecP2PTool.restoreFactoryCallBack != null) {
                        belveTecP2PTool.restoreFactoryCallBack.restoreFactoryRes(true);
                    }
                }
                break;


                // 设置录像模式
                case 785: {
                    Log.e("ttt", "回复设置录像模式");
                    if (belveTecP2PTool.setVideoModeReqCallBack != null) {
                        // The status is the int in bytes 0-3, decoded only when a listener is
                        // present.
                        byte[] bytes = new byte[4];
                        System.arraycopy(pData, 0, bytes, 0, bytes.length);
                        int res = Utils.vtolh(bytes);
                        belveTecP2PTool.setVideoModeReqCallBack.setVideoModeReq(res);
                    }

                }
                break;
                // 获取录像模式
                case 787: {
                    Log.e("ttt", "回复获取录像模式");
                    // The mode comes from byte 4, and two ints come from bytes 12-15 and 16-19.
                    // Bytes 0-3 and 5-11 are skipped. The ints are decoded even when no listener
                    // is set.
                    byte[] bytes = new byte[4];
                    byte[] bytes2 = new byte[4];
                    System.arraycopy(pData, 12, bytes, 0, bytes.length);
                    int tera = Utils.vtolh(bytes);
                    System.arraycopy(pData, 16, bytes2, 0, bytes2.length);
                    int remain = Utils.vtolh(bytes2);
                    if (belveTecP2PTool.getVideoModeReqCallBack != null) {
                        belveTecP2PTool.getVideoModeReqCallBack.getVideoModeReq(pData[4], tera, remain);
                    }

                }
                break;
                // 设置视频旋转
                case 881: {
                    if (belveTecP2PTool.setVideoRotateCallBack != null) {
                        // Only the first byte is forwarded.
                        belveTecP2PTool.setVideoRotateCallBack.setVideoRotateCallBack(pData[0]);
                    }

                }
                break;
                //   得到视频旋转
                case 883: {
                    // Passes byte 0 and byte 4 as two separate values.
                    if (belveTecP2PTool.getVideoRotateCallBack != null)
                        belveTecP2PTool.getVideoRotateCallBack.getVideoRotateCallBack(pData[0], pData[4]);

                }
                break;
                // 设置视频锐度
                case 801: {
                    if (belveTecP2PTool.setVideoSharpnessCallBack != null) {
                        belveTecP2PTool.setVideoSharpnessCallBack.setVideoSharpnessCallBack(pData[0]);
                    }

                }
                break;
                // 得到视频锐度
                case 803: {
                    byte[] bytes = new byte[4];
                    // Unlike most int fields here, this one starts at offset 1, right after the
                    // leading byte, and is decoded with Utils.byteToint instead of Utils.vtolh.
                    System.arraycopy(pData, 1, bytes, 0, bytes.length);
                    byte a = pData[0];
                    int res = Utils.byteToint(bytes);
                    if (belveTecP2PTool.getVideoSharpnessCallBack != null)
                        belveTecP2PTool.getVideoSharpnessCallBack.getVideoSharpnessCallBack(a, res);
                }
                break;
                // 电源指示灯
                case 61467: {
                    Log.e("ttt", "获取电源指示灯状态");
                    if (belveTecP2PTool.getPowerLightCallBack != null) {
                        // The get and set power-light replies (this type and the next) both
                        // forward byte 0 unchanged.
                        byte a = pData[0];
                        belveTecP2PTool.getPowerLightCallBack.getPowerLightCallBack(a);
                    }
                }
                break;
                case 61469: {
                    Log.e("ttt", "设置电源灯状态");

                    if (belveTecP2PTool.setPowerLightCallBack != null) {
                        byte a = pData[0];
                        belveTecP2PTool.setPowerLightCallBack.setPowerLightCallBack(a);
                    }

                }
                break;


                case 897: {
                    Log.e("ttt", "回复设置sd卡");

                    if (belveTecP2PTool.setFormatSdCardCallBack != null) {

                        // The result is taken from byte 4, not byte 0.
                        belveTecP2PTool.setFormatSdCardCallBack.setFormatSdCardCallBack(pData[4]);
                    }
                }
                break;

                case 61471: {
                    Log.e("ttt", "获取录像时常");
                    if (belveTecP2PTool.getVideoLengthCallBack != null) {
                        // The get reply decodes a four-byte int, while the matching set reply
                        // below forwards a single byte.
                        byte[] bytes = new byte[4];
                        System.arraycopy(pData, 0, bytes, 0, bytes.length);
                        int res = Utils.vtolh(bytes);
                        belveTecP2PTool.getVideoLengthCallBack.getVideoLengthCallBack(res);
                    }
                }
                break;
                // 设置录像时长
                case 61473: {
                    Log.e("ttt", "设置录像时常");
                    if (belveTecP2PTool.setVideoLengthCallBack != null) {
                        // Only byte 0 is forwarded here, whereas the get reply above decodes four
                        // bytes.
                        byte a = pData[0];
                        belveTecP2PTool.setVideoLengthCallBack.setVideoLengthCallBack(a);
                    }
                }
                break;
                // 查看设备wifi信息
                case 833: {
                    Log.e("ttt", "返回wifi的信息");
                    // index tracks the read position. It starts just past the 4-byte count and
                    // advances field by field through each record.
                    int index = 0;
                    byte[] bytes = new byte[4];
                    System.arraycopy(pData, 0, bytes, 0, bytes.length);
                    index += bytes.length;
                    int count = Utils.vtolh(bytes);
                    ArrayList<St_SWifiAp> wifi_ap = new ArrayList<>();
                    // 每条记录 36 字节：ssid(32) mode(1) enctype(1) signal(1) status(1)
                    for (int i = 0; i < count && index + 36 <= pData.length; i++) {
                        byte[] bytes2 = new byte[32];
                        St_SWifiAp wi = new St_SWifiAp();
                        System.arraycopy(pData, index, bytes2, 0, bytes2.length);
                        index += bytes2.length;
                        // The raw 32 SSID bytes are stored alongside the decoded text, so the
                        // exact bytes stay available to callers.
                        wi.oldSSID = bytes2;
                        wi.ssid = Utils.toStr(bytes2, 0, bytes2.length);
                        // One 1-byte scratch array is reused for the four single-byte fields, read
                        // in the order mode, enctype, signal, status.
                        byte[] bytes3 = new byte[1];
                        System.arraycopy(pData, index, bytes3, 0, bytes3.length);
                        index += bytes3.length;
                        wi.mode = bytes3[0];
                        System.arraycopy(pData, index, bytes3, 0, bytes3.length);
                        index += bytes3.length;
                        wi.enctype = bytes3[0];
                        System.arraycopy(pData, index, bytes3, 0, bytes3.length);
                        index += bytes3.length;
                        wi.signal = bytes3[0];
                        System.arraycopy(pData, index, bytes3, 0, bytes3.length);
                        index += bytes3.length;
                        wi.status = bytes3[0];
                        if (wi != null) {
                            wifi_ap.add(wi);
                        }
                    }
                    // The list is delivered with true whatever its length, including when it is
                    // empty.
                    if (belveTecP2PTool.getWifiCallBack != null)
                        belveTecP2PTool.getWifiCallBack.wifiInfo(wifi_ap, true);
                }
                break;


                // 设置wifi信息
                case 835: {
                    // The set-wifi result is the int in bytes 0-3, decoded before the null check.
                    byte[] bytes = new byte[4];
                    System.arraycopy(pData, 0, bytes, 0, bytes.length);
                    int s = Utils.vtolh(bytes);
                    if (belveTecP2PTool.setWifiCallBack != null) {
                        belveTecP2PTool.setWifiCallBack.setWifiRes(s);
                    }
                }
                break;

                case 867: {
                    byte[] bytes = new byte[4];
                    int index = 0;
                    System.arraycopy(pData, 0, bytes, 0, bytes.length);
                    index += bytes.length;
                    Utils.vtolh(bytes);
                    bytes = new byte[1];
                    System.arraycopy(pData, index, bytes, 0, bytes.length);

                }
                break;

                // 得到设备端的录像列表，可能分多包返回
                case 61475: {
                    // Header layout: total in bytes 0-3, two reserved bytes, the number of records
                    // in this packet at byte 6 and the last-packet flag at byte 7. Records start
                    // at offset 8.
                    byte[] bytes = new byte[4];
                    System.arraycopy(pData, 0, bytes, 0, bytes.length);
                    int total = Utils.vtolh(bytes);
                    byte[] reserved = {pData[4], pData[5]};
                    // The per-packet count is capped by what the buffer can hold: (1024 - 8) / 8 =
                    // 127. A count byte of 200 therefore still reads only 127 records, and the
                    // copy below never passes the buffer end.
                    int count = Math.min(Utils.byteToint(pData[6]), (pData.length - 8) / 8);
                    int endFlag = Utils.byteToint(pData[7]);
                    // Created on the first packet of a sequence; later packets append to the same
                    // vector until the end flag arrives.
                    if (videoInfofs == null) {
                        videoInfofs = new Vector<>();
                    }
                    // When total is zero or less, this packet's records are skipped, but the end
                    // flag below is still honored, so the listener can receive an empty vector.
                    if (total > 0) {
                        byte[] records = new byte[count * 8];
                        System.arraycopy(pData, 8, records, 0, records.length);
                        // 每条记录 8 字节：时间戳(4) 大小(2) 类型/时长(2)
                        for (int i = 0; i < records.length / 8; i++) {
                            byte[] record = new byte[8];
                            byte[] timeBytes = new byte[4];
                            System.arraycopy(records, i * 8, record, 0, record.length);
                            System.arraycopy(record, 0, timeBytes, 0, timeBytes.length);
                            // The first four record bytes, read with Utils.byteToInt_HL, serve
                            // both as the entry id and as the timestamp text that is formatted for
                            // the UTC zone below.
                            String time = String.valueOf(Utils.byteToInt_HL(timeBytes, 0));
                            byte[] sizeBytes = {record[4], record[5]};
                            // Byte 6 becomes an 8-character binary string padded by
                            // Utils.addZeroForNum, so both nibble substrings below always have
                            // four digits.
                            String bits = Utils.addZeroForNum(Integer.toBinaryString(Utils.byteToint(record[6])), 8);
                            // 第 6 字节低 4 位为类型，高 4 位与第 7 字节拼成时长
                            int type = Integer.parseInt(bits.substring(4, 8), 2);
                            // Example: byte 6 = 0x35 gives bits 00110101, so type is 0101 = 5.
                            // With byte 7 = 2, the duration text is 10 followed by 0011, that is
                            // 100011 = 35. Byte 7 is not padded, so it supplies the high bits in
                            // front of byte 6's upper nibble.
                            int duration = Integer.parseInt(Integer.toBinaryString(Utils.byteToint(record[7]))
                                    + bits.substring(0, 4), 2);
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.setId(Utils.byteToInt_HL(timeBytes, 0));
                            videoInfo.setDateTime(Utils.timeStamp2Date(time, null, TimeZone.getTimeZone("UTC+0")));
                            // Every entry gets the same fixed file-name text; entries differ by
                            // id, time, size, type and duration.
                            videoInfo.setFileName("全天录像");
                            // The size comes from just the two bytes 4-5.
                            videoInfo.setSize(Utils.vtolh(sizeBytes));
                            videoInfo.setType(type);
                            videoInfo.setDuration(duration);
                            videoInfo.setDeviceUuid(belveTecP2PTool.getUid());
                            // Raw bytes 6 and 7 are stored alongside the decoded type and
                            // duration.
                            videoInfo.setByte_6(record[6]);
                            videoInfo.setByte_7(record[7]);
                            videoInfofs.add(videoInfo);
                        }
                    }
                    // Only a flag value of exactly 1 ends the sequence. The gathered vector goes
                    // to the listener, and the field is set to null so the next packet starts a
                    // fresh vector while the listener keeps this one. With no listener set, the
                    // entries are dropped here.
                    if (endFlag == 1) {
                        if (belveTecP2PTool.getVideoListReqCallBack != null) {
                            belveTecP2PTool.getVideoListReqCallBack.getVideoListReqCallBack(total, videoInfofs);
                        }
                        videoInfofs = null;
                    }
                }
                break;

                // 删除远程录像
                case 61477: {
                    if (belveTecP2PTool.delRemoteRecordingCallBack != null) {
                        // The delete result is the int in bytes 0-3.
                        byte[] bytes = new byte[4];
                        System.arraycopy(pData, 0, bytes, 0, bytes.length);
                        int res = Utils.vtolh(bytes);
                        belveTecP2PTool.delRemoteRecordingCallBack.delRemoteRecordingCallBack(res);
                    }

                }
                break;

                case 61479: {
                    if (belveTecP2PTool.videoDownloadReqCallBack != null) {
                        byte[] bytes = new byte[4];
                        System.arraycopy(pData, 0, bytes, 0, bytes.length);
                        int res = Utils.vtolh(bytes);
                        // Passes the int from bytes 0-3 together with byte 4.
                        belveTecP2PTool.videoDownloadReqCallBack.videoDownloadReqCallBack(res, pData[4]);
                    }

                }
                break;

                // 请求远程播放
                case 795: {// 远程播放
                    if (belveTecP2PTool.remotePlayBackReqCallBack != null) {
                        // Start and end are the ints at offsets 0 and 4, forwarded in that order.
                        byte[] bytes2 = new byte[4];
                        System.arraycopy(pData, 0, bytes2, 0, bytes2.length);
                        int start = Utils.vtolh(bytes2);
                        byte[] bytes3 = new byte[4];
                        System.arraycopy(pData, 4, bytes3, 0, bytes3.length);
                        int end = Utils.vtolh(bytes3);
                        belveTecP2PTool.remotePlayBackReqCallBack.remotePlayBackReqCallBack(start, end);
                    }

                }
                break;
                // 重启设备
                case 61461: {
                    if (belveTecP2PTool.restartDeviceReqCallBack != null) {
                        // The restart result is read from byte 4, not byte 0.
                        belveTecP2PTool.restartDeviceReqCallBack.restartDeviceReqCallBack(pData[4]);
                    }
                }
                break;
                // 获取提示音
                case 61463: {
                    if (belveTecP2PTool.getReminderSoundCallBack != null) {
                        // The sound state is read from byte 1 in both sound branches; byte 0 is
                        // unused.
                        byte a = pData[1];
                        belveTecP2PTool.getReminderSoundCallBack.getReminderSoundCallBack(a);
                    }
                }
                break;
                // 设置提示音
                case 61465: {
                    if (belveTecP2PTool.setReminderSoundCallBack != null) {
                        byte a = pData[1];
                        belveTecP2PTool.setReminderSoundCallBack.setReminderSoundCallBack(a);
                    }
                }
                break;

                case 61455:
                    // Only logs the ret received bytes; there is no callback for this type.
                    for (int i = 0; i < ret; i++) {
                        Log.e("ttt", "回复sd卡" + pData[i]);
                    }
                    break;
                // 回复ptz
                case 4097: {
                    if (belveTecP2PTool.ptzCommandCallBack != null) {
                        Log.e("ioMsg-ptz",Utils.byteToHexString(pData," "));

                        // Layout used: command bytes at 0 and 1, bytes at 6 and 7, a start int at
                        // 8-11, an end int at 12-15 and a flag byte at 16. Bytes 2-5 are not read.
                        byte start_ptz_cmd = pData[0];
                        byte ptz_cmd = pData[1];
                        byte start_line = pData[6];
                        byte save_preset = pData[7];
                        int feedbackflag = Utils.byteToint(pData[16]);
                        byte[] bytes2 = new byte[4];
                        byte[] bytes3 = new byte[4];
                        System.arraycopy(pData, 8, bytes2, 0, bytes2.length);
                        System.arraycopy(pData, 12, bytes3, 0, bytes3.length);
                        // These logs print the start bytes through both Utils.vtolh and
                        // Utils.byte2int, but only the Utils.vtolh value is passed to the
                        // callback.
                        Log.e("ioMsg-ptzStartTime","" + Utils.byteToHexString(bytes2," "));
                        Log.e("ioMsg-ptzStartTime2","" + Utils.vtolh(bytes2));
                        Log.e("ioMsg-ptzStartTime3","" + Utils.byte2int(bytes2));
                        int start = Utils.vtolh(bytes2);
                        int end = Utils.vtolh(bytes3);
                        belveTecP2PTool.ptzCommandCallBack.PTZCommandCallBack(start_ptz_cmd, ptz_cmd, start_line, save_preset, start, end, feedbackflag);
                    }

                }
                break;
                // 设置工厂参数
                case 65281: {
                    if (belveTecP2PTool.setFactoryParameterReqCallBack != null) {
                        int video;
                        byte[] bytes3 = new byte[4];
                        System.arraycopy(pData, 0, bytes3, 0, bytes3.length);
                        video = Utils.vtolh(bytes3);
                        belveTecP2PTool.setFactoryParameterReqCallBack.setFactoryParameterReqCallBack(video);
                    }

                }
                break;
                case 61447: {
                    // The id is copied before the null check; its 8 bytes become 16 lowercase hex
                    // characters.
                    byte[] id = new byte[8];
                    System.arraycopy(pData, 0, id, 0, id.length);
                    if (belveTecP2PTool.getDeviceIdCallback != null) {
                        belveTecP2PTool.getDeviceIdCallback.DeviceNo(Utils.bytesToHexString(id).toLowerCase());
                    }
                }
                break;

                // 红外灯设置
                case 61451: {
                    Log.e("ttt", "回复设置红外");
                    if (belveTecP2PTool.setInfraredNightReqCallBack != null) {
                        // Only byte 0 is forwarded.
                        belveTecP2PTool.setInfraredNightReqCallBack.setInfraredNightReqCallBack(pData[0]);
                    }

                }
                break;
                // 得到红外设置
                case 61453: {
                    Log.e(TAG, "获取红外设置");
                    if (belveTecP2PTool.getInfraredNightReqCallBack != null) {
                        byte[] bytes2 = new byte[4];
                        byte[] bytes3 = new byte[4];
                        Log.e("ioMsg",Utils.byteToHexString(pData," "));
                        // Forwards, in this argument order, byte 4, byte 8, the int at 12-15 and
                        // the int at 16-19.
                        System.arraycopy(pData, 12, bytes2, 0, bytes2.length);
                        int start = Utils.vtolh(bytes2);
                        System.arraycopy(pData, 16, bytes3, 0, bytes3.length);
                        int end = Utils.vtolh(bytes3);
                        if (belveTecP2PTool.getInfraredNightReqCallBack != null) {
                            belveTecP2PTool.getInfraredNightReqCallBack.getInfraredNightReqCallBack(pData[4], pData[8], start, end);
                        }
                    }

                }
                break;
                // 设置设备日期时间
                case 61481: {
                    if (belveTecP2PTool.setTimeReqCallBack != null) {
                        byte[] bytes2 = new byte[4];
                        System.arraycopy(pData, 0, bytes2, 0, bytes2.length);
                        // Logs the hex of the whole 1024-byte buffer, not just this reply.
                        Log.d("ioMsgTime-----》", Utils.bytesToHexString(pData));
                        int res = Utils.vtolh(bytes2);
                        belveTecP2PTool.setTimeReqCallBack.setTimeReqCallBack(res);
                    }

                }
                break;
                case 61483: {
                    if (belveTecP2PTool.getTimeFormatReqCallBack != null) {
                        // Both time-format branches reduce the reply to the int in bytes 0-3.
                        byte[] bytes = new byte[4];
                        System.arraycopy(pData, 0, bytes, 0, bytes.length);
                        int res = Utils.vtolh(bytes);
                        belveTecP2PTool.getTimeFormatReqCallBack.getTimeFormatReqCallBack(res);
                    }
                }
                break;


                case 61485: {
                    if (belveTecP2PTool.setTimeFormatReqCallBack != null) {
                        byte[] bytes = new byte[4];
                        System.arraycopy(pData, 0, bytes, 0, bytes.length);
                        int res = Utils.vtolh(bytes);
                        belveTecP2PTool.setTimeFormatReqCallBack.setTimeFormatReqCallBack(res);
                    }
                }
                break;
                // 得到设备wifi信息
                case 61487: {
                    if (belveTecP2PTool.getDeviceWifiInformationReqCallBack != null) {

                        // Layout: byte 0, a signal byte at 4, another byte at 5, a 32-byte SSID at
                        // 6-37 and 16 bytes of text at 38-53. Bytes 1-3 are skipped.
                        byte a = pData[0];
                        byte[] bytes = new byte[32];
                        byte[] bytes2 = new byte[16];
                        byte signal = pData[4];
                        byte signp = pData[5];
                        System.arraycopy(pData, 6, bytes, 0, bytes.length);
                        System.arraycopy(pData, 38, bytes2, 0, bytes2.length);
                        Log.e("ioMsg",Utils.byteToHexString(pData," "));
                        Log.e("ioMsg-signal","" + signp);
                        Log.e("ioMsg-ssidToString", Utils.toString(bytes));
                        belveTecP2PTool.getDeviceWifiInformationReqCallBack.getDeviceWifiInformationReqCallBack(a, signal, signp,
                                Utils.toString(bytes), Utils.toString(bytes2));
                    }
                    break;
                }
                // 获取云录像开关状态
                case 61489: {
                    if (belveTecP2PTool.getCloudVideoSwitchStatusCallback != null) {
                        // Only byte 0 is forwarded for both the get and set cloud-video replies.
                        byte a = pData[0];
                        Log.d("storagePath", "" + a);
                        belveTecP2PTool.getCloudVideoSwitchStatusCallback.getCloudVideoSwitchStatusCallback(a);
                    }
                }
                break;
                // 设置云录像开关状态
                case 61491: {
                    if (belveTecP2PTool.setCloudVideoSwitchStatusCallback != null) {
                        byte a = pData[0];
                        belveTecP2PTool.setCloudVideoSwitchStatusCallback.setCloudVideoSwitchStatusCallback(a);
                    }
                }
                break;
                // 获取移动侦测推送频率
                case 61497: {
                    if (belveTecP2PTool.getMotionDetectionPushFrequencyCallback != null) {
                        // The get reply decodes a four-byte int, while the set reply below
                        // forwards only byte 0.
                        byte[] bytes = new byte[4];
                        System.arraycopy(pData, 0, bytes, 0, bytes.length);
                        int res = Utils.vtolh(bytes);
                        belveTecP2PTool.getMotionDetectionPushFrequencyCallback.getMotionDetectionPushFrequencyCallback(res);
                    }
                }
                break;
                // 设置移动侦测推送频率
                case 61499: {
                    if (belveTecP2PTool.setMotionDetectionPushFrequencyCallback != null) {
                        byte a = pData[0];
                        belveTecP2PTool.setMotionDetectionPushFrequencyCallback.setMotionDetectionPushFrequencyCallback(a);
                    }
                }
                break;
                case 807: {
                    if (belveTecP2PTool.motionDetectionDensitivityCallBack != null) {

                        // Layout: channel byte at 4, ints at 8-11 and 12-15, single bytes at 16
                        // and 17, and a 64-byte block at 18-81 handed over undecoded.
                        byte channel = pData[4];
                        byte density = pData[16];
                        byte density2 = pData[17];
                        byte[] bytes6 = new byte[4];
                        byte[] bytes2 = new byte[4];
                        byte[] bytes3 = new byte[64];


                        System.arraycopy(pData, 8, bytes6, 0, bytes6.length);
                        System.arraycopy(pData, 12, bytes2, 0, bytes2.length);
                        System.arraycopy(pData, 18, bytes3, 0, bytes3.length);

                        belveTecP2PTool.motionDetectionDensitivityCallBack.getDensitivityCallBack(channel,
                                Utils.vtolh(bytes6), Utils.vtolh(bytes2), density, density2, bytes3);
                    }
                }
                break;
                case 805: {
                    if (belveTecP2PTool.setMotionDetectionDensitivityCallBack != null) {
                        // Only byte 0 is forwarded.
                        belveTecP2PTool.setMotionDetectionDensitivityCallBack.setDensitivityCallBack(pData[0]);
                    }
                }
                break;
                default:
                    // Unknown codes are logged and ignored, and the loop continues with the next
                    // receive.
                    Log.i(TAG, "unkonw message:" + pIOCtrlType[0] + "\n");
                    break;
            }
        }
        // Reached only after the stop flag is cleared or the thread is interrupted; no channel is
        // closed here.
        Log.e(TAG, "退出设备回复接受线程");
    }
}
