/*
 * Runs RestClient, SocketClient and FirestoreClient against a local TripServer, with a
 * DormeToListener that queues each callback as a string or a Trip. Tests act as the dispatch side:
 * they post offers, rejections, acceptances and withdrawals with Host.post. They then take the
 * listener calls one at a time with next(), which idles the main looper between polls so that
 * callbacks posted there are delivered. A null from next or poll is how a test asserts that
 * nothing was called.
 */
package com.dormeto.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dormeto.Host;
import com.dormeto.listener.DormeToListener;
import com.dormeto.model.Trip;
import com.dormeto.model.config.ConnectionConfig;
import com.dormeto.model.trip.ConfigGeneral;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tripserver.TripServer;

@RunWith(RobolectricTestRunner.class)
public class TripClientsTest {
    private final ConnectionConfig settings;
    private final TripServer server;
    /**
     * A LinkedBlockingQueue lets listener calls made on other threads be taken here in the order
     * they arrived.
     */
    private final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
    private final DormeToListener listener = new DormeToListener() {
        public void onTripAvailable() { calls.add("available"); }
        public void onTripRemoved(int idTrip) { calls.add("removed " + idTrip); }
        public void onSearchTripApiResult(Trip trip) { calls.add(trip); }
        public void onAcceptTripApiResult() { calls.add("accepted"); }
        public void onRejectTripApiResult() { calls.add("rejected"); }
        public void onUpdateLocation(double latitude, double longitude) { calls.add("location"); }
    };

    public TripClientsTest() throws Exception {
        settings = Host.serverSettings();
        server = new TripServer(settings).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private int dispatch(String path, String json, String token) throws Exception {
        return Host.post(settings.apiBaseUrl + path, token, json);
    }

    private void offer(int idTrip, String... drivers) throws Exception {
        // Builds a JSON array from the driver ids, e.g. "7", "8" gives ["7","8"].
        String callingDriver = "[\"" + String.join("\",\"", drivers) + "\"]";
        // Each offer must be answered 200 before the test goes on.
        assertEquals(200, dispatch("dispatch/offer", "{\"idTrip\": " + idTrip + ", \"price\": 20.5, \"nameCustomer\": \"Ana Maria Souza\", \"callingDriver\": " + callingDriver + "}", settings.apiTokenAuthorization));
    }

    private Object next() throws Exception {
        return next(100);
    }

    /** The next listener call, waiting at most tries times 50 ms. */
    private Object next(int tries) throws Exception {
        Object call = null;
        // Stops at the first call or after the given number of tries: 100 tries is about 5 s and
        // 20 is about 1 s.
        for (int i = 0; i < tries && call == null; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            call = calls.poll(50, TimeUnit.MILLISECONDS);
        }
        return call;
    }

    private RestClient restClient(ConnectionConfig config) {
        // Each call builds a new client for user "u1" from the given settings.
        return new RestClient.Builder().connectionConfig(config).userId("u1").listener(listener).build();
    }

    @Test
    public void searchTripHandsOnTheFirstTripWithTheConfigFlags() throws Exception {
        // These settings come back on the Trip: isLiquid "1", price and origin enabled, payment
        // left disabled, and typeMoney US$.
        settings.configIsLiquid = "1";
        settings.enablePrice = true;
        settings.enableOrigin = true;
        ConfigGeneral typeMoney = new ConfigGeneral();
        typeMoney.key = "typeMoney";
        typeMoney.value = "US$";
        settings.configGenerals = List.of(typeMoney);
        RestClient client = restClient(settings);

        offer(42, "7");
        offer(41, "7");
        // Trips 42 and 41 are both offered to driver 7; only 42 is handed on, and the 300 ms poll
        // below checks that no second call follows.
        client.searchTrip("{\"driverId\": \"7\"}");

        Trip trip = (Trip) next();
        assertEquals(42, trip.idTrip);
        // getUserName keeps the first two words of the offered customer name.
        assertEquals("Ana Maria", trip.getUserName());
        assertEquals("1", trip.isLiquid);
        // isBoxPrice was never set in the settings, and the trip reports "0".
        assertEquals("0", trip.isBoxPrice);
        assertTrue(trip.enablePrice && trip.enableOrigin && !trip.enablePayment);
        assertEquals("US$", trip.findKeyConfigsGenerals("typeMoney"));
        assertNull(calls.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void searchTripCallsNothingWithoutTripsOrOnAnErrorAnswer() throws Exception {
        offer(43, "7");
        // Driver 9 has no offer; the next two clients fail on a wrong token and on a wrong search
        // path against the same base URL.
        restClient(settings).searchTrip("{\"driverId\": \"9\"}");
        ConnectionConfig wrongToken = Host.serverSettings();
        wrongToken.apiBaseUrl = settings.apiBaseUrl;
        wrongToken.apiTokenAuthorization = "outro";
        restClient(wrongToken).searchTrip("{\"driverId\": \"7\"}");
        ConnectionConfig wrongPath = Host.serverSettings();
        wrongPath.apiBaseUrl = settings.apiBaseUrl;
        wrongPath.apiTokenAuthorization = settings.apiTokenAuthorization;
        wrongPath.apiGetTripPath = "Trip/Nothing";
        restClient(wrongPath).searchTrip("{\"driverId\": \"7\"}");

        // One 1-second poll covers all three searches, none of which may reach the listener.
        assertNull(calls.poll(1, TimeUnit.SECONDS));
        // The server answers 401 to the wrong token, confirming that the second client's search
        // was refused.
        assertEquals(401, dispatch("dispatch/withdraw", "{\"idTrip\": 43}", "outro"));
    }

    @Test
    public void acceptAndRejectReachTheListenerAndTheServer() throws Exception {
        offer(44, "7", "8");
        RestClient client = restClient(settings);

        client.rejectTrip("{\"idTrip\": 44, \"driverId\": \"8\"}");
        assertEquals("rejected", next());
        // After driver 8 rejects, the server offers trip 44 only to driver 7.
        assertEquals(List.of("7"), server.callingDriversOf(44));

        client.acceptTrip("{\"idTrip\": 44, \"driverId\": \"7\"}");
        assertEquals("accepted", next());
        assertEquals("7", server.driverOf(44));

        client.acceptTrip("{\"idTrip\": 44, \"driverId\": \"7\"}");
        // A second accept of the same trip gives no listener call within 500 ms.
        assertNull(calls.poll(500, TimeUnit.MILLISECONDS));

        client.sendMessageBot("{\"idTrip\": 44, \"message\": \"Estou chegando\"}");
        // The bot message reaches the server on its own, so the test waits with await instead of
        // the listener queue.
        assertTrue(Host.await(() -> server.botMessages.contains("{\"idTrip\": 44, \"message\": \"Estou chegando\"}")));
    }

    @Test
    public void socketSearchTripReportsAddedRemovedAndModifiedTrips() throws Exception {
        settings.socketReconnection = true;
        SocketClient client = new SocketClient.Builder().driverId("7").userId("u1").connectionConfig(settings).listener(listener).build();
        client.searchTrip("7");
        // Waits for the room join before offering, so the offer event cannot arrive before the
        // client listens.
        assertTrue(Host.await(() -> server.joinedRooms.contains("7")));

        offer(45, "7", "8");
        assertEquals("available", next());
        assertEquals(200, dispatch(settings.apiRejectTripPath, "{\"idTrip\": 45, \"driverId\": \"8\"}", settings.apiTokenAuthorization));
        // A rejection by the other driver leaves trip 45 offered to driver 7, and the change is
        // reported as available again.
        assertEquals("available", next());
        assertEquals(200, dispatch(settings.apiRejectTripPath, "{\"idTrip\": 45, \"driverId\": \"7\"}", settings.apiTokenAuthorization));
        // A rejection by driver 7 itself is reported as a removal of the trip.
        assertEquals("removed 45", next());
        offer(46, "7");
        assertEquals("available", next());
        assertEquals(200, dispatch("dispatch/withdraw", "{\"idTrip\": 46}", settings.apiTokenAuthorization));
        assertEquals("removed 46", next());

        client.disconnect();
        Thread.sleep(300);
        offer(47, "7");
        // After disconnecting and a pause, a new offer gives no call within about a second.
        assertNull(next(20));
    }

    @Test
    public void socketConnectTakesMessagesAndSendsThem() throws Exception {
        SocketClient client = new SocketClient.Builder().driverId("7").connectionConfig(settings).listener(listener).build();
        client.connect();
        assertTrue(Host.await(() -> server.joinedRooms.contains("7")));

        offer(48, "7");
        assertEquals("available", next());
        client.sendMessage("Olá");
        // An empty room id joins nothing: the server's rooms stay "7" then "9".
        client.joinRoom("");
        client.joinRoom("9");
        assertTrue(Host.await(() -> server.joinedRooms.contains("9")));
        assertEquals(List.of("7", "9"), server.joinedRooms);
        // The sent message reaches the server, which records it.
        assertEquals(List.of("Olá"), server.socketMessages);
        client.disconnect();
    }

    @Test
    public void firestoreReportsOfferedTakenAndWithdrawnTripsUntilFinish() throws Exception {
        FirestoreClient client = new FirestoreClient.Builder().context(RuntimeEnvironment.getApplication()).driverId("7").listener(listener).build();
        client.start();

        offer(49, "7");
        assertEquals("available", next());
        // Acceptance by driver 7, who is being listened for, is reported as a removal.
        assertEquals(200, dispatch(settings.apiAcceptTripPath, "{\"idTrip\": 49, \"driverId\": \"7\"}", settings.apiTokenAuthorization));
        assertEquals("removed 49", next());
        offer(50, "8");
        // An offer made only to another driver gives no call.
        assertNull(next(20));
        offer(51, "7");
        assertEquals("available", next());
        assertEquals(200, dispatch("dispatch/withdraw", "{\"idTrip\": 51}", settings.apiTokenAuthorization));
        assertEquals("removed 51", next());

        client.finish();
        offer(52, "7");
        // After finish, new offers give no call.
        assertNull(next(20));
    }
}
