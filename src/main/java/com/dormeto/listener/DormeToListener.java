package com.dormeto.listener;

import com.dormeto.model.Trip;

/**
 * What the clients and the location wrapper report to the bubble or the location service.
 */
public interface DormeToListener {
    void onTripAvailable();

    void onTripRemoved(int idTrip);

    void onSearchTripApiResult(Trip trip);

    void onAcceptTripApiResult();

    void onRejectTripApiResult();

    void onUpdateLocation(double latitude, double longitude);
}
