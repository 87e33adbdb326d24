// Stand-in for the SuperMap iClient Android QueryEventListener: told the outcome of a query service request
// (a QueryResult with PROCESS_COMPLETE, or null with PROCESS_FAILED), on the service's worker thread.
package com.supermap.android.maps.query;

import com.supermap.android.commons.EventStatus;

public abstract class QueryEventListener {
    public abstract void onQueryStatusChanged(Object sourceObject, EventStatus status);
}
