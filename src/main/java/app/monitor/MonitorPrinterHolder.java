/*
 * Lazily picks one MonitorPrinter: LoggerProvider's printer if one exists, otherwise a
 * PerfMonitorPrinter writing to the log.
 */
package app.monitor;

import provider.LoggerProvider;

import com.alipay.android.phone.mobilesdk.socketcraft.platform.monitor.MonitorPrinter;

public class MonitorPrinterHolder {

  public static MonitorPrinter printer;

  // Getters/Setters =============================================================


  public static final MonitorPrinter getPrinter() {
    if (printer != null)
      return printer;

    // Rechecked inside the lock so concurrent first callers choose only one printer.
    synchronized (MonitorPrinterHolder.class) {
      if (printer != null)
        return printer;

      if (LoggerProvider.hasPrinter()) {
        // Use the externally provided printer
        printer = LoggerProvider.getPrinter();
      } else {
        // Fall back to the log-based printer
        printer = new PerfMonitorPrinter();
      }
      return printer;
    }

  }

  /**
   * Replaces the printer without locking; null makes the next getPrinter choose again.
   */
  public static void setPrinter(MonitorPrinter value) {
    printer = value;
  }
}
