/*
 * Lazily creates one DtnSingleton, a ConfigManager subclass, under a class lock, and returns that
 * same object to every caller.
 */
package app.transport.config;


public class DtnSingleton extends ConfigManager {
	
	public static volatile DtnSingleton instance = null;
	
	public static final DtnSingleton getInstance()
	{
		if (instance != null) return instance;
		synchronized (DtnSingleton.class) {
			if (instance == null)
			{
				instance = new DtnSingleton();
			}
		}
		return instance;
	}
}
