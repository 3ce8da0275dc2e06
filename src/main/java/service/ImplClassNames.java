package service;

/** The implementations the service holders load by name; where the app has none, its default is named. */
public class ImplClassNames {
    public static final String DEVICE_INFO_MANAGER = "app.deviceinfo.DefaultDeviceInfoManager";
    public static final String PROCESS_INFO_MANAGER = "app.processinfo.DefaultProcessInfoManager";
    public static final String STORAGE_MANAGER = "storage.NoOpStorageManager";
    public static final String USER_INFO_MANAGER = "userinfoimpl.DefaultUserInfoManager";
    public static final String NW_THREAD_MANAGER_IMPL = "app.thread.DefaultThreadManager";
    public static final String loggerManager = "logging.LoggerManagerImpl";
}
