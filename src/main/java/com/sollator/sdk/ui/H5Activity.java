/*
 * Shows a web page in a WebView under a title bar, with the title and URL taken from the launching
 * intent's "H5_TITLE" and "H5_URL" extras. When no URL is given, it renders the embedded help page
 * in fallbackHtml instead. The nested H5WebViewClient keeps every followed link inside the same
 * WebView, and the back view closes the screen.
 */
package com.sollator.sdk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sollator.sdk.R;
import com.sollator.sdk.base.BaseActivity;
import com.sollator.sdk.utils.StatusBarUtil2;

/**
 * 描述	      H5显示网页的类
 */
public class H5Activity extends BaseActivity implements View.OnClickListener {

    public TextView titleTv;
    public WebView webView;

    public String title;
    public String url;
    /**
     * Built-in help page shown when the intent carries no URL; MainUseActivity starts this
     * activity with no extras, so that path always ends up here.
     */
    public String fallbackHtml = "<!doctype html>\n" +
            "<html lang=\"zh-cn\">\n" +
            "<head>\n" +
            "    <meta name=\"content-type\" content=\"text/html; charset=utf-8\">\n" +
            "    <meta http-equlv=\"Content-Type\" content=\"text/html;charset=utf-8\">" +
            "    <meta charset=\"UTF-8\">\n" +
            "    <meta name=\"description\" content=\"示例应用\"/>\n" +
            "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1,maximum-scale=1,user-scalable=no\">\n" +
            "    <title></title>\n" +
            "    <link rel=\"stylesheet\" href=\"dist/css/rui.css\"/>\n" +
            "    <link rel=\"stylesheet\" href=\"dist/css/article.css\"/>\n" +
            "</head>\n" +
            "<body>\n" +
            "<div class=\"rui-content\">\n" +
            "    <div class=\"rui-content-padded\">\n" +
            "\t<p><strong>手机距离设备太远  </strong></p>\n" +
            "\t<p>>建议把手机置于距离设备5米左右可搜索范围内</p>\n" +
            "\t<p><strong>其他用户已连接设备  </strong></p>\n" +
            "\t<p> >告知其他用户断开与设备连接状态</p>\n" +
            "\t<p><strong>设备故障</strong></p>\n" +
            "\t<p>>请通知管理员进行维修</p>\n" +
            "\t<p><strong>如果还是未能解决，请联系管理员！ </strong></p>\n" +
            "\t</div>\n" +
            "</div>\n" +
            "</body>\n" +
            "</html>";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        StatusBarUtil2.setStatusColor(this, false, true, R.color.white);

        // initData must run before initView, because initView reads title and url to decide what
        // to display.
        initData();
        initView();
    }

    private void initData() {
        // An absent extra yields null; initView tests both values with TextUtils.isEmpty, which
        // treats null and "" the same.
        title = getIntent().getStringExtra("H5_TITLE");
        url = getIntent().getStringExtra("H5_URL");
    }

    private void initView() {
        titleTv = findViewById(R.id.h5_title_tv);
        webView = findViewById(R.id.h5_webview);

        findViewById(R.id.h5_back_tv).setOnClickListener(this);

        webView.setWebViewClient(new H5WebViewClient());
        // DOM storage is turned on so pages that use localStorage or sessionStorage can work
        // inside this view.
        webView.getSettings().setDomStorageEnabled(true);

        // With no title extra, the text set in the layout stays in place.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }else{
            // A null base URL and history URL are passed, and the string is declared as UTF-8
            // HTML.
            webView.loadDataWithBaseURL(null, fallbackHtml, "text/html", "utf-8", null);
        }
    }




    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.h5_back_tv) {
            finish();
        }
    }

    public class H5WebViewClient extends WebViewClient {

        /**
         * Every requested URL is loaded back into the same view, and returning true marks the
         * navigation as handled, so links do not leave this activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
