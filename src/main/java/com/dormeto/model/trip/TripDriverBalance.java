package com.dormeto.model.trip;

import java.io.Serializable;

/**
 * The driver's balance when the trip was called. The module reads none of its fields.
 */
public class TripDriverBalance implements Serializable {
}
