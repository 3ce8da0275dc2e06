/*
 * Lazily created singleton holding the DeviceInfoManager service, overriding ServiceHolder's
 * createDefault and createImpl: the default is a NoOpDeviceInfoManager, the implementation is
 * built by reflection from ImplClassNames.
 */
package app.device;

import com.alipay.mobile.common.netsdkextdependapi.deviceinfo.DeviceInfoManager;

import service.ImplClassNames;
import service.ReflectionUtil;
import service.ServiceHolder;

public class DeviceInfoProvider extends ServiceHolder<DeviceInfoManager> {

  public static DeviceInfoProvider instance;

  /**
   * Double-checked under the class lock, so concurrent first calls build only one provider.
   */
  public static final DeviceInfoProvider getInstance() {
    if (instance != null)
      return instance;

    synchronized (DeviceInfoProvider.class) {
      if (instance != null)
        return instance;

      instance = new DeviceInfoProvider();
      return instance;
    }
  }

  @Override
  public DeviceInfoManager createDefault() {
    return new NoOpDeviceInfoManager();
  }

  @Override
  public DeviceInfoManager createImpl() throws ClassNotFoundException,
      IllegalAccessException, InstantiationException {
    // Throws if the named class is missing or cannot be instantiated.
    return ReflectionUtil.newInstance(ImplClassNames.DEVICE_INFO_MANAGER, DeviceInfoManager.class);
  }

}
