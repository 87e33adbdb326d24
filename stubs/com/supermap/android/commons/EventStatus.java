// Stand-in for the SuperMap iClient Android EventStatus: how a service request ended.
package com.supermap.android.commons;

public enum EventStatus {
    PROCESS_COMPLETE,
    PROCESS_FAILED
}
