/*
 * A lazily created singleton ServiceHolder for ProcessInfoManager that supplies two factories.
 * createImpl builds the class named by ImplClassNames.PROCESS_INFO_MANAGER through ReflectionUtil
 * and may throw its reflection exceptions. createDefault returns a DefaultProcessInfoManager.
 */
package app.processinfo;

import com.alipay.mobile.common.netsdkextdependapi.processinfo.ProcessInfoManager;

import service.ImplClassNames;
import service.ReflectionUtil;
import service.ServiceHolder;

public class ProcessInfoManagerProvider extends ServiceHolder<ProcessInfoManager> {

    public static ProcessInfoManagerProvider instance;

    /**
     * Checks the field without locking first, then checks it again inside the class lock, so
     * concurrent first callers create only one instance.
     */
    public static final ProcessInfoManagerProvider getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (ProcessInfoManagerProvider.class) {
            if (instance == null) {
                instance = new ProcessInfoManagerProvider();
            }
            return instance;
        }
    }

    @Override
    public ProcessInfoManager createDefault() {
        return new DefaultProcessInfoManager();
    }
    
    @Override
    public ProcessInfoManager createImpl() throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return ReflectionUtil.newInstance(ImplClassNames.PROCESS_INFO_MANAGER, ProcessInfoManager.class);
    }
}
