package logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.logger.LogKt;
import app.monitor.MonitorPrinterHolder;
import app.monitor.PerfMonitorPrinter;
import logging.LoggerManagerImpl;
import metrics.PerfEvent;

/** The logging facades reach logcat through the logger each one picks. */
@RunWith(RobolectricTestRunner.class)
public class LoggerFacadeTest {
    @Test
    public void facadesWriteThroughTheirLoggers() {
        LoggerFacade.info2("Facade", "hello");
        assertTrue(LoggerFacade.getLogger() instanceof LoggerManagerImpl);
        assertEquals("hello", ShadowLog.getLogsForTag("Facade").get(0).msg);

        LogKt.logWarn("Socket", "closed");
        assertEquals("closed", ShadowLog.getLogsForTag("Socket").get(0).msg);

        PerfEvent event = new PerfEvent();
        MonitorPrinterHolder.getPrinter().print(event);
        assertEquals(event.toString(), ShadowLog.getLogsForTag(PerfMonitorPrinter.TAG).get(0).msg);
    }
}
