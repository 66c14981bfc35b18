/*
 * Accumulates a walked route as an ordered list of Location fixes plus a running distance total,
 * and can be passed between Android components as a Parcelable. A caller measures each new fix
 * with addTotalDistance or getDistanceBetweenPreviousLocation before appending it with
 * addOneWalkingLocation, since both compare against the last stored fix.
 */
package com.cyratro.plogging.utils;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RouteData implements Parcelable {
    private ArrayList<Location> mRunningLocations;
    /***total moving distance in meters. **/
    private double mTotalDistance = 0;

    public RouteData() {
        this.mRunningLocations = new ArrayList<>();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them, list first and then the
     * distance; changing one order without the other corrupts the restored object.
     */
    protected RouteData(Parcel in) {
        mRunningLocations = in.createTypedArrayList(Location.CREATOR);
        mTotalDistance = in.readDouble();
    }

    public static final Creator<RouteData> CREATOR = new Creator<RouteData>() {
        @Override
        public RouteData createFromParcel(Parcel in) {
            return new RouteData(in);
        }

        @Override
        public RouteData[] newArray(int size) {
            return new RouteData[size];
        }
    };

    public void addOneWalkingLocation(Location location) {
        this.mRunningLocations.add(location);
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller alter this route.
     */
    public List<Location> getJoggingLocations() {
        return this.mRunningLocations;
    }

    /**
     * Adds the distance in meters from the last stored fix to dst, and adds 0 for the first fix.
     * If dst were appended first, it would be measured against itself and add 0.
     */
    public void addTotalDistance(Location dst) {
        double distance = 0;
        if (mRunningLocations.size() == 0) {
            distance = 0;
        } else {
            Location prev = this.mRunningLocations.get(mRunningLocations.size() - 1);
            distance = prev.distanceTo(dst);
        }
        this.mTotalDistance += distance;
    }


    public double getTotalDistance() {
        return this.mTotalDistance;
    }

    public double getDistanceBetweenPreviousLocation(Location dst) {
        if (mRunningLocations.size() == 0) {
            return 0;
        } else {
            Location prev = this.mRunningLocations.get(mRunningLocations.size() - 1);
            return prev.distanceTo(dst);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(mRunningLocations);
        parcel.writeDouble(mTotalDistance);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
