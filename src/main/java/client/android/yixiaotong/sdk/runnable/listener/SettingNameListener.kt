package client.android.yixiaotong.sdk.runnable.listener

/**
 * Told of a rename as of a settings write; a failure with no step means the device refused the name.
 */
interface SettingNameListener : SettingListener
