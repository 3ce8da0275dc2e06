package com.sollator.sdk.ui.blower;

import com.sollator.sdk.utils.GlobalTools;

import app.protocol.CommandSender;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Receives the dataSign upload result. A failed call or a non-JSON body counts as a rejected
 * upload: the device is queried again, and the third failure shows the upload error.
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
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                retryUpload();
            }
        });
    }

    /**
     * Runs on the UI thread. The count rises before the check: failures one and two re-query the
     * device, and the third shows the upload error instead.
     */
    public void retryUpload() {
        BlowerBtActivity.incrementRetryCount(activity);
        BlowerBtActivity.setAccountType(activity,accountType);
        if (BlowerBtActivity.getRetryCount(activity) >= 3) {
            BlowerBtActivity.runUploadError(activity,"上传数据异常");
        }else {
            CommandSender.queryState(BlowerBtActivity.getBleClient(activity),false);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseText = response.body().string();
        if (!GlobalTools.isJson(responseText)){
            onFailure(call, new IOException(responseText));
            return;
        }
        // The parsed result is handled on the UI thread because it may show dialogs or toasts.
        activity.runOnUiThread(new OrderUploadResultTask(this, responseText));
    }
}
