/*
 * ServiceConnection that hands its stored client id, topics and callback to MQTTService once
 * binding completes, then starts the connection. Its setters must run before binding, because
 * onServiceConnected copies the values at that moment.
 */
package com.sollator.sdk.mqtt;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 服务类连接与绑定
 */
public class MqttServiceConnection implements ServiceConnection {
    public MQTTService service;
    public String clientId;
    public IGetMessageCallBack callBack;
    public String[] topics;

    public MQTTService getService() {
        return service;
    }

    /**
     * Despite its name, this setter stores the client id that is handed to the service, not a
     * server address.
     */
    public void setServerUri(String clientId) {
        this.clientId = clientId;
    }

    public void setCallBack(IGetMessageCallBack callBack) {
        this.callBack = callBack;
    }

    public void setTopics(String[] topics) {
        this.topics = topics;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast assumes the binder comes from MQTTService. All three setters run before
        // connect, because connect and the subscription after it read these values.
        service = ((MQTTService.MQTTBinder) iBinder).getService();
        service.setCallBack(callBack);
        service.setTopics(topics);
        service.setClientId(clientId);
        service.connect();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
