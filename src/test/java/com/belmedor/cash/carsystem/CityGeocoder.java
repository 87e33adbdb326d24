/*
 * Robolectric shadow of Geocoder: isPresent always reports true and getFromLocation returns the
 * shared addresses list whatever coordinates or maxResults are passed.
 */
package com.belmedor.cash.carsystem;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Test shadow: every Geocoder answers the address that StandIn.locate set. */
@Implements(Geocoder.class)
public class CityGeocoder {
    /**
     * Static, so one list serves every Geocoder; it is returned as the same list, not a copy.
     */
    static List<Address> addresses = new ArrayList<>();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }
}
