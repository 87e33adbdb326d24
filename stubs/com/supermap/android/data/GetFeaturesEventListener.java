// Stand-in for the SuperMap iClient Android GetFeaturesEventListener: told the outcome of a get-features request
// (a GetFeaturesResult with PROCESS_COMPLETE, or null with PROCESS_FAILED), on the service's worker thread.
package com.supermap.android.data;

import com.supermap.android.commons.EventStatus;

public abstract class GetFeaturesEventListener {
    public abstract void onGetFeatureStatusChanged(Object sourceObject, EventStatus status);
}
