/*
 * Keeps one shared, thread-safe map from host to ConnectInfo and answers from it whether a host
 * may use cellular.
 */
package app.connect;

import android.text.TextUtils;

import com.alipay.mobile.common.transport.utils.b0_2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ComplexConnectManager {

	public Map<String/*host*/, ConnectInfo> connectInfos = new ConcurrentHashMap<String, ConnectInfo>(4);

	public static volatile ComplexConnectManager instance;
	public static ComplexConnectManager getInstance() {
		if (instance != null) {
			return instance;
		}

		synchronized (ComplexConnectManager.class) {
			if (instance == null) {
				instance = new ComplexConnectManager();
			}
		}

		return instance;
	}
	
	
	/**
	 * Null or empty hosts and hosts without an entry give false, so only an entry stored with
	 * allowCellular true gives true.
	 */
	public boolean isCellularAllowed(String host) {
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		
		ConnectInfo connectInfo = connectInfos.get(host);
		if (connectInfo != null) {
			return connectInfo.allowCellular;
		}
		
		return false;
	}
	
	/**
	 * ConcurrentHashMap rejects a null host or info with NullPointerException; the catch logs it
	 * and leaves the map unchanged, as in removeConnectInfo.
	 */
	public void putConnectInfo(String host, ConnectInfo connectInfo) {
		try {
			connectInfos.put(host, connectInfo);
		
		} catch (Throwable e) {
			// put failed
			b0_2.e("ComplexConnectManager", "putConnectInfo ex= " + e.toString());
		}
	}
	
	public void removeConnectInfo(String host) {
		try {
			connectInfos.remove(host);
		
		} catch (Throwable e) {
			b0_2.e("ComplexConnectManager", "removeConnectInfo ex= " + e.toString());
		}
	}
	
}
