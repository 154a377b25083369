package com.dormeto.model.trip;

import java.io.Serializable;

/**
 * Distance and duration from the driver to the pickup, as display texts ("2.5 km" or "800 m", "6 min" or "1 h 10 min").
 */
public class TripEstimate implements Serializable {
    public Text distance;
    public Text duration;

    public static class Text implements Serializable {
        public String text;
    }
}
