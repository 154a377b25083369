/*
 * Reads one config file and uses it twice: parsed, for the server's connection settings and the
 * driverId the loop watches for, and raw, as the argument to showFloatingBubble. Every step runs
 * on the test thread. The loop's idle calls are what let the service's posted callbacks reach the
 * screen, and the 100 ms sleeps give network threads time to deliver.
 */
package com.dormeto.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;

import com.dormeto.Host;
import com.dormeto.model.Config;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import tripserver.TripServer;

/**
 * Runs the module in its host's place: the trip server stand-in, then what React Native and the
 * user do, then the main looper for example.seconds, printing each window the bubble adds or
 * removes. README: mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        String configJson = Files.readString(Path.of("stubs/config.json"));
        Config config = new Gson().fromJson(configJson, Config.class);
        TripServer server = new TripServer(config.connectionConfig).start();
        System.out.println("Servidor de viagens: " + config.connectionConfig.apiBaseUrl + " e " + config.connectionConfig.socketUrl);

        Host host = new Host();
        // Both grants are made before the first module call, so checkPermission and the overlay
        // windows see them.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        Host.Result permission = new Host.Result();
        host.call("checkPermission", permission);
        System.out.println("checkPermission: " + permission.value);
        Host.Result shown = new Host.Result();
        host.call("showFloatingBubble", configJson, shown);
        System.out.println("showFloatingBubble: " + (shown.error == null ? "ok" : shown.error));
        // Runs the service the call started, so the bubble and its clients exist before the loop.
        host.runServices();

        // Long.getLong reads the system property: -Dexample.seconds=30 gives a deadline 30000 ms
        // away, and with no property it is 120 s.
        long end = System.currentTimeMillis() + 1000L * Long.getLong("example.seconds", 120);
        List<View> shownWindows = new ArrayList<>();
        boolean joined = false;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The flag makes the hint print once, on the first pass that sees the driver's room.
            if (!joined && server.joinedRooms.contains(config.driverId)) {
                joined = true;
                System.out.println("Motorista " + config.driverId + " conectado ao socket: ofereça uma viagem (README).");
            }
            // Copied so this pass's list is kept unchanged for the next comparison.
            List<View> windows = new ArrayList<>(host.windows());
            for (View window : windows) {
                if (!shownWindows.contains(window)) {
                    System.out.println("+ janela " + window.getClass().getSimpleName() + " " + Host.texts(window));
                }
            }
            // Removed views are found in the previous pass's list, since the host no longer has
            // them.
            for (View window : shownWindows) {
                if (!windows.contains(window)) {
                    System.out.println("- janela " + window.getClass().getSimpleName() + " " + Host.texts(window));
                }
            }
            shownWindows = windows;
            Thread.sleep(100);
        }
        host.call("hideFloatingBubble", new Host.Result());
        host.runServices();
        server.stop();
    }
}
