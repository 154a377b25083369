/* Stand-in for React Native (the host app that loads this module; its Android package is not served here): only what the module calls. */
package com.facebook.react.bridge;

/** A JavaScript function handed to native code. */
public interface Callback {
    void invoke(Object... args);
}
