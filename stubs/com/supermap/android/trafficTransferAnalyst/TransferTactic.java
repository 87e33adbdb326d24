// Stand-in for the SuperMap iClient Android TransferTactic: the order a transfer analysis ranks its solutions by.
package com.supermap.android.trafficTransferAnalyst;

public enum TransferTactic {
    LESS_TIME,
    LESS_TRANSFER,
    LESS_WALK,
    MIN_DISTANCE
}
