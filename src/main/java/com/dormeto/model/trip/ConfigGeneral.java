/*
 * A key and a value, both strings, read through their two getters.
 */
package com.dormeto.model.trip;

import java.io.Serializable;

public class ConfigGeneral implements Serializable {
    public String key;
    public String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
