/* Stand-in for React Native (the host app that loads this module; its Android package is not served here): only what the module calls. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/** Gets the results of activities that a module started for a result. */
public interface ActivityEventListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
