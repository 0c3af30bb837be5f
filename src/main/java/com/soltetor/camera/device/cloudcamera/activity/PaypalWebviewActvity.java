/*
 * Shows a web page in this screen's WebView under a title. Both come in the starting intent as
 * "URL" and "TITLE". start builds that intent. onCreate then runs initView, which binds the back
 * button, the title and the WebView, and then initData, which fills the title and loads the page
 * into the views initView bound.
 */
package com.soltetor.camera.device.cloudcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.soltetor.camera.R;
import com.syveren.common.activity.base.BaseActivity;

/**
 * A web page (URL) with its title (TITLE) in a WebView, as UserAgreementActivity shows its pages.
 */
public class PaypalWebviewActvity extends BaseActivity {

    private WebView webView;
    private TextView tvTitle;

    /**
     * CLEAR_TOP with SINGLE_TOP closes any screens above an instance already in the task and
     * reuses that instance, rather than stacking another copy.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, PaypalWebviewActvity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("URL", url);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        // initView must run first, because initData writes into the tvTitle and webView fields
        // that initView sets.
        initView();
        initData();
    }

    @Override
    public void initView() {
        findView(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findView(R.id.tv_title);
        webView = findView(R.id.main_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Links open in this WebView, not in a browser.
                return false;
            }
        });
    }

    @Override
    public void initData() {
        tvTitle.setText(getIntent().getStringExtra("TITLE"));
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }
}
