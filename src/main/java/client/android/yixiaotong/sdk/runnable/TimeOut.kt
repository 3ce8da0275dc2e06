package client.android.yixiaotong.sdk.runnable

/**
 * The step of a 中控 exchange that ran out of time.
 */
enum class TimeOut {
    Scan,
    Connect,
    Discover,
    SendGetDeviceSettingCommand,
    SendConnect,
    SendOffConnect,
    SendConfirm,
    SendAbort,
    ReadSetting,
    FailConnect,
    WriteSetting,
    LengthIllegal,
    FailSet,
    FailSetName
}
