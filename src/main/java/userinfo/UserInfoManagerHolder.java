package userinfo;

import com.alipay.mobile.common.netsdkextdependapi.userinfo.UserInfoManager;

import depend.ImplClassNames;
import depend.ReflectionUtil;
import depend.ServiceHolder;

public class UserInfoManagerHolder extends ServiceHolder<UserInfoManager> {

    public static UserInfoManagerHolder instance;

    /**
     * 获取实例
     */
    public static final UserInfoManagerHolder getInstance() {
        if (instance == null) {
            synchronized (UserInfoManagerHolder.class) {
                if (instance == null) {
                    instance = new UserInfoManagerHolder();
                }
            }
        }
        return instance;
    }

    @Override
    public UserInfoManager createDefaultService() {
        return new DefaultUserInfoManager();
    }

    @Override
    public UserInfoManager loadService() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return ReflectionUtil.newInstance(ImplClassNames.USER_INFO_MANAGER, UserInfoManager.class);
    }
}
