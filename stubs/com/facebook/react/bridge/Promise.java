/* Stand-in for React Native (the host app that loads this module; its Android package is not served here): only what the module calls. */
package com.facebook.react.bridge;

/** The JavaScript promise that a module method settles. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, Throwable error);

    void reject(Throwable error);
}
