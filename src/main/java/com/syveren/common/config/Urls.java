/*
 * Central table of the app's server addresses, held as public static final strings: one WebSocket
 * address, one server base, and REST endpoints each formed by appending a relative path to
 * SERVER_URL. The endpoints are grouped by area: user account, device control and settings, homes,
 * lighting linkage, alarms, music, cloud services and storage, detection, notes, weather,
 * feedback, messages and rooms. Callers read the fields directly, so there is no shared mutable
 * state and no required call order. A few entries carry a %s slot that must be filled before use,
 * and the rest are complete addresses.
 */
package com.syveren.common.config;

/**
 * The class holds only constants and declares no constructor, so Java supplies a public
 * no-argument one, but nothing here needs an instance. Every field is a static final String set
 * from a constant expression, including each SERVER_URL + path join, so the compiler folds it into
 * a literal and copies that literal into every class that reads it. After editing SERVER_URL or
 * any path, all code using these fields must be recompiled, or it keeps the old text. SERVER_URL
 * ends in a slash and no path starts with one, so each join yields exactly one separator.
 */
public class Urls {

//-----------------------------------------------------接口地址----------------------------------------------------------


    /**
     * ws:路由
     */
    public static final String WEB_SOCKET_URL = "wss://api.homehub.example/ws/webSocket/";
    /**
     * 服务器地址
     */
    public static final String SERVER_URL = "https://api.homehub.example/";




    /**
     * App版本查询***
     */
    public static final String APP_VERSION_URL = SERVER_URL + "api/app/inquiry/version";


    /**
     * 登录
     */
    public static final String LOGIN_URL = SERVER_URL + "api/user/login";
    /**
     * 验证码
     */
    public static final String CODE_URL = SERVER_URL + "api/user/code";
    /**
     * 注册
     */
    public static final String REGISTER_URL = SERVER_URL + "api/user/create";
    /**
     * 注销
     */
    public static final String ACCOLUNT_DESTORY = SERVER_URL + "api/user/destroy";
    /**
     * 验证admin密码***
     */
    public static final String ADMIN_CHECK_URL = SERVER_URL + "api/user/check/adminPassword";
    /**
     * 退出登录
     */
    public static final String LOGOUT_URL = SERVER_URL + "api/user/logout";

    /**
     * 验证码重置密码
     */
    public static final String RESET_PWD_URL = SERVER_URL + "api/user/forgotPassword";
    /**
     * 修改密码
     */
    public static final String MODIFY_PWD_URL = SERVER_URL + "api/user/update/password";

    /**
     * 修改用户信息
     */
    public static final String MODIFY_USER_INFO_URL = SERVER_URL + "api/user/update";
    /**
     * 绑定手机号
     */
    public static final String BIND_PHONE_URL = SERVER_URL + "api/user/bind/phone";
    /**
     * 解绑手机号
     */
    public static final String UNBIND_PHONE_URL = SERVER_URL + "api/user/unbind/phone";

	/*---------------------------------------------设备控制------------------------------------------------*/
    /**
     * 获取所有设备列表及详情
     */
    public static final String USER_USER_DEVICES = SERVER_URL + "api/device/user/%s";
    /**
     * 设备信息
     */
    public static final String DEVICE_INFO_URL = SERVER_URL + "api/device/info";
    /**
     * 设备添加
     */
    public static final String DEVICE_ADD_URL = SERVER_URL + "api/device/bind";
    /**
     * 设备修改
     */
    public static final String DEVICE_UPDATE_URL = SERVER_URL + "api/device/update";
    /**
     * 设备删除
     */
    public static final String DEVICE_DEL_URL = SERVER_URL + "api/device/delete";
    /**
     * 设备重启
     */
    public static final String DEVICE_RESTART_URL = SERVER_URL + "api/device/restart";
    /**
     * 格式化设备TF卡
     */
    public static final String DEVICE_FORMAT_TF_URL = SERVER_URL + "api/device/formatTF";
    /**
     * 重置设备
     */
    public static final String DEVICE_RESET_URL = SERVER_URL + "api/device/reset";
    /**
     * 设备升级
     */
    public static final String DEVICE_UPGRADE_URL = SERVER_URL + "api/device/upgrades";
    /**
     * 设备设置
     */
    public static final String DEVICE_FORMAT_SETTING_HOST_URL = SERVER_URL + "api/device/setting";
    /**
     * 修改视频格式接口
     */
    public static final String DEVICE_SETTING_VIDEO_MODEL_URL = SERVER_URL + "api/device/setting/video/model";
    /**
     * 设备视频时长
     */
    public static final String DEVICE_SETTING_VIDEO_LENGTH_URL = SERVER_URL + "api/device/setting/video/length";
    /**
     * 红外接口
     */
    public static final String DEVICE_SETTING_VIDEO_INFRARED_URL = SERVER_URL + "api/device/setting/video/infrared";
    /**
     * 视频旋转接口
     */
    public static final String DEVICE_SETTING_VIDEO_ROTATE_URL = SERVER_URL + "api/device/setting/video/rotate";
    /**
     * 电源指示灯
     */
    public static final String DEVICE_SETTING_POWER_LIGHT = SERVER_URL + "api/device/setting/powerLight";


    /**
     * 通知铃声***
     */
    public static final String DEVICE_SETTING_NOTICE_SOUND = SERVER_URL + "api/device/setting/notice/sound";
    /**
     * 通知铃声模式***
     */
    public static final String DEVICE_SETTING_NOTICE_MODE = SERVER_URL + "api/device/camera/setting/notice/mode";


    /**
     * 摄像头存储空间设置***
     */
    public static final String CLOUD_SETTING_STORAGE = SERVER_URL + "api/device/camera/setting/storage";

    /**
     * 摄像头检测设置***
     */
    public static final String CAMERA_SETTING_DETECTION = SERVER_URL + "api/device/camera/setting/detection";


    /**
     * 设备时间格式设置***
     */
    public static final String DEVICE_SETTING_TIME_FORMAT = SERVER_URL + "api/device/setting/timeFormat";

    /**
     * 通过序列号查找设备是否被绑定***
     */
    public static final String DEVICE_SERIAL_FIND = SERVER_URL + "api/device/serial/find";


    /**
     * 查询设备连接状态
     */
    public static final String DEVICE_CONNECTION_STATUS = SERVER_URL + "api/device/connection/status/%s";


    /*----------------------------------------------设备控制--------------------------------------------------------------*/


    /**
     * 移动设备到另一个家庭
     */
    public static final String DEVICE_MOVE = SERVER_URL + "api/device/move";



    /*----------------------------------------------家庭--------------------------------------------------------------*/

    /**
     * 用户所拥有的家庭
     */
    public static final String FAMILYS_URL = SERVER_URL + "api/owner/homes";
    /**
     * 邀请家庭成员
     */
    public static final String FAMILY_INVITE_URL = SERVER_URL + "api/home/invite";

    //----------------------------------联动控制-----------------------------------------------//
    /**
     * 家庭列表
     */
    public static final String FAMILY_LIST_URL = SERVER_URL + "api/home/list";
    /**
     * 联动控制灯光
     */
    public static final String LIGHTING_CONTROLLER_URL = SERVER_URL + "api/lamp/%s";

    /**
     * 添加家庭
     */
    public static final String FAMILY_ADD_URL = SERVER_URL + "api/home/create";
    /**
     * 删除家庭
     */
    public static final String FAMILY_DEL_URL = SERVER_URL + "api/home/delete";
    /**
     * 删除家庭用户
     */
    public static final String FAMILY_MEMBER_DEL_URL = SERVER_URL + "api/home/remove/invite";
    /**
     * Unlike the templates USER_USER_DEVICES, DEVICE_CONNECTION_STATUS, LIGHTING_CONTROLLER_URL
     * and MUSIC_CONTROLLER_URL, this home address has no %s slot, so it is used as it stands. The
     * segment id is literal path text, and nothing in this class replaces it. If the string were
     * passed through String.format anyway, it would come back unchanged, because it contains no %
     * sign. Like the other REST entries, it is built from SERVER_URL, so it follows any change to
     * the server base. WEB_SOCKET_URL is the only address written out in full rather than built
     * from SERVER_URL, so that one has to be edited separately.
     */
    public static final String FAMILY_URL = SERVER_URL + "api/home/id";

    /**
     * 修改家庭
     */
    public static final String FAMILY_MODIFY_URL = SERVER_URL + "api/home/update";
    /**
     * 设置联动
     */
    public static final String LIGHTING_SWITCH_URL = SERVER_URL + "api/lamp/switch";
    /**
     * 添加联动
     */
    public static final String LIGHTING_TASK_ADD_URL = SERVER_URL + "api/lamp/save";
    /**
     * 更新联动
     */
    public static final String LIGHTING_TASK_UPDATE_URL = SERVER_URL + "api/lamp/update";
    /**
     * 删除联动
     */
    public static final String LIGHTING_TASK_DEL_URL = SERVER_URL + "api/lamp/delete";
    /**
     * 联动列表
     */
    public static final String LIGHTING_TASK_URL = SERVER_URL + "api/lamp/list";

    /*----------------------------------------------家庭--------------------------------------------------------------*/








    /**
     * 告警列表
     */
    public static final String ALARM_URL = SERVER_URL + "api/alarm/list";
    /**
     * 添加告警
     */
    public static final String ALARM_ADD_URL = SERVER_URL + "api/alarm/save";
    /**
     * 告警开关
     */
    public static final String ALARM_SWITCH_URL = SERVER_URL + "api/alarm/switch";
    /**
     * 更新告警
     */
    public static final String ALARM_UPDATE_URL = SERVER_URL + "api/alarm/update";
    /**
     * 删除告警
     */
    public static final String ALARM_DEL_URL = SERVER_URL + "api/alarm/delete";
    /**
     * 告警铃声列表
     */
    public static final String ALARM_RINGS_URL = SERVER_URL + "api/music/alarm/list";




    /**
     * 音乐初始化
     */
    public static final String MUSIC_INIT_URL = SERVER_URL + "api/music/init";
    /**
     * 音乐列表
     */
    public static final String MUSICS_URL = SERVER_URL + "api/music/list";
    /**
     * 控制音乐
     */
    public static final String MUSIC_CONTROLLER_URL = SERVER_URL + "api/music/%s";


    /**
     * 云服务列表
     */
    public static final String CLOUD_LIST = SERVER_URL + "api/cloud/list";
    /**
     * 云检测服务列表***
     */
    public static final String CLOUD_DETECTION_LIST = SERVER_URL + "api/cloud/detection/list";
    /**
     * 云服务套餐***
     */
    public static final String CLOUD_STORAGE_LIST = SERVER_URL + "api/cloud/storage/list";


    /**
     * 云服务支付***
     */
    public static final String CLOUD_PAY = SERVER_URL + "api/cloud/pay";


    /**
     * 用户充值云码***
     */
    public static final String CLOUD_USE_CODE = SERVER_URL + "api/cloud/use/code";



    /**
     * 用户存储空间列表***
     */
    public static final String USER_STORAGE_LIST = SERVER_URL + "api/user/storage/list";
    /**
     * 用户存储空间设备列表***
     */
    public static final String USER_STORAGE_DEVICE = SERVER_URL + "api/user/storage/device";
    /**
     * 批量删除存储***
     */
    public static final String STORAGE_BATCH_DELETE = SERVER_URL + "api/device/storage/batch/delete";



    /**
     * 用户检测设备列表***
     */
    public static final String USER_DETECTION_LIST = SERVER_URL + "api/user/detection/list";
    /**
     * 用户查询检测设备***
     */
    public static final String USER_DETECTION_DEVICE = SERVER_URL + "api/user/detection/device";
    /**
     * 用户所有云服务***
     */
    public static final String USER_ALL_SERVICES = SERVER_URL + "api/user/cloud/service";


    /**
     * 摄像头快速回放列表***
     */
    public static final String CLOUD_HISTORY_PLAY_BACK = SERVER_URL + "api/device/camera/fast/playback/list";
    /**
     * 摄像头全部回放列表
     */
    public static final String CLOUD_ALL_PLAYBACK_LIST = SERVER_URL + "api/device/camera/all/playback/list";

    /**
     * Cloud video count endpoint. It sits under api/device/cloud/ rather than under the api/cloud/
     * prefix used by CLOUD_LIST, CLOUD_PAY, CLOUD_USE_CODE and the other cloud-service entries.
     * Grouping the fields by a shared prefix in a search would therefore miss this one. Each path
     * is sent exactly as written here, so any rename must keep every segment and its letter case
     * intact. Unlike the entries around it, it has no Javadoc line, so its purpose rests on its
     * name and path alone.
     */
    public static final String CLOUD_VIDEO_COUNT = SERVER_URL + "api/device/cloud/video/count";
    /**
     * Binds storage to a device. It shares the api/device/storage/ prefix with
     * STORAGE_BATCH_DELETE and with the unbind and status entries below. The user-side storage
     * queries USER_STORAGE_LIST and USER_STORAGE_DEVICE sit under api/user/storage/ instead. The
     * bind, unbind and status trio mirrors DEVICE_DETECTION_BIND, DEVICE_DETECTION_UNBIND and
     * DEVICE_DETECTION_STATUS further down, which use the same last segments under
     * api/device/detection/.
     */
    public static final String DEVICE_STORAGE_BIND = SERVER_URL + "api/device/storage/bind";
    /**
     * Counterpart of DEVICE_STORAGE_BIND; the two addresses differ only in the final segment,
     * unbind versus bind. A copy-and-paste edit of one must therefore change that segment, or both
     * constants will point at the same endpoint.
     */
    public static final String DEVICE_STORAGE_UNBIND = SERVER_URL + "api/device/storage/unbind";
    /**
     * Storage status endpoint for a device. Like the bind and unbind entries it has no %s slot, so
     * it is a fixed path with nothing to substitute.
     */
    public static final String DEVICE_STORAGE_STATUS = SERVER_URL + "api/device/storage/status";






    /**
     * 用户设备检测报警绑定***
     */
    public static final String DEVICE_DETECTION_BIND = SERVER_URL + "api/device/detection/bind";
    /**
     * 用户设备检测报警解绑***
     */
    public static final String DEVICE_DETECTION_UNBIND = SERVER_URL + "api/device/detection/unbind";

    /**
     * 设备检测状态***
     */
    public static final String DEVICE_DETECTION_STATUS = SERVER_URL + "api/device/detection/status";

    /**
     * 用户检测开关***
     */
    public static final String DEVICE_DETECTION_SWITCH = SERVER_URL + "api/device/detection/switch";


    /**
     * 检测服务次数***
     */
    public static final String DEVICE_DETECTION_COUNT = SERVER_URL + "api/device/detection/count";

    /**
     * 云台转动***
     */
    public static final String CAMERA_SETTING_PTZ = SERVER_URL + "api/device/camera/setting/ptz";

    /**
     * 用户通知铃声模式***
     */
    public static final String USER_SETTING_NOTICE_MODE = SERVER_URL + "api/user/setting/notice/mode";



    /*------------------------------------------------备忘录----------------------------------------------------*/

    /**
     * 备忘录列表
     */
    public static final String NOTE_URL = SERVER_URL + "api/note/list";
    /**
     * 备忘录添加
     */
    public static final String NOTE_ADD_URL = SERVER_URL + "api/note/save";

    /**
     * 备忘录删除
     */
    public static final String NOTE_DEL_URL = SERVER_URL + "api/note/delete";

    /**
     * 备忘录更新
     */
    public static final String NOTE_UPDATE_URL = SERVER_URL + "api/note/update";

    /*------------------------------------------------备忘录----------------------------------------------------*/


    /*------------------------------------------------天气----------------------------------------------------*/

    /**
     * 天气详情
     */
    public static final String WEATHER_URL = SERVER_URL + "api/weather/detail";

    /*------------------------------------------------天气----------------------------------------------------*/


    /*------------------------------------------------反馈----------------------------------------------------*/

    /**
     * 反馈添加
     */
    public static final String FEEDBACK_URL = SERVER_URL + "api/feed/save";

    /*------------------------------------------------反馈----------------------------------------------------*/

    /*------------------------------------------------消息提醒（反馈 灯光 告警）----------------------------------------------------*/

    /**
     * 消息列表
     */
    public static final String MSG_URL = SERVER_URL + "api/message/list";
    /**
     * 单独消息删除
     */
    public static final String MSG_DEL_URL = SERVER_URL + "api/message/delete";

    /**
     * 批量消息删除
     */
    public static final String MSG_BATCH_DEL_URL = SERVER_URL + "api/message/batch/delete";

    /**
     * 批量消息阅读
     */
    public static final String MSG_BATCH_READ_URL = SERVER_URL + "api/message/batch/read";

    /**
     * 获取新消息数目
     */
    public static final String MSG_NEW_COUNT_URL = SERVER_URL + "api/message/getMsgCount";

    /**
     * 某个类型批量删除
     */
    public static final String MSG_TYPE_DEL_URL = SERVER_URL + "api/message/type/delete";

    /**
     * 某个类型批量阅读
     */
    public static final String MSG_TYPE_READ = SERVER_URL + "api/message/type/read";

    /*------------------------------------------------消息提醒（反馈 灯光 告警）----------------------------------------------------*/



    /*------------------------------------------------房间----------------------------------------------------*/
    /**
     * 房间列表
     */
    public static final String ROOM_LIST_URL = SERVER_URL + "api/room/list";

    /**
     * 添加房间
     */
    public static final String ROOM_ADD_URL = SERVER_URL + "api/room/create";
    /**
     * 删除房间
     */
    public static final String ROOM_DEL_URL = SERVER_URL + "api/room/delete";
    /**
     * 修改房间
     */
    public static final String ROOM_MODIFY_URL = SERVER_URL + "api/room/update";


    /*------------------------------------------------房间----------------------------------------------------*/


    /**
     * 用户所有家庭的所有房间
     */

    public static final String USER_ROOM_URL = SERVER_URL + "api/user/room/list";

}
