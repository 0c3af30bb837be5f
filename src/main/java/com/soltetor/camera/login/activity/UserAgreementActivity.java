/*
 * Shows the user agreement or the privacy policy in a WebView, chosen by the integer extra given
 * to start. initData sets the title for type 0 or 1, then url fills the page template with a
 * language prefix and a document key before the page loads. Links in the page load in the same
 * WebView.
 */
package com.soltetor.camera.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.syveren.common.activity.base.BaseActivity;

import java.util.Locale;

public class UserAgreementActivity extends BaseActivity {
    private WebView webView;
    /**
     * Template with one %s slot. url overwrites this field with the filled address; for example,
     * type 1 in a Chinese locale gives the zh_ys page.
     */
    private String url = "https://www.sample-cam.example/%s.html";
    private TextView tvTitle;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("JUMP_ACTIVITY_TYPE", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        setLanguage();
        // initView must run before initData, because initData writes to tvTitle and webView.
        initView();
        initData();
    }


    @Override
    public void initView() {
        TextView tvLeft = findView(R.id.tv_left);
        tvLeft.setOnClickListener(onClickListener);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        webView = findView(R.id.main_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets the WebView load clicked links itself instead of handing
                // them to another app.
                return false;
            }
        });
    }

    @Override
    public void initData() {
        // A missing extra defaults to 0, the user agreement.
        int type = getIntent().getIntExtra("JUMP_ACTIVITY_TYPE", 0);
        if (type == 0) {
            tvTitle.setText(getString(R.string.server_protocol));
        } else if (type == 1) {
            tvTitle.setText(getString(R.string.privacy_policy));
        }
        url(type);
        webView.loadUrl(url);
    }

    private void url(int type) {
        String pre_hour = null;
        if (type == 0) {//软件使用协议
            pre_hour = "xy";
        } else if (type == 1) {//隐私条款
            pre_hour = "ys";
        }
        Locale locale;
        // Android N and later take the first entry of the locale list; earlier versions read the
        // single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        //按语言拼接地址，不同语言加载不同文件
        if ("zh".equals(locale.getLanguage())) {
            url = String.format(url, "zh_" + pre_hour);
        } else {
            url = String.format(url, "en_" + pre_hour);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_left:
                    finish();
                    break;
            }
        }
    };

}
