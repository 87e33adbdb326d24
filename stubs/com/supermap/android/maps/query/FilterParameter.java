// Stand-in for the SuperMap iClient Android FilterParameter: the layer (name) a query reads, an optional
// attribute filter, and the fields whose values it answers, in this order.
package com.supermap.android.maps.query;

public class FilterParameter {
    public String name;
    public String attributeFilter;
    public String[] fields;
}
