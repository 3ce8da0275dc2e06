/*
 * Connects a callback interface that is known only at runtime to the typed OlkScoreCb. createProxy
 * builds a java.lang.reflect.Proxy for the given interface, with this object as its handler, and
 * invoke routes each call by method name. An onChanged call carries a Bundle whose "function"
 * string selects either a score update or a preload update, and that update is forwarded to
 * listener. equals and hashCode are answered locally, and any other method gets a neutral default
 * for its return type. Exceptions are caught and logged, so the proxy's caller receives null
 * instead.
 */
package app.tellalor;

import android.net.Network;
import android.os.Bundle;

import com.alipay.mobile.common.transport.utils.b0_2;
import com.alipay.mobile.common.transport.utils.vendors.olk.OlkScoreCb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

// Olk网络中的回调实现，需要用动态代理实现，所以单独实现个类
public class OlkCallbackProxy implements InvocationHandler {
	/**
	 * May be null; both forwarding branches check it before calling.
	 */
	public OlkScoreCb listener;

	public OlkCallbackProxy(OlkScoreCb callback) {
		listener = callback;
	}

	/**
	 * The proxy implements only clz, so clz must be an interface for Proxy to accept it.
	 */
	public Object createProxy(Class<?> clz) {
		return Proxy.newProxyInstance(clz.getClassLoader(), new Class[]{clz}, this);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		try {
			if (method.getName().equals("onChanged") && args != null && args.length > 0) {
				// A first argument that is not a Bundle throws ClassCastException, which the catch
				// below turns into a logged null return.
				Bundle data = (Bundle) args[0];
				String function = data.getString("function");
				if (function.equals("network_score")) {
					Network network = (Network) data.getParcelable("network");
					int score = data.getInt("score");
					data.getBoolean("better");
					if (listener != null) {
						listener.onScoreChange(network, score);
					}
				} else if (function.equals("preload")) {
					boolean enable = data.getBoolean("enable");
					int before_enter = data.getInt("before_enter");
					int before_exit = data.getInt("before_exit");
					b0_2.b("OlkProxy", "preload return " + enable + "," + before_enter + "," + before_exit);
					if (listener != null) {
						listener.onPreLoadChange(enable, before_enter, before_exit);
					}
				} else {
					b0_2.b("OlkProxy", "unknown function " + function);
				}
			} else if (method.getName().equals("equals") && args != null && args.length > 0) {
                if (args[0] == null) {
                	return false;
				}
                // Compared by identity, so a proxy equals only itself.
                return proxy == args[0];
            } else if (method.getName().equals("hashCode")) {
                // This is the handler's own hashCode, so every proxy made from one handler returns
                // the same value.
                return hashCode();
            } else {
				// Defaults keep unboxing from failing for these return types: an int method gets 0
				// and a boolean method gets false; every other type, including void, falls through
				// to null.
				if (String.class == method.getReturnType()) {
					return "";
				}

				if (Integer.class == method.getReturnType()) {
					return 0;
				}

				if (int.class == method.getReturnType()) {
					return 0;
				}

				if (Boolean.class == method.getReturnType()) {
					return false;
				}

				if (boolean.class == method.getReturnType()) {
					return false;
				}
			}
			return null;
		} catch (Throwable e) {
			b0_2.e("OlkProxy", "invoke ex= " + e.toString());
			return null;
		}
	}

}
