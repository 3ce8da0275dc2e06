/*
 * Maps ten TimeOut constants to fixed Chinese labels; any other constant falls back to its own
 * name value, so a constant added later still yields text without a change here.
 */
package client.android.yixiaotong.sdk.runnable.ble.pro

import client.android.yixiaotong.sdk.runnable.TimeOut

/**
 * 将超时类型转换为中文文本描述。
 *
 * @return 对应的中文文本
 */
fun TimeOut.toText(): String {
    return when (this) {
        TimeOut.Scan -> "查找设备"
        TimeOut.Connect -> "连接设备"
        TimeOut.Discover -> "获取服务"
        TimeOut.SendGetDeviceSettingCommand -> "读取参数"
        TimeOut.SendConnect -> "采集订单"
        TimeOut.SendOffConnect -> "发送Off连接"
        TimeOut.SendConfirm -> "清除订单"
        TimeOut.SendAbort -> "发送中止"
        TimeOut.ReadSetting -> "读取设置"
        TimeOut.FailConnect -> "失败连接"
        else -> name
    }
}
