/*
 * Receives long-link sync messages and parses each payload as a JSON array of MessageData. For
 * every new message key it schedules a WHEN_SYNC release on ValraTecApi after a configured delay
 * plus random jitter. Keys already seen are skipped through receivedKeys for the lifetime of this
 * instance. Each received message is acknowledged back to the sync service after handling.
 */
package app.cyneno;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.dynamicrelease.strategy.StartTiming;
import com.alipay.mobile.base.config.model.MessageData;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.quinox.asynctask.AsyncTaskExecutor;
import com.alipay.mobile.rome.longlinkservice.ISyncCallback;
import com.alipay.mobile.rome.longlinkservice.LongLinkSyncService;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncCommand;
import com.alipay.mobile.rome.longlinkservice.syncmodel.SyncMessage;

import java.util.Collections;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 长连接消息处理类.
 */
public class ValraTecSyncCallback implements ISyncCallback {

    public static final String TAG = "ValraTecSync";

    public static final String BIZ_TYPE = "";

    public static final String BIZ_CODE = "";

    public final LongLinkSyncService longLinkSyncService;

    public final Context context;

    /**
     * Message keys already handled. Entries are never removed, so a key schedules at most one
     * release per callback instance.
     */
    public final Set<String> receivedKeys = Collections.synchronizedSet(new HashSet<String>());

    public ValraTecSyncCallback(Context context, LongLinkSyncService longLinkSyncService) {
        LoggerFactory.getTraceLogger().info(TAG, "new ValraTecSyncCallback");
        this.longLinkSyncService = longLinkSyncService;
        this.context = context;
    }

    @Override
    public void onReceiveMessage(SyncMessage syncMessage) {
        try {
            LoggerFactory.getTraceLogger().info(TAG, "onReceiveMessage  , message = " + syncMessage.msgData + syncMessage.biz);
            // handleSyncMsg catches its own exceptions, so the receipt below is sent even when the
            // payload is empty or fails to parse.
            handleSyncMsg(syncMessage.msgData);

            // 消息接收后给予回执
            longLinkSyncService.reportMsgReceived(syncMessage);
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn(TAG, e);
        }
    }

    @Override
    public void c(SyncCommand syncCommand) {
        // sync commands are ignored
    }

    public final boolean handleSyncMsg(final String msgContent) {
        if (TextUtils.isEmpty(msgContent)) {
            return false;
        }
        try {
            java.util.List<MessageData> messageDatas = JSON.parseArray(msgContent, MessageData.class);
            for (final MessageData messageData : messageDatas) {
                // Entries without a payload are skipped before their key is recorded, so a later
                // copy that carries a payload is still processed.
                if (messageData == null || messageData.pl == null) {
                    continue;
                }
                // String concatenation turns a null mk into "null", so all messages without a key
                // share that key and only the first of them is handled.
                String key = "" + messageData.mk;
                LoggerFactory.getTraceLogger().info(TAG, "key == " + key);
                if (receivedKeys.contains(key)) {
                    continue;
                }
                // The key is recorded before the payload is parsed. A payload that fails to parse
                // still marks its key as seen, and the catch ends the loop.
                receivedKeys.add(key);
                final JSONObject contentObject = JSON.parseObject(messageData.pl);
                int delayTime = contentObject.getIntValue("delayTime");
                int range = contentObject.getIntValue("maxRandomTime");
                // Missing fields read as 0. For example, delayTime 30 and maxRandomTime 60 give 30
                // plus 0..59, so 30 to 89 seconds; a range of 0 or less adds nothing.
                final int delay = delayTime + (range > 0 ? new Random().nextInt(range) : 0);
                LoggerFactory.getTraceLogger().info(TAG, "handleSyncMsg, delay=" + delay);
                AsyncTaskExecutor.getInstance().schedule(new Runnable() {
                    @Override
                    public void run() {
                        ValraTecApi.getInstance(context).triggerRelease(StartTiming.WHEN_SYNC);
                    }
                }, "ValraTecSync", delay, TimeUnit.SECONDS);
            }
            // true means the array parsed, even if every entry was skipped as empty or already
            // seen.
            return true;
        } catch (Exception e) {
            LoggerFactory.getTraceLogger().warn(TAG, e);
        }
        return false;
    }
}
