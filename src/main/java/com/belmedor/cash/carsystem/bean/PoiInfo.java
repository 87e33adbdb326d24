/*
 * Serializable holder of a SuperMap Point2D plus name, station id and address strings, exposed as
 * public fields.
 */
package com.belmedor.cash.carsystem.bean;

import com.supermap.android.maps.Point2D;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class PoiInfo implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    public Point2D point2d;
    public String name;
    public String stationId;
    public String address;
}
