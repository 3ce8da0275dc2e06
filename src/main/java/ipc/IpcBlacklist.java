/*
 * Tracks API names whose IPC calls failed, plus a shared error count that decides when IPC as a
 * whole is blocked. Each blacklisting adds one to the count, even for a name already in the set,
 * while a penalty adds five.
 */
package ipc;

import android.text.TextUtils;

import com.alipay.mobile.common.transport.utils.b0_2;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IpcBlacklist {

    public static Set<String> blacklist = Collections.synchronizedSet(new HashSet<String>());

    public static volatile int ipcErrorCount = 0;

    public static synchronized void addToBlacklist(String api) {
        if (!TextUtils.isEmpty(api)) {
            blacklist.add(api);
            ipcErrorCount++;
            b0_2.b("TransportIPCStrategy", "addIPCBlackList api = " + api + ",IPC_RPC_ERROR_COUNT= " + ipcErrorCount);
        }
    }
    public static boolean isBlacklisted(String api) {
    	if(TextUtils.isEmpty(api)) {
    		return false;
    	}
        return blacklist.contains(api);
    }

    public static void addErrorPenalty() {    	
        synchronized (IpcBlacklist.class) {
            ipcErrorCount += 5;
        }
    }

    public static boolean isBlocked() {
        // One penalty, or five blacklistings, reaches the threshold of 5.
        return ipcErrorCount >= 5;
    }
}
