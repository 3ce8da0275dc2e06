/*
 * Times named sections inside groups and logs each duration. startSection stores a FullLinkSection
 * stamped with SystemClock.elapsedRealtime under group and then section name. endSection removes
 * it, logs the elapsed milliseconds and drops the group once it has no open sections. Both methods
 * synchronize on the instance, so callers that go through getInstance share one lock over the
 * nested maps.
 */
package monitor.fulllink;

import android.os.SystemClock;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.HashMap;
import java.util.Map;

import logging2.LogUtil2;

@MpaasClassInfo(BundleName = "android-phone-mobilesdk-netsdkextdepend", ExportJarName = "unknown", Level = "product", Product = ":android-phone-mobilesdk-netsdkextdepend")
public class NetworkFullLinkManager {

    private static final String TAG = "NetworkFullLinkManager";
    /**
     * Maps a group name, then a section name, to the open section.
     */
    public Map<String, Map<String, FullLinkSection>> sectionMap = new HashMap<String, Map<String, FullLinkSection>>(1);
    public static volatile NetworkFullLinkManager instance;

    /**
     * Lazy creation with double-checked locking. The volatile field lets a thread that skips the
     * lock see a fully built object.
     */
    public final static NetworkFullLinkManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            synchronized (NetworkFullLinkManager.class) {
                if (instance == null) {
                    instance = new NetworkFullLinkManager();
                }
                return instance;
            }
        }
    }

    public synchronized void startSection(String group, String section) {

        try {
            Map<String, FullLinkSection> groupMap = sectionMap.get(group);
            if (groupMap == null) {
                groupMap = new HashMap<String, FullLinkSection>();
                sectionMap.put(group, groupMap);
            }
            FullLinkSection fullLinkSection = new FullLinkSection(section, SystemClock.elapsedRealtime());
            // Starting a section that is already open replaces it, so the later start time is used
            // and the earlier one is lost.
            groupMap.put(section, fullLinkSection);
        } catch (Throwable ex) {
            LogUtil2.error(TAG, "[startSection] Exception = " + ex.toString());
        }
    }

    public synchronized void endSection(String group, String section) {
        try {
            Map<String, FullLinkSection> groupMap = sectionMap.get(group);
            if (groupMap == null) {
                return;
            }

            // An empty group is removed here without looking up the section.
            if (groupMap.isEmpty()) {
                sectionMap.remove(group);
                return;
            }

            FullLinkSection fullLinkSection = groupMap.remove(section);
            if (fullLinkSection == null) {
                return;
            }

            long endTime = SystemClock.elapsedRealtime();
            // Elapsed realtime keeps counting in deep sleep and ignores wall-clock changes. For
            // example, a start of 1000 and an end of 1250 log section:250.
            long useTime = endTime - fullLinkSection.startTimeMs;
            LogUtil2.info(TAG, "NetworkFullLink: " + section + ":" + useTime);

            // Removing the last section also removes its group, so the outer map keeps no empty
            // groups.
            if (groupMap.isEmpty()) {
                sectionMap.remove(group);
            }

        } catch (Throwable ex) {
            LogUtil2.error(TAG, "[endSection] Exception = " + ex.toString());

        }

    }
}
