/* Stand-in for React Native (the host app that loads this module; its Android package is not served here): only what the module calls. */
package com.facebook.react.uimanager;

/** A native view that JavaScript can place on screen. */
public abstract class ViewManager {
}
