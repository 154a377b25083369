package com.dormeto.model;

import java.util.List;

/**
 * Body of the trip search answer: {"status": true, "data": [trips]}.
 */
public class ApiResponse {
    public boolean status;
    public List<Trip> data;
}
