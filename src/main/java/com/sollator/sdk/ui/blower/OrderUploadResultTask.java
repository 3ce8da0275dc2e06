/*
 * Handles a JSON reply to the dataSign upload on the UI thread. It stores the parsed
 * PublicPostConsumeData in the activity and chooses the next step from the error code. Codes 0,
 * 206 and 209 clear the chosen model and send the clear command when data is present. Codes -1 and
 * 8 have their own paths, and any other code goes back to the callback's retry.
 */
package com.sollator.sdk.ui.blower;

import android.widget.Toast;

import helper.AccountHelper;

import com.google.gson.Gson;
import com.sollator.sdk.R;
import com.sollator.sdk.response.PublicPostConsumeData;

import bluetooth.BluetoothClient;

public class OrderUploadResultTask implements Runnable {

    public final OrderUploadCallback callback;
    public final String responseText;

    public OrderUploadResultTask(OrderUploadCallback callback,String responseText){
        this.callback = callback;
        this.responseText = responseText;
    }

    @Override
    public void run() {
        try {
            BlowerBtActivity.setConsumeData(callback.activity,new Gson().fromJson(responseText, PublicPostConsumeData.class));
            // Each branch reads the stored object again through getConsumeData. A parse failure or
            // a null error code ends in the catch block's toast.
            if (BlowerBtActivity.getConsumeData(callback.activity).getErrorCode().equals("0")
                    || BlowerBtActivity.getConsumeData(callback.activity).getErrorCode().equals("206") || BlowerBtActivity.getConsumeData(callback.activity).getErrorCode().equals("209")) {
                if(BlowerBtActivity.getModelInfo(callback.activity) != null) {
                    BlowerBtActivity.setModelInfo(callback.activity,null);
                }
                if (BlowerBtActivity.getConsumeData(callback.activity).data != null) {
                    BlowerBtActivity.runClearData(callback.activity,BlowerBtActivity.getConsumeData(callback.activity).data.clData);
                }
            } else if (BlowerBtActivity.getConsumeData(callback.activity).getErrorCode().equals("-1")){
                // consumeDate is the raw cmdStr, without the "20" prefix. When it is twelve zeros,
                // the clear command is sent; otherwise the server message is shown and a state-2
                // link is dropped.
                if (callback.consumeDate.equals("000000000000")){
                    if (BlowerBtActivity.getConsumeData(callback.activity).data != null) {
                        BlowerBtActivity.runClearData(callback.activity,BlowerBtActivity.getConsumeData(callback.activity).data.clData);
                    }
                }else {
                    BlowerBtActivity.runShowMessage(callback.activity,BlowerBtActivity.getConsumeData(callback.activity).getMessage());
                    if (BlowerBtActivity.getBleClient(callback.activity).getState() == 2) {
                        BlowerBtActivity.getBleClient(callback.activity).disconnect();
                    }
                }
            } else if (BlowerBtActivity.getConsumeData(callback.activity).getErrorCode().equals("8")) {
                AccountHelper.handleAccountError(BlowerBtActivity.getWarnContext(callback.activity), BlowerBtActivity.getPrefsForWarn(callback.activity),
                        BlowerBtActivity.getWarnDialog(callback.activity), BlowerBtActivity.getConsumeData(callback.activity).getMessage());
            } else {//上传消费数据失败要重新获取消费数据
                // Counts toward the same three-failure limit as network failures, so the third
                // rejection shows the upload error.
                callback.retryUpload();
            }
        } catch (Exception e) {
            Toast.makeText(BlowerBtActivity.getWarnContext(callback.activity), R.string.json_error, Toast.LENGTH_SHORT).show();
        }
    }
}
