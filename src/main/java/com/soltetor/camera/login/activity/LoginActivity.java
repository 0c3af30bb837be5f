/*
 * Login screen that signs a user in by account and password, by WeChat authorization or by
 * Facebook, with all three paths ending in the same login POST. Password login builds its request
 * straight from the two fields. The WeChat reply comes back later through the EventManager
 * listener under the "wechatLogin" key. The Facebook result comes back through onActivityResult
 * into the CallbackManager, and a Graph request then fetches the profile id and name. A successful
 * reply saves the user data, the history account and the login type code (0 password, 2 WeChat, 3
 * Facebook) and opens the main screen. The one exception is a WeChat account without a phone,
 * which goes to the binding screen instead.
 */
package com.soltetor.camera.login.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.soltetor.camera.R;
import com.soltetor.camera.login.model.UserVo;
import com.soltetor.camera.main.activity.MainActivity;
import com.soltetor.camera.util.CustomToast;
import com.soltetor.camera.util.DataUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.syveren.common.activity.base.BaseActivity;
import com.syveren.common.util.AccountUtil;
import com.syveren.common.util.AppManager;
import com.syveren.common.util.AppUtil;
import com.syveren.common.util.EventManager;
import com.syveren.common.util.LogUtil;
import com.syveren.common.util.RequestDataBase;
import com.syveren.common.util.StrUtil;
import com.syveren.common.util.ToastUtil;
import com.syveren.common.util.http.HttpCallback;
import com.syveren.common.util.http.HttpUtil;
import com.syveren.common.view.ClearableEditText;
import com.syveren.common.view.dialog.DialogMaker;
import com.syveren.common.vo.BaseVo;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.TimeZone;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private static final String TAG = "LoginActivity";
    private ClearableEditText etAccount;
    private EditText          etPwd;
    private TextView          tvLogin, tvRegister, tvForgotPwd;
    private ImageView         ivSee, ivWechat, ivFacebook;
    private IWXAPI iwxapi; //微信api
    /**
     * Receives Facebook login results that onActivityResult forwards to it. It is created in
     * initFacebook, which onCreate runs through initData before any click can start a Facebook
     * login.
     */
    private CallbackManager callbackManager;
    boolean isLoggedIn;
    /**
     * Registered in initOnNotifyListener and unregistered in onDestroy. The same instance must
     * reach both calls so the EventManager can remove it.
     */
    private EventManager.OnNotifyListener onNotifyListener;

    /**
     * Handles the WeChat auth reply delivered under the "wechatLogin" key. errCode 0 means the
     * user granted authorization, and the returned code is sent as the login id with type 2. Any
     * other errCode or key leaves the screen unchanged.
     */
    private void initOnNotifyListener() {
        onNotifyListener = new EventManager.OnNotifyListener() {
            @Override
            public void onNotify(Object data, String key) {
                switch (key) {
                    case "wechatLogin"://微信返回
                        SendAuth.Resp resp = (SendAuth.Resp) data;
                        if (resp.errCode == 0) {
                            String wxCode = resp.code;
                            LogUtil.e("wxCode:", wxCode);
                            login(wxCode, 2, null);
                        }
                        break;
                }
            }
        };
        EventManager.getInstance().registerListener(onNotifyListener);
    }

    /**
     * The flags bring an existing LoginActivity to the top and clear the activities above it,
     * rather than stacking a second login screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setStatusBarLightMode(this, true);
        setContentView(R.layout.activity_login);
        AppManager.addActivity(this);
        // initData runs before initView so that the WeChat api, the Facebook callback and the
        // event listener exist before any click listener is attached.
        initData();
        initView();
    }

    @Override
    public void initView() {
        etAccount = (ClearableEditText) findView(R.id.et_account);
        etPwd = (EditText) findView(R.id.et_pwd);
        etAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});//edittext最大60个字符
        etAccount.addTextChangedListener(textWatcher);
        etPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        etPwd.addTextChangedListener(textWatcher);
        tvLogin = (TextView) findView(R.id.tv_login);
        tvLogin.setOnClickListener(onClickListener);
        tvRegister = (TextView) findView(R.id.tv_register);
        tvRegister.setOnClickListener(onClickListener);
        tvForgotPwd = (TextView) findView(R.id.tv_forgot_pwd);
        tvForgotPwd.setOnClickListener(onClickListener);
        ivSee = (ImageView) findView(R.id.iv_see);
        ivSee.setOnClickListener(onClickListener);
        ivWechat = (ImageView) findView(R.id.iv_wechat);
        ivFacebook = (ImageView) findView(R.id.iv_facebook);
        ivWechat.setOnClickListener(onClickListener);
        ivFacebook.setOnClickListener(onClickListener);
        // Login type "0" is saved only after a successful password login, so the history account
        // is prefilled, with the cursor at its end, only in that case. After a WeChat or Facebook
        // login the field starts empty.
        if ("0".equals(AccountUtil.getInstance().getLoginType(this))) {
            etAccount.setText(StrUtil.nullToStr(AccountUtil.getInstance().getHistoryAccount(this)));
            etAccount.setSelection(StrUtil.nullToStr(AccountUtil.getInstance().getHistoryAccount(this)).length());
        }
        // The privacy dialog appears only when the device's default time zone is Asia/Shanghai and
        // agreement has not yet been recorded. Devices in other zones never see it.
        if (TimeZone.getDefault().getID().equals("Asia/Shanghai")) {//北京时区
            if (!DataUtil.isAgreePrivacyAgreement(this)) {
                privacyAgreementDialog();
            }
        }
    }

    @Override
    public void initData() {
        initFacebook();//初始化facebook相关
        initWXAPI();  //初始化微信api
        initOnNotifyListener();
    }

    /**
     * Fetches the Facebook profile for the granted token asynchronously. Of the fields read, only
     * the id and name reach the server, sent as login type 3. The progress dialog was already
     * opened in the Facebook onSuccess callback, and the type-3 path does not open a second one.
     */
    public void getFacebookLoginInfo(AccessToken loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult,
                /**
                 * GraphJSONObjectCallback : 回调对象
                 * onCompleted : 这里是完成请求后的回调
                 */
                new GraphRequest.GraphJSONObjectCallback() {


                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {

                        if (object != null) {
                            final String id = object.optString("id");
                            final String name = object.optString("name");
                            final String sex = object.optString("gender");
                            final String email = object.optString("email");
                            JSONObject obj = object.optJSONObject("picture");
                            final String icon = obj.optJSONObject("data").optString("url");
                            final String lle = object.optString("lle");
                            /**
                             * 这里就是用户登录后的信息返回结果
                             */
                            login(id, 3, name);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // These are the fields the Graph API places in the object handed to onCompleted.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Wx初始化Api
     */
    private void initWXAPI() {
        // The app id must be registered with the WeChat api before sendReq can hand a request to
        // the WeChat app. Both calls use the same id.
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * facebook
     */
    private void initFacebook() {
        // The callback registered below fires only after onActivityResult passes the Facebook
        // activity result to callbackManager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("facebook登陆token", loginResult.getAccessToken() + "");
                        // The progress dialog is opened here because the type-3 branch of the
                        // shared login sender skips opening its own.
                        DialogMaker.showProgressDialog(LoginActivity.this, getString(R.string.str_logining));
                        getFacebookLoginInfo(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(LoginActivity.this, getString(R.string.facebook_cancel_login), Toast.LENGTH_SHORT).show();
                    }


                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(LoginActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * 微信登录
     */
    private void wechat() {
        // Without the WeChat app installed, no auth request can be sent, so the user gets a toast
        // and nothing else happens.
        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(getApplicationContext(), getString(R.string.str_sys_not_wechat), Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks for user info authorization. The reply is not a return
        // value; it is handled by the listener registered for the "wechatLogin" key.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        iwxapi.sendReq(req);
    }

    /**
     * 忘记密码
     */
    private void forgotPwd() {
        // The shared register/binding screen is opened in mode "1" here. register uses "0" and the
        // WeChat no-phone branch uses "2".
        NewRegisterOrBindingActivity.start(this, "1");

    }

    /**
     * 注册
     */
    private void register() {
        NewRegisterOrBindingActivity.start(this, "0");
    }
    /**
     * 跳入主界面
     */
    private void toMainActivity() {
        MainActivity.start(this);
        // Finishing removes the login screen from the back stack, so pressing back on the main
        // screen does not return here.
        finish();
    }

    /**
     * 账号密码登录
     */
    private void login() {
        // The account is trimmed, but the password is sent exactly as typed, so leading or
        // trailing spaces in it count.
        String userAccount = etAccount.getEditableText().toString().trim();
        String userPwd = etPwd.getEditableText().toString();
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("loginName", userAccount);
        requestDataBase.put("password", userPwd);
        // Every login request carries the JPush registration id as pushId, along with the
        // "android" remark.
        String pushId = JPushInterface.getRegistrationID(this);
        requestDataBase.put("pushId", pushId);
        requestDataBase.put("remark", "android");
        // Type 0 marks a password login. It is later saved as the login type, which initView
        // checks against "0".
        login(requestDataBase, 0);
    }

    /**
     * @param unId      登录唯一标识,微信登陆是code,facebook是用户id
     * @param loginType 登录方式
     * @param userName  facebook返回的用户名
     */
    private void login(String unId, int loginType, String userName) {
        // WeChat and Facebook share this request: the unique id travels in the wxCode field for
        // both types. userName is added only for type 3, and only when it is non-null.
        RequestDataBase requestDataBase = new RequestDataBase(this);
        requestDataBase.put("wxCode", unId);
        requestDataBase.put("loginType", loginType);
        String pushId = JPushInterface.getRegistrationID(this);
        requestDataBase.put("pushId", pushId);
        if (loginType == 3 && userName != null)
            requestDataBase.put("userName", userName);
        requestDataBase.put("remark", "android");

        // A null id shows a message and sends nothing, and the request built above is discarded.
        if (unId == null) {
            ToastUtil.showToast(this, "参数获取有误，请重新登陆");
        } else {
            login(requestDataBase, loginType);
        }

    }

    /**
     * Shared sender for every login type. Types 0 and 2 open the progress dialog here, while
     * Facebook opened it earlier, so both callbacks dismiss it. Gson parses the reply into
     * BaseVo<UserVo> through the TypeToken.
     */
    private void login(RequestDataBase requestDataBase, final int loginType) {
        if (loginType != 3)
            DialogMaker.showProgressDialog(this, getString(R.string.str_logining));//进度弹窗
        Type type = new TypeToken<BaseVo<UserVo>>() {}.getType();
        HttpUtil.getInstance().post("https://api.vendor.example/api/user/login", requestDataBase, type, new HttpCallback() {
            @Override
            public void onSuccess(String action, Object obj) {
                DialogMaker.dismissProgressDialog();
                BaseVo<UserVo> baseVo = (BaseVo<UserVo>) obj;
                // Code 200 means success. Any other code shows the server's message and keeps the
                // user on this screen.
                if (200 == baseVo.getCode()) {
                    UserVo userVo = baseVo.getResult();
                    // A WeChat login whose user has no phone goes to the binding screen in mode
                    // "2", without saving the user data or finishing this screen. Password and
                    // Facebook logins save whether or not a phone is present.
                    if (TextUtils.isEmpty(userVo.getPhone())
                            && loginType == 2) {//phone是用来判断是否微信里里是否有手机号
                        NewRegisterOrBindingActivity.start(LoginActivity.this,
                                "2");
                    } else {
                        DataUtil.getInstance().saveUserData(LoginActivity.this, userVo);
                        // The history account is whatever text the account field holds, including
                        // for WeChat or Facebook logins, where it may be empty.
                        AccountUtil.getInstance().saveHistoryAccount(LoginActivity.this, etAccount.getText().toString());
                        // The type is stored as a string, so 2 becomes "2". initView compares it
                        // against "0".
                        AccountUtil.getInstance().saveLoginType(LoginActivity.this, String.valueOf(loginType));
                        AccountUtil.getInstance().login(LoginActivity.this);
                        toMainActivity();
                    }
                } else {
                    ToastUtil.showToast(LoginActivity.this, baseVo.getMessage());
                }
            }

            @Override
            public void onError(String action, Exception e) {
                DialogMaker.dismissProgressDialog();
                ToastUtil.showToast(LoginActivity.this, R.string.str_login_failure);
            }
        });

    }

    /**
     * Forwarding to callbackManager is what delivers the Facebook login result to the callback
     * registered in initFacebook.
     */
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);       //facebook回调

    }


    /**
     * 输入监听
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 点击事件监听
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_login:
                    // Both fields need at least one character before a request is sent. Otherwise
                    // a hint toast appears.
                    if(etAccount.getText().toString().length() >= 1 && etPwd.getText().toString().length() >= 1) {
                        login();
                    }else{
                        CustomToast.showToast(LoginActivity.this,getString(R.string.btn_logn_hint));
                    }

                    break;
                case R.id.tv_register:
                    register();
                    break;
                case R.id.tv_forgot_pwd:
                    forgotPwd();
                    break;
                case R.id.iv_see://点击显示密码
                    // The eye icon's selected state tracks visibility: selected shows the password
                    // as plain text, unselected masks it. The cursor is then placed after the last
                    // character.
                    ivSee.setSelected(!ivSee.isSelected());
                    if (ivSee.isSelected()) {
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    etPwd.setSelection(etPwd.getText().length());
                    break;
                case R.id.iv_wechat:
                    wechat();
                    break;
                case R.id.iv_facebook:
                    // Only the public_profile permission is requested. The result returns through
                    // onActivityResult into the Facebook callback.
                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile"));
                    break;
                case R.id.tv_left:
                    onBackPressed();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the EventManager singleton from holding and calling this activity's
        // listener after it is destroyed.
        EventManager.getInstance().unRegisterListener(onNotifyListener);
    }

    /**
     * 服务条款隐私协议
     */
    public void privacyAgreementDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_style1_layout, null);
        TextView tvTitle = view.findViewById(R.id.tv_dialog_title);
        TextView tvContext = view.findViewById(R.id.tv_context);
        TextView tvLeftBtn = view.findViewById(R.id.tv_left_btn);
        TextView tvRightBtn = view.findViewById(R.id.tv_right_btn);

        tvTitle.setTextColor(getResources().getColor(R.color.color_373737));
        tvTitle.setTextSize(16);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.privacy_agreement_title));

        tvContext.setTextSize(14);
        tvLeftBtn.setText(getString(R.string.privacy_agreement_not_agreent));
        tvRightBtn.setText(getString(R.string.privacy_agreement_agreent));
        tvRightBtn.setTextColor(getResources().getColor(R.color.color_373737));
        final Dialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(d);
        // Width is 75% of the screen width and height is 80% of that width; for example, a 1080 px
        // wide screen gives 810 by 648.
        p.width = (int) (d.widthPixels * 0.75);
        p.height = (int) (p.width * 0.8);
        dialogWindow.setAttributes(p);
        dialog.show();
        // The custom view is placed on the window after show, replacing the dialog's default
        // content. The transparent background leaves only the layout's own drawing visible.
        dialogWindow.setContentView(view);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        tvContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAgreementActivity.start(LoginActivity.this, 1);
            }
        });
        tvLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataUtil.agreePrivacyAgreement(LoginActivity.this, false);
                finish();
            }
        });
        tvRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                DataUtil.agreePrivacyAgreement(LoginActivity.this, true);
            }
        });

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
