package com.dormeto.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.dormeto.DormeToModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.PermissionAwareActivity;

public class Permissions {

    public static final int OVERLAY = 8888;
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    /**
     * Verifica se possui todas as permissões.
     *
     * @param reactContext ReactContext.
     * @return true caso possua todas as permissões.
     */
    public static boolean hasPermission(ReactApplicationContext reactContext) {
        boolean locationPermition = hasLocationPermission(reactContext);
        boolean overlayPermition = hasOverlayPermission(reactContext);
        return locationPermition && overlayPermition;
    }

    /**
     * Verifica se possui a permissão de desenhar-se acima das demais telas.
     *
     * @param reactContext ReactContext.
     * @return true caso possua a permissão.
     */
    public static boolean hasOverlayPermission(ReactApplicationContext reactContext) {
        // Settings.canDrawOverlays exists from API level 23.
        return Settings.canDrawOverlays(reactContext);
    }

    /**
     * Verifica se possui a permissão de localização.
     *
     * @param reactContext ReactContext.
     * @return true caso possua a permissão.
     */
    public static boolean hasLocationPermission(ReactApplicationContext reactContext) {
        return reactContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requisita a permissão de localização.
     */
    public static void startLocationPermissionRequest(ReactApplicationContext reactContext, DormeToModule module) {
        // Assumes the current activity implements PermissionAwareActivity. With no activity,
        // nothing is requested and nothing is reported.
        PermissionAwareActivity activity = (PermissionAwareActivity) reactContext.getCurrentActivity();
        if (!hasLocationPermission(reactContext) && activity != null) {
            Logger.log("Requesting location permission");
            // The result is delivered to module as the permission listener, tagged with
            // REQUEST_LOCATION_PERMISSION.
            activity.requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION,
                    module);
        }
    }

    /**
     * Abre a tela de permissão de sobreposição caso falte alguma permissão.
     */
    public static void startPermissionRequest(ReactApplicationContext reactContext, int requestCode) {
        // The overlay settings screen opens when either permission is missing, even if only
        // location is missing. That screen grants only the overlay permission.
        if (!hasPermission(reactContext)) {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + reactContext.getPackageName()));
            // The result comes back as an activity result carrying the caller's requestCode.
            reactContext.startActivityForResult(intent, requestCode, null);
        }
    }
}
