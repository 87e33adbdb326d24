/*
 * Holds a route point as boxed lng and lat. writeToParcel writes both with writeValue, and CREATOR
 * reads them back in the same order, lng then lat. Serializable lets the point travel inside
 * LineInfo.
 */
package com.belmedor.cash.carsystem.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A point of a line's route (LineInfo.points, Gson keys lng/lat, WGS-84). Parcelable for the map
 * screen and Serializable with LineInfo.
 */
public class LonLatInfo implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed and public; null after the no-arg constructor, or when a key is missing from the
     * parsed JSON.
     */
    public Double lng;
    public Double lat;

    public LonLatInfo() {
    }

    /**
     * Longitude comes first, then latitude.
     */
    public LonLatInfo(double lng, double lat) {
        this.lng = lng;
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public Double getLat() {
        return lat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue also writes null, so a point with a missing coordinate survives the parcel;
        // the reads below must keep this order.
        dest.writeValue(lng);
        dest.writeValue(lat);
    }

    public static final Creator<LonLatInfo> CREATOR = new Creator<LonLatInfo>() {
        @Override
        public LonLatInfo createFromParcel(Parcel source) {
            LonLatInfo info = new LonLatInfo();
            // Reads in write order; swapping these two lines would swap lng and lat.
            info.lng = (Double) source.readValue(Double.class.getClassLoader());
            info.lat = (Double) source.readValue(Double.class.getClassLoader());
            return info;
        }

        @Override
        public LonLatInfo[] newArray(int size) {
            return new LonLatInfo[size];
        }
    };
}
