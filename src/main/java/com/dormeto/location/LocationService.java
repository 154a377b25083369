/*
 * Wraps an Android LocationManager to pass GPS fixes to a DormeToListener as latitude/longitude
 * pairs. A Builder collects the interval, minimum distance, listener and manager, and build()
 * copies them into the service's fields. start() registers the service itself as the GPS listener,
 * and each fix then arrives in onLocationChanged and goes on to the listener. finish() unregisters
 * and drops the manager, so a later start() does nothing.
 */
package com.dormeto.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.dormeto.listener.DormeToListener;
import com.dormeto.utils.Logger;

import java.util.List;

// Classe para fornecer as localizacoes referentes ao motorista
public class LocationService implements LocationListener {

    /**
     * Defaults are 5000 ms between updates and 10 m of movement, the units requestLocationUpdates
     * takes; the listener and manager stay null unless set.
     */
    public static final class Builder {
        private int locationInterval = 5000;
        private int locationMinDistance = 10;
        private DormeToListener listener;
        private LocationManager locationManager;

        public LocationService build() {
            return new LocationService(this);
        }

        public Builder locationInterval(int value) {
            locationInterval = value;
            return this;
        }

        public Builder locationMinDistance(int value) {
            locationMinDistance = value;
            return this;
        }

        public Builder listener(DormeToListener value) {
            listener = value;
            return this;
        }

        public Builder locationManager(LocationManager value) {
            locationManager = value;
            return this;
        }
    }

    private final int locationInterval;
    private final int locationMinDistance;
    private final DormeToListener listener;
    private LocationManager locationManager;

    public void start() {
        requestLocationUpdate();
    }

    /**
     * Clearing the manager after removeUpdates makes repeated finish() calls harmless and turns
     * any later start() into a no-op.
     */
    public void finish() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
            locationManager = null;
        }
    }

    private LocationService(Builder builder) {
        locationInterval = builder.locationInterval;
        locationMinDistance = builder.locationMinDistance;
        listener = builder.listener;
        locationManager = builder.locationManager;
    }

    /**
     * A null manager skips registration without a log. A SecurityException, thrown when location
     * permission is missing, and any other failure are only logged, so start() reports nothing to
     * its caller and no fixes arrive.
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

    /**
     * The framework calls this for each fix; the coordinates reach the listener before they are
     * logged.
     */
    @Override
    public void onLocationChanged(Location location) {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        listener.onUpdateLocation(latitude, longitude);
        Logger.log("current location -> latitude: " + latitude + " - longitude: " + longitude);
    }

    /**
     * Batched fixes go to the interface default, which hands each location to the single-fix
     * overload above.
     */
    @Override
    public void onLocationChanged(List<Location> locations) {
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
        // Mudancas de status do provedor sao ignoradas
    }
}
