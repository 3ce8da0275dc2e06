// Stand-in for the AntTracker network event message (AntTrackerNetworkEventFieldsPB, a Wire message of the mPaaS
// monitor SDK): its fields.
package com.alipay.anttracker.event;

public class AntTrackerNetworkEventFieldsPB {
    public String subType;
}
