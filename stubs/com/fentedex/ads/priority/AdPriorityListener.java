// Part of the stand-in for the maker's ad-priority SDK (com.fentedex.ads.priority, closed and not served):
// the result of AdPriorityManager.getAdPriorityData().
package com.fentedex.ads.priority;

public interface AdPriorityListener {

    void onPriorityError(int errorCode);

    void onPriorityLoaded();
}
