/*
 * Turns Android GPS fixes into listener callbacks. A Builder gathers the settings and the
 * LocationManager. start() registers this object for GPS_PROVIDER updates, each onLocationChanged
 * passes latitude and longitude to the listener, and finish() unregisters and clears the manager.
 * Once finish() has run, the manager field is null, so a later start() does nothing. A Builder
 * that never received a locationManager yields a service whose start() is also a no-op.
 */
package com.dormeto.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dormeto.listener.DormeToListener;
import com.dormeto.utils.Logger;

import java.util.List;

public class LocationService implements LocationListener {

    private final int locationInterval;
    private final int locationMinDistance;
    private LocationManager locationManager;
    private final DormeToListener listener;

    public void start() {
        requestLocationUpdate();
    }

    public void finish() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    /**
     * The null check covers both a manager that was never supplied and one cleared by finish(). A
     * missing location permission arrives as SecurityException and other failures as Exception.
     * Both are only logged, so start() returns normally but no updates follow.
     */
    private void requestLocationUpdate() {

        if (locationManager != null) {
            try {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        locationInterval,
                        locationMinDistance,
                        this
                );
            } catch (SecurityException e) {
                Logger.log("Cannot get location, missing permission");
            } catch (Exception e) {
                Logger.log("Error on location update");
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Reads the listener from the Builder without a null check, so the listener must be set
        // before build().
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        listener.onUpdateLocation(latitude, longitude);
        Logger.log("current location" + " -> latitude: " + latitude + " - longitude: " + longitude);
    }

    @Override
    public void onLocationChanged(List<Location> locations) {
        // The interface default hands each location in the batch to onLocationChanged(Location),
        // so batched fixes reach the listener one by one.
        LocationListener.super.onLocationChanged(locations);
    }

    @Override
    public void onFlushComplete(int requestCode) {
        LocationListener.super.onFlushComplete(requestCode);
    }

    @Override
    public void onProviderEnabled(String provider) {
        LocationListener.super.onProviderEnabled(provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        LocationListener.super.onProviderDisabled(provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        throw new RuntimeException("Stub!");
    }

    private LocationService(Builder builder) {
        locationInterval = builder.locationInterval;
        locationMinDistance = builder.locationMinDistance;
        listener = builder.listener;
        locationManager = builder.locationManager;
    }

    public static final class Builder {

        /**
         * Per the requestLocationUpdates contract, the interval is in milliseconds and the
         * distance in meters. The defaults therefore mean at most one update per 5 s and only
         * after moving 10 m.
         */
        private int locationInterval = 5000;
        private int locationMinDistance = 10;
        private DormeToListener listener;
        private LocationManager locationManager;

        public Builder() {
        }

        /**
         * The service copies the builder's values at this point, so changing the builder
         * afterwards does not affect a service already built.
         */
        public LocationService build() {
            return new LocationService(this);
        }

        public Builder locationInterval(int val) {
            locationInterval = val;
            return this;
        }

        public Builder locationMinDistance(int val) {
            locationMinDistance = val;
            return this;
        }

        public Builder listener(DormeToListener val) {
            listener = val;
            return this;
        }

        public Builder locationManager(LocationManager val) {
            locationManager = val;
            return this;
        }
    }
}
