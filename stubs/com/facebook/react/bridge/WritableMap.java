/* Stand-in for React Native (the host app that loads this module; its Android package is not served here): only what the module calls. */
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

/** A map handed to JavaScript as an object. */
public class WritableMap extends LinkedHashMap<String, Object> {
    public void putDouble(String key, double value) {
        put(key, value);
    }
}
