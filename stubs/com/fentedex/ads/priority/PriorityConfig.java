// Part of the stand-in for the maker's ad-priority SDK (com.fentedex.ads.priority, closed and not served):
// the per-placement network order the app's ads.AdPriorityManager reads.
package com.fentedex.ads.priority;

import java.util.List;

public interface PriorityConfig {

    /**
     * The network names for a placement key (SERVER_KEY_*), as a list the caller may change, or
     * null when there is no data for it.
     */
    List<String> getPriorityList(String placementKey);
}
