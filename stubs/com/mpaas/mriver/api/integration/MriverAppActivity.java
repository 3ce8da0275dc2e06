/*
 * Stand-in for the container's page host: the screen a started mini app shows. The mini app's renderer is not here,
 * so it shows the app id and the page (with its query) that the app was started at. Back exits the app; the app's
 * exit finishes the screen.
 */
package com.mpaas.mriver.api.integration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.ariver.app.api.App;
import com.mpaas.mriver.api.app.MriverApp;

import java.util.HashMap;
import java.util.Map;

public class MriverAppActivity extends Activity {
    private static final String EXTRA_APP = "mriverApp";
    private static final Map<App, MriverAppActivity> SHOWN = new HashMap<>();

    private App app;

    static void show(Context context, App app) {
        Intent intent = new Intent(context, MriverAppActivity.class).putExtra(EXTRA_APP, System.identityHashCode(app));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Called by the container when the app has exited. */
    public static void close(App app) {
        MriverAppActivity activity = SHOWN.remove(app);
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int token = getIntent().getIntExtra(EXTRA_APP, 0);
        for (App running : MriverApp.getAppStack()) {
            if (System.identityHashCode(running) == token) {
                app = running;
            }
        }
        if (app == null) {
            finish();
            return;
        }
        SHOWN.put(app, this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Bundle params = app.getStartParams();
        for (String text : new String[]{app.getAppId(), params.getString("page"), params.getString("query")}) {
            if (!TextUtils.isEmpty(text)) {
                TextView view = new TextView(this);
                view.setText(text);
                layout.addView(view);
            }
        }
        setContentView(layout);
    }

    @Override
    public void onBackPressed() {
        app.exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (app != null && SHOWN.get(app) == this) {
            SHOWN.remove(app);
        }
    }
}
