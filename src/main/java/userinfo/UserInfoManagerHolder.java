/*
 * Lazily creates one process-wide holder for the UserInfoManager. It supplies either an
 * implementation loaded by reflection from the class name in ImplClassNames or a built-in default,
 * through the two ServiceHolder factory hooks.
 */
package userinfo;

import com.alipay.mobile.common.netsdkextdependapi.userinfo.UserInfoManager;

import service.ImplClassNames;
import service.ReflectionUtil;
import service.ServiceHolder;

public class UserInfoManagerHolder extends ServiceHolder<UserInfoManager> {

    public static volatile UserInfoManagerHolder instance;

    /**
     * 获取实例
     */
    public static final UserInfoManagerHolder getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first read see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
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
    public UserInfoManager createDefault() {
        // This builds userinfoimpl.DefaultUserInfoManager, which is a different class from
        // userinfo.DefaultUserInfoManager in this package.
        return new userinfoimpl.DefaultUserInfoManager();
    }

    @Override
    public UserInfoManager createImpl() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Throws the listed reflection exceptions when the named class cannot be found or
        // instantiated.
        return ReflectionUtil.newInstance(ImplClassNames.USER_INFO_MANAGER, UserInfoManager.class);
    }
}
