/* Stand-in for React Native (the host app that loads this module; its Android package is not served here): only what the module calls. */
package com.facebook.react.bridge;

/** Builds values for JavaScript. */
public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
