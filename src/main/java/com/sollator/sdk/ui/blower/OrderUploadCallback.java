package com.sollator.sdk.ui.blower;

import com.sollator.sdk.utils.GlobalTools;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Receives the dataSign upload result. Failures and non-JSON bodies are dropped before anything
 * reaches the UI thread.
 */
public class OrderUploadCallback implements Callback {

    public final BlowerBtActivity activity;
    public final String consumeDate;
    public final int accountType;

    public OrderUploadCallback(BlowerBtActivity activity,String consumeDate,int accountType){
        this.activity = activity;
        this.consumeDate = consumeDate;
        this.accountType = accountType;
    }

    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseText = response.body().string();
        if (!GlobalTools.isJson(responseText)){
            return;
        }
        // The parsed result is handled on the UI thread because it may show dialogs or toasts.
        activity.runOnUiThread(new OrderUploadResultTask(this, responseText));
    }
}
