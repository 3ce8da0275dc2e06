package com.sollator.sdk.mqtt;

/**
 * Receives the payload of each message on the subscribed topics.
 */
public interface IGetMessageCallBack {
    void setMessage(String message);
}
