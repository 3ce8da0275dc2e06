/*
 * A Robolectric test of NetworkFullLinkManager. A section is started, Robolectric's clock is moved
 * by 250 ms and the section is ended twice. Exactly one "NetworkFullLink: sign:250" line must be
 * logged and sectionMap left empty. sectionLines collects the logged messages that carry that
 * prefix.
 */
package monitor.fulllink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NetworkFullLinkManagerTest {

    private static List<String> sectionLines() {
        return ShadowLog.getLogs().stream().map(l -> l.msg).filter(m -> m.startsWith("NetworkFullLink: "))
                .collect(Collectors.toList());
    }

    @Test
    public void sectionIsTimedOnceFromStartToEnd() {
        NetworkFullLinkManager manager = new NetworkFullLinkManager();
        manager.startSection("rpc", "sign");
        // Advancing the shadowed clock makes the measured span exactly 250 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250));

        manager.endSection("rpc", "sign");
        // The second end finds no open section, so it logs no second line.
        manager.endSection("rpc", "sign");

        assertEquals(List.of("NetworkFullLink: sign:250"), sectionLines());
        assertTrue(manager.sectionMap.isEmpty());
    }
}
