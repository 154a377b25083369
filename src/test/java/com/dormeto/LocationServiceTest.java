/*
 * Runs LocationService against a local TripServer, checking which GPS fixes reach JavaScript and
 * which reach the server. Each test instance starts a server, grants fine location and adds the
 * module's JavaScript location listener. start() sends startLocationService and lets Host run the
 * service. fix() feeds a fix through the shadow LocationManager, then waits until the count of
 * onListenerLocation events and the count of posted locations match an expected "events posted"
 * pair.
 */
package com.dormeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;

import tripserver.TripServer;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Host host = new Host();
    private final TripServer server;
    private final String url;

    public LocationServiceTest() throws Exception {
        com.dormeto.model.config.ConnectionConfig settings = Host.serverSettings();
        // A server is started for each test instance and stopped in the @After method.
        server = new TripServer(settings).start();
        url = settings.apiBaseUrl + "location";
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The listener is added before any fix, so JavaScript events are counted from the first
        // accepted fix.
        host.call("addLocationListener");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void start(double meters, boolean useHaversine, double fastestInterval) throws Exception {
        // Passes, in order, the post URL, the config JSON, an interval of 0, the fastest interval,
        // the minimum distance in meters and the haversine flag.
        host.call("startLocationService", url, "{\"driverId\": \"7\"}", 0d, fastestInterval, meters, useHaversine);
        host.runServices();
    }

    /** A GPS fix, then how many fixes have reached JavaScript and the server. */
    private void fix(double latitude, double longitude, String expected) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        // expected reads "events posted", so "1 2" means one JavaScript event and two locations
        // received by the server.
        assertTrue(Host.await(() -> (events() + " " + server.locations.size()).equals(expected)));
    }

    private long events() {
        // Counts only events with this name among everything the context has sent.
        return host.context.getSentEvents().stream().filter(event -> event.getKey().equals("onListenerLocation")).count();
    }

    @Test
    public void acceptedFixesArePostedAndReachJavaScriptUntilStopped() throws Exception {
        start(100, false, 0);
        fix(-23.55, -46.63, "1 1");
        JSONObject posted = new JSONObject(server.locations.get(0));
        assertEquals("7", posted.getString("driverId"));
        assertEquals(-23.55, posted.getDouble("latitude"), 0);
        assertEquals(Map.of("latitude", -23.55, "longitude", -46.63), host.context.getSentEvents().get(0).getValue());

        // 0.0001 degrees of latitude is about 11 m, under the 100 m minimum, so neither count
        // grows.
        fix(-23.5501, -46.63, "1 1");
        host.call("removeLocationListener");
        // About 1.1 km further on, the fix is posted but no event is sent once the listener is
        // removed, giving "1 2".
        fix(-23.56, -46.63, "1 2");

        host.call("stopLocationService");
        host.runServices();
        assertNull(host.service(LocationService.class));
        fix(-23.57, -46.63, "1 2");
        // Gives any late post time to arrive before checking that the server still holds only two.
        Thread.sleep(500);
        assertEquals(2, server.locations.size());
    }

    @Test
    public void haversineAndDistanceBetweenEachDecide() throws Exception {
        start(1000, true, 0);
        fix(0, 0, "1 1");
        // With haversine, 0.00902 degrees of latitude is about 1003 m, just over the 1000 m
        // minimum, so the fix is taken.
        fix(0.00902, 0, "2 2");
        start(1000, false, 0);
        fix(0, 0, "3 3");
        // Measured by Location.distanceBetween, the same step is about 997 m near the equator,
        // under 1000 m, so it is not taken.
        fix(0.00902, 0, "3 3");
    }

    @Test
    public void aFixBeforeFastestIntervalIsNotTaken() throws Exception {
        start(10, false, 60000);
        fix(0, 0, "1 1");
        // 0.1 degrees is about 11 km, far past the 10 m minimum, yet the fix is refused because it
        // arrives inside the 60000 interval.
        fix(0.1, 0, "1 1");
        // Moves the main looper's clock 60 s forward, after which the same position is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        fix(0.1, 0, "2 2");
    }
}
