/*
 * Serializable holder for connection settings: the API base URL, token and trip get, accept and
 * reject paths, the socket URL and reconnection options, general config entries and feature
 * toggles. Fields are public and set directly; the only derived value is the maximum reconnection
 * delay.
 */
package com.dormeto.model.config;

import com.dormeto.model.trip.ConfigGeneral;

import java.io.Serializable;
import java.util.List;

public class ConnectionConfig implements Serializable {
    public String apiBaseUrl;
    public String apiTokenAuthorization;
    public String socketUrl;
    public String apiGetTripPath;
    public String apiAcceptTripPath;
    public String apiRejectTripPath;
    public boolean enableFirestore;
    public boolean enableSocket;
    public boolean socketReconnection;
    public int socketReconnectionDelay;
    public List<ConfigGeneral> configGenerals;
    public String configIsLiquid;
    public String configIsBoxPrice;
    public boolean enableDestination;
    public boolean enableOrigin;
    public boolean enableQuanityClientTrip;
    public boolean enablePrice;
    public boolean enablePayment;
    public boolean enableEstimativeDriverClient;
    public boolean enableDistanceDriverClient;

    /**
     * Always 3000 above the base delay, in the same unit, so a delay of 2000 gives a maximum of
     * 5000.
     */
    public int getSocketReconnectionDelayMax() {
        return this.socketReconnectionDelay + 3000;
    }
}
