/*
 * Holds the stream RPC settings for the android_streamrpc entry as public fields with defaults, in
 * one object that getInstance creates lazily. StreamRpcConfigListener overwrites these fields from
 * each valid update.
 */
package app.transport.config;

import java.util.ArrayList;
import java.util.List;

public class StreamRpcConfig {

    public static final String CONFIG_KEY = "android_streamrpc";

    public static final String ALLOW_LOGIN_KEY = "allowlogin";
    public static final String FGRTS_KEY = "fgrts";
    public static final String ALLOW_REPORT_ERR_KEY = "allowreporterr";
    public static final String DELAY_ACK_KEY = "delayack";
    public static final String SAMPLING_SWITCH_KEY = "samplingSwitch";
    public static final String FSL_KEY = "fsl";
    public static final String RSRCC_KEY = "rsrcc";
    public static final String RSRTI_KEY = "rsrti";
    public static final String RSLTI_KEY = "rslti";

    public static StreamRpcConfig instance;

    public static StreamRpcConfig getInstance() {
        if (instance != null)
            return instance;
        synchronized (StreamRpcConfig.class) {
            if (instance == null) {
                instance = new StreamRpcConfig();
            }
            return instance;
        }
    }

    public boolean loginAllowed = false;

    /**
     * The only switch in this class that starts true.
     */
    public boolean reportErrAllowed = true;

    public boolean delayAckEnabled = false;

    public boolean samplingEnabled = false;

    public boolean fslEnabled = false;

    public List<String> fgrtsList = new ArrayList<String>();


    /**
     * These three start at the same numbers the listener falls back to when rsrcc, rsrti or rslti
     * is missing: 10, 60000 ms and 3000 ms.
     */
    public int maxRetryCount = 10;

    public int rsrtiIntervalMs = 60 * 1000;

    public int rsltiTimeoutMs = 3000;




}
