/*
 * Reads the device's CPU ABI list once, when the class is first loaded, by running a getprop shell
 * command. The first line of its output is stored in a shared static list. getCpuAbis hands out
 * that same list instance rather than a copy. Any failure to run or read the command is logged and
 * leaves the list empty.
 */
package support.util;

import android.text.TextUtils;

import com.alipay.mobile.quinox.utils.TraceLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CpuAbis {

    public static final String TAG = "CpuAbis";

    public static final String CMD_ABI = "getprop ro.product.cpu.abi";

    public static final String CMD_ABI2 = "getprop ro.product.cpu.abi2";

    public static final String CMD_ABILIST = "getprop ro.product.cpu.abilist";

    public static List<String> cpuAbis = new ArrayList<String>();

    static {
        // Runs during class initialization, so the first use of the class launches a process.
        execCommand(CMD_ABILIST, cpuAbis);
    }

    public static List<String> getCpuAbis() {
        return cpuAbis;
    }

    public static void execCommand(String command, List<String> abis) {
        Process process = null;
        InputStreamReader ir = null;
        BufferedReader input = null;
        try {
            process = Runtime.getRuntime().exec(command);
            ir = new InputStreamReader(process.getInputStream());
            input = new BufferedReader(ir);
            // Only the first line is read. getprop prints the abilist value on one line,
            // comma-separated, so the list gets a single string such as
            // "arm64-v8a,armeabi-v7a,armeabi" rather than one entry per ABI.
            String benchmark = input.readLine();
            if (null != benchmark) {
                benchmark = benchmark.trim();
                // Blank output adds nothing, so the list stays empty.
                if (!TextUtils.isEmpty(benchmark)) {
                    abis.add(benchmark);
                }
            }
        } catch (Throwable t) {
            TraceLogger.e(TAG, t);
        } finally {
            // Each resource is released in its own try, so a failure closing one does not stop the
            // rest; the process is destroyed last.
            try {
                if (null != input) {
                    input.close();
                }
            } catch (Throwable t) {
                TraceLogger.w(TAG, t);
            }

            try {
                if (null != ir) {
                    ir.close();
                }
            } catch (Throwable t) {
                TraceLogger.w(TAG, t);
            }

            try {
                if (null != process) {
                    process.destroy();
                }
            } catch (Throwable t) {
                TraceLogger.w(TAG, t);
            }
        }
    }

}
