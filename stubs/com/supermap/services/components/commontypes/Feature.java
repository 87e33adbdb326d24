// Stand-in for the SuperMap iServer common type Feature: field names, their values (as text) and a geometry.
package com.supermap.services.components.commontypes;

import java.io.Serializable;

public class Feature implements Serializable {
    private static final long serialVersionUID = 1L;

    public String[] fieldNames;
    public String[] fieldValues;
    public Geometry geometry;
}
