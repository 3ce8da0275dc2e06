/*
 * Holds one open timed section: its name and a start time in milliseconds. NetworkFullLinkManager
 * takes that start time from SystemClock.elapsedRealtime and later subtracts it from the end time.
 */
package monitor.fulllink;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class FullLinkSection {

    public String name;
    public long startTimeMs;

    public FullLinkSection(String name, long startTimeMs) {
        this.name = name;
        this.startTimeMs = startTimeMs;
    }
}
