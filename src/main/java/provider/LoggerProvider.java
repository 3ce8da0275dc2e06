package provider;

import com.alipay.android.phone.mobilesdk.socketcraft.platform.monitor.MonitorPrinter;

/** The monitor printer an outside owner provides, if any. */
public class LoggerProvider {
    public static MonitorPrinter printer;

    public static boolean hasPrinter() {
        return printer != null;
    }

    public static MonitorPrinter getPrinter() {
        return printer;
    }
}
