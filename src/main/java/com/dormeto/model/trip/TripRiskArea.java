/*
 * Two flags, for origin and destination, both false by default.
 */
package com.dormeto.model.trip;

import java.io.Serializable;

public class TripRiskArea implements Serializable {
    public boolean origin;
    public boolean destination;
}
