/*
 * Exposes native features to React Native under the name "DormeTo": starting and stopping the
 * bubble service and a location service through intents, a two-step permission request, and
 * forwarding location broadcasts to JavaScript. requestPermission keeps its promise, asks for
 * location permission first and only then for the overlay permission; the outcome comes back
 * through onRequestPermissionsResult or the activity listener and is resolved by
 * onResultPermission. Location updates arrive as "location_update" broadcasts, which a registered
 * receiver turns into "onListenerLocation" events. invalidate releases the receiver and the
 * activity listener when the React instance goes away.
 */
package com.dormeto;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.dormeto.model.Config;
import com.dormeto.utils.Permissions;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionListener;
import com.google.gson.Gson;

@ReactModule(name = DormeToModule.NAME)
public class DormeToModule extends ReactContextBaseJavaModule implements PermissionListener {

    public static final String NAME = "DormeTo";
    private static final String TAG = "DormeToModule";
    private final ReactApplicationContext reactContext;
    /**
     * Promise of the latest requestPermission call; each call replaces it, and it is not cleared
     * after being resolved.
     */
    private Promise resultPermission;
    /**
     * At most one receiver is registered at a time; addLocationListener and removeLocationListener
     * keep this field in step with the registration.
     */
    private BroadcastReceiver mLocationReceiver;

    /**
     * Added in the constructor and removed in invalidate.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            // The grant is read again from the system instead of being taken from resultCode.
            if (requestCode == Permissions.OVERLAY) {
                onResultPermission(Permissions.hasPermission(reactContext));
            }
        }
    };

    public DormeToModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.reactContext.addActivityEventListener(this.mActivityEventListener);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @ReactMethod
    public void showFloatingBubble(String configJson, final Promise promise) {
        try {
            Gson gson = new Gson();
            // Gson parses configJson into Config; malformed JSON throws and rejects the promise
            // with the exception message as the error code.
            Config config = gson.fromJson(configJson, Config.class);
            Intent serviceIntent = new Intent(getReactApplicationContext(), BubbleService.class);
            // Action "0" makes BubbleService load the config and show the bubble.
            serviceIntent.setAction("0");
            serviceIntent.putExtra("config", config);
            // From Android O on, startForegroundService obliges the service to call
            // startForeground soon after, which BubbleService does for action "0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                reactContext.startForegroundService(serviceIntent);
            } else {
                reactContext.startService(serviceIntent);
            }
            // Resolves as soon as the intent is sent, not when the bubble appears.
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e.getMessage(), e);
        }
    }

    @ReactMethod
    public void hideFloatingBubble(Promise promise) {
        try {
            Intent intent = new Intent(getReactApplicationContext(), BubbleService.class);
            // Action "1" makes BubbleService stop itself.
            intent.setAction("1");
            reactContext.startService(intent);
            promise.resolve("");
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void requestPermission(Promise promise) {
        try {
            resultPermission = promise;
            // Location permission is asked first; once the system answers,
            // onRequestPermissionsResult continues with the overlay step.
            if (!Permissions.hasLocationPermission(reactContext)) {
               Permissions.startLocationPermissionRequest(reactContext, this);
               return;
            }
            requestOverlayPermission();
        } catch (Exception e) {
            onResultPermission(false);
        }

    }

    public void requestOverlayPermission() {
        try {
            if (Permissions.hasOverlayPermission(reactContext)) {
                onResultPermission(true);
            } else {
                // The overlay outcome arrives later through the activity listener, which rechecks
                // the grant when the request code is Permissions.OVERLAY.
                Permissions.startPermissionRequest(reactContext, Permissions.OVERLAY);
            }
        } catch (Exception e) {
            onResultPermission(false);
        }
    }

    public void onResultPermission(boolean isEnabled) {
        // Without a pending promise the result is dropped.
        if (resultPermission != null) {
            resultPermission.resolve(isEnabled);
        }
    }

    @ReactMethod
    public void checkPermission(Promise promise) {
        try {
            // Uses the same Permissions.hasPermission check as the activity listener after the
            // overlay request.
            promise.resolve(Permissions.hasPermission(reactContext));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    private void sendEvent(String eventName, WritableMap params) {
        // Without an active React instance, for example during a reload, the event is dropped with
        // only a debug log.
        if (reactContext != null && reactContext.hasActiveReactInstance()) {
            reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        } else {
            Log.d(TAG, "ReactContext não está ativo. Evento não enviado: " + eventName);
        }
    }

    @ReactMethod
    private void openApp() {
        try {
            String packageName = reactContext.getPackageName();
            Intent intent = reactContext.getPackageManager().getLaunchIntentForPackage(packageName);

            if (intent != null) {
                // NEW_TASK is needed to start an activity from a non-activity context; SINGLE_TOP
                // with CLEAR_TOP brings an existing instance to the front instead of stacking a
                // new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                reactContext.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao abrir o app", e);
        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read; the permission is checked again from the system, and only a
        // grant moves on to the overlay step.
        boolean isEnable = Permissions.hasLocationPermission(reactContext);
        if (isEnable) {
            requestOverlayPermission();
        } else {
            onResultPermission(false);
        }
        return isEnable;
    }

    /**
     * Inicia o serviço de localização
     */
    @ReactMethod
    public void startLocationService(String url, String data, Double interval, Double fastestInterval, Double meters, Boolean useHaversine) {
        Log.d(TAG, "Solicitando início do serviço de localização...");

        try {
            // Only meters has a default, 50.0; interval and fastestInterval are unboxed with
            // longValue, so a null from JavaScript throws and is rethrown after logging. The
            // Doubles are truncated, so 1500.7 is sent as 1500.
            double minDistance = meters != null  ?  meters : 50.0;
            Intent serviceIntent = new Intent(getReactApplicationContext(), LocationService.class);
            serviceIntent.setAction("startLocationService");

            serviceIntent.putExtra("url", url);
            serviceIntent.putExtra("data", data);
            serviceIntent.putExtra("interval", interval.longValue());
            serviceIntent.putExtra("fastestInterval", fastestInterval.longValue());
            serviceIntent.putExtra("meters", minDistance);
            // As a Boolean object this matches the Serializable overload of putExtra, so a null
            // value is passed on rather than unboxed.
            serviceIntent.putExtra("useHaversine", useHaversine);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                reactContext.startForegroundService(serviceIntent);
            } else {
                reactContext.startService(serviceIntent);
            }
            Log.d(TAG, "Comando de início do serviço de localização enviado com sucesso.");
        } catch (Exception e) {
            Log.e(TAG, "Erro ao solicitar o início do serviço de localização.", e);
            throw e;
        }
    }

    /**
     * Para o serviço de localização
     */
    @ReactMethod
    public void stopLocationService() {
        Log.d(TAG, "Solicitando parada do serviço de localização...");
        try {
            Intent serviceIntent = new Intent(getReactApplicationContext(), LocationService.class);
            // The stop request goes through startService, so LocationService receives it as a
            // start command carrying this action.
            serviceIntent.setAction("stopLocationService");
            reactContext.startService(serviceIntent);
            Log.d(TAG, "Comando de parada do serviço de localização enviado com sucesso.");
        } catch (Exception e) {
            Log.e(TAG, "Erro ao solicitar a parada do serviço de localização.", e);
            throw e;
        }
    }

    /**
     * Adiciona um listener para receber atualizações de localização do serviço
     */
    @ReactMethod
    public void addLocationListener() {
        // Se já existe um receiver anterior, remova-o antes de criar um novo
        if (mLocationReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; swallowing it lets a stale field still be replaced.
            try {
                reactContext.unregisterReceiver(mLocationReceiver);
            } catch (IllegalArgumentException e) {
                // Receiver já foi removido
            }
            mLocationReceiver = null;
        }

        mLocationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Recupera a localização da Intent
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    // Missing extras default to 0, so a broadcast without coordinates emits
                    // latitude 0 and longitude 0.
                    double longitude = intent.getDoubleExtra("longitude", 0);

                    WritableMap locationMap = Arguments.createMap();
                    locationMap.putDouble("latitude", latitude);
                    locationMap.putDouble("longitude", longitude);

                    sendEvent("onListenerLocation", locationMap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Only broadcasts with the action "location_update" reach the receiver.
        IntentFilter filter = new IntentFilter("location_update");
        // From Android 13 an export flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            reactContext.registerReceiver(mLocationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            reactContext.registerReceiver(mLocationReceiver, filter);
        }
    }

    /**
     * Remove o listener de localização
     */
    @ReactMethod
    public void removeLocationListener() {
        try {
            // The field is cleared only after a successful unregister.
            if (mLocationReceiver != null) {
                reactContext.unregisterReceiver(mLocationReceiver);
                mLocationReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            // Ignorar se o receptor não estiver registrado
        }
    }

    /**
     * React Native calls this when its instance reloads or is destroyed: the receiver and the
     * activity listener are released, so they no longer keep this module alive.
     */
    @Override
    public void invalidate() {
        // The receiver and the activity listener are released before the base class's invalidate
        // runs.
        removeLocationListener();
        reactContext.removeActivityEventListener(mActivityEventListener);
        super.invalidate();
    }
}
