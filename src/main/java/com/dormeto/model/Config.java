package com.dormeto.model;

import com.dormeto.model.config.ConnectionConfig;

import java.io.Serializable;

/**
 * The bubble's settings, parsed by Gson from the JSON that showFloatingBubble receives.
 */
public class Config implements Serializable {
    public String driverId;
    public String userId;
    public ConnectionConfig connectionConfig;
    public String soundUrl;
}
