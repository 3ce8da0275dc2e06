/*
 * Screen that shows a web page: start passes a title and a url as extras, onCreate shows the title
 * and loads the url in a WebView, and back closes the activity.
 */
package com.jaltetia.zhixiaole;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TestWebActivity extends AppCompatActivity {

    public TextView titleView;
    public WebView webView;

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, TestWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public void back(View view) {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // 测试TextView
        titleView = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.web);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // Null or empty extras are skipped, so the layout's own title text stays and the WebView
        // loads nothing.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
