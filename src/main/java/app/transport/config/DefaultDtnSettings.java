/*
 * Lazily creates one DefaultDtnSettings on the first getInstance call and returns that same object
 * to every later caller.
 */
package app.transport.config;

public class DefaultDtnSettings extends DtnSettings{

    public static final String ANDROID_DTN2_KEY = "android_dtn2";

    public static volatile DefaultDtnSettings instance = null;

    public static DefaultDtnSettings getInstance(){
        if(instance != null) return instance;
        // The lock is the parent class object, not this class's.
        synchronized (DtnSettings.class) {
            if(instance == null){
                instance = new DefaultDtnSettings();
            }
            return instance;
        }
    }


	
}
