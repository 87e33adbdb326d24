/* Stand-in for the AMap SDK's BitmapDescriptor: the image of a marker (nothing is drawn here). */
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
