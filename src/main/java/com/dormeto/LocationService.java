/*
 * Takes its settings from the start intent, goes foreground with a silent ongoing notification,
 * and builds a new location wrapper with itself as listener, replacing any previous one and
 * clearing the last accepted fix. The wrapper reports fixes to onUpdateLocation, which filters
 * them and sends each survivor as a broadcast and as an asynchronous OkHttp post. A stop intent
 * finishes the wrapper and ends the service. The trip callbacks do nothing here.
 */
package com.dormeto;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.dormeto.listener.DormeToListener;
import com.dormeto.model.Trip;
import com.dormeto.utils.Logger;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Foreground service that follows the driver's GPS through com.dormeto.location.LocationService.
 * A fix is accepted when it is the first, or lies at least meters from the last accepted one and
 * comes at least fastestInterval after it. Each accepted fix is posted, with latitude and
 * longitude added to data, to url, and broadcast to this app as "location_update".
 */
public class LocationService extends Service implements DormeToListener {

    private static final String CHANNEL_ID = "LOCATION_SERVICE";
    private static final int NOTIFICATION_ID = 8889;
    private static final MediaType JSON_HEADER = MediaType.parse("application/json; charset=utf-8");
    /**
     * Mean Earth radius, used only by the haversine branch of distance.
     */
    private static final double EARTH_RADIUS_METERS = 6371000d;

    private final OkHttpClient httpClient = new OkHttpClient();
    private com.dormeto.location.LocationService locationService;
    private String url;
    private String data;
    /**
     * Defaults to 0, which turns the time check off.
     */
    private long fastestInterval;
    private double meters;
    private boolean useHaversine;
    /**
     * Null means the next fix is accepted unconditionally.
     */
    private double[] lastAccepted;
    private long lastAcceptedAt;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart of the sticky service can deliver a null intent; it matches neither action,
        // and the service keeps running without a wrapper.
        String action = intent == null ? null : intent.getAction();
        if ("stopLocationService".equals(action)) {
            stopUpdates();
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
            // Not sticky, so the system does not restart a stopped service.
            return START_NOT_STICKY;
        }
        if ("startLocationService".equals(action)) {
            url = intent.getStringExtra("url");
            data = intent.getStringExtra("data");
            fastestInterval = intent.getLongExtra("fastestInterval", 0);
            meters = intent.getDoubleExtra("meters", 50.0);
            useHaversine = intent.getBooleanExtra("useHaversine", false);
            showNotificationForeground();
            // The old wrapper is finished first so two wrappers never report to this listener, and
            // the filter restarts so the first new fix is accepted.
            stopUpdates();
            lastAccepted = null;
            // Distance and time are filtered here, so the wrapper asks for every fix at the interval.
            locationService = new com.dormeto.location.LocationService.Builder()
                    .locationInterval((int) intent.getLongExtra("interval", 5000))
                    .locationMinDistance(0)
                    .locationManager((LocationManager) getSystemService(LOCATION_SERVICE))
                    .listener(this)
                    .build();
            locationService.start();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopUpdates();
        super.onDestroy();
    }

    /**
     * Nulling the field makes a second call, as from onDestroy after a stop, do nothing.
     */
    private void stopUpdates() {
        if (locationService != null) {
            locationService.finish();
            locationService = null;
        }
    }

    private void showNotificationForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Localização", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        String appName = getApplicationInfo().loadLabel(getPackageManager()).toString();
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(appName + " está usando sua localização")
                .setSmallIcon(getApplicationInfo().icon)
                .setOngoing(true)
                .setSilent(true)
                .build());
    }

    @Override
    public void onUpdateLocation(double latitude, double longitude) {
        // elapsedRealtime is monotonic, so a change to the wall clock cannot open or close the
        // time window.
        long now = SystemClock.elapsedRealtime();
        // With fastestInterval 10000 and meters 50, a fix 4 s later and 200 m away fails on time,
        // one 12 s later and 30 m away fails on distance, and one 12 s later and 80 m away passes.
        // The time test short-circuits, so distance is computed only when enough time has passed.
        if (lastAccepted != null && (now - lastAcceptedAt < fastestInterval
                || distance(lastAccepted[0], lastAccepted[1], latitude, longitude) < meters)) {
            return;
        }
        // The baseline moves only on accepted fixes, so small steps add up: with meters 50, a
        // first 30 m step is rejected and the second is accepted at 60 m.
        lastAccepted = new double[]{latitude, longitude};
        lastAcceptedAt = now;

        Intent update = new Intent("location_update");
        // setPackage keeps the broadcast inside this app.
        update.setPackage(getPackageName());
        update.putExtra("latitude", latitude);
        update.putExtra("longitude", longitude);
        sendBroadcast(update);
        post(latitude, longitude);
    }

    private double distance(double fromLatitude, double fromLongitude, double toLatitude, double toLongitude) {
        if (useHaversine) {
            double latitudeDelta = Math.toRadians(toLatitude - fromLatitude);
            double longitudeDelta = Math.toRadians(toLongitude - fromLongitude);
            double a = Math.pow(Math.sin(latitudeDelta / 2), 2)
                    + Math.cos(Math.toRadians(fromLatitude)) * Math.cos(Math.toRadians(toLatitude))
                    * Math.pow(Math.sin(longitudeDelta / 2), 2);
            // For 0.001 degrees of latitude this gives about 6371000 × 0.0000175 ≈ 111 m.
            return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
        }
        float[] results = new float[1];
        // Location.distanceBetween works on the WGS84 ellipsoid and writes the distance in meters
        // to results[0].
        Location.distanceBetween(fromLatitude, fromLongitude, toLatitude, toLongitude, results);
        return results[0];
    }

    private void post(double latitude, double longitude) {
        try {
            // The base body is parsed from data on every post. A failure here, such as data not
            // holding a JSON object or an invalid url, is only logged, and the broadcast already
            // sent stands.
            JSONObject body = new JSONObject(data);
            // put replaces any latitude or longitude keys already in data.
            body.put("latitude", latitude);
            body.put("longitude", longitude);
            Request request = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(body.toString(), JSON_HEADER))
                    .build();
            // enqueue returns at once; the callbacks run on OkHttp's threads, not the caller's.
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (!response.isSuccessful()) {
                        Logger.log("error in location request: status: " + response.code());
                    }
                    // Closing releases the connection for failed statuses as well as successful
                    // ones.
                    response.close();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.log("failure in location request with error", e);
                }
            });
        } catch (Exception e) {
            Logger.log("Erro ao enviar a localização", e);
        }
    }

    /**
     * The service uses only the location callback of the interface.
     */
    @Override
    public void onTripAvailable() {
    }

    @Override
    public void onTripRemoved(int idTrip) {
    }

    @Override
    public void onSearchTripApiResult(Trip trip) {
    }

    @Override
    public void onAcceptTripApiResult() {
    }

    @Override
    public void onRejectTripApiResult() {
    }
}
