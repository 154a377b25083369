/* Stand-in for React Native (the host app that loads this module; its Android package is not served here): only what the module calls. */
package com.facebook.react.modules.core;

/** Holds the emitter of device events to JavaScript. */
public class DeviceEventManagerModule {
    /** Sends an event, by name, to the JavaScript listeners. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
