/*
 * Drives the bubble for driver "7" against a TripServer built from Host.serverSettings(). The
 * tests post offers and withdrawals to its dispatch endpoints and wait with Host.await for the
 * host's window list to change. Window 0 is the bubble and window 1 the trip card, whose visible
 * texts and buttons the tests read and press. The last test checks that a repeated image load
 * starts no extra Picasso dispatcher thread.
 */
package com.dormeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Button;

import com.dormeto.model.Config;
import com.dormeto.model.config.ConnectionConfig;
import com.dormeto.utils.ImageDownload;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import tripserver.TripServer;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {
    private final Host host = new Host();
    private final ConnectionConfig settings;
    private final TripServer server;
    private String soundUrl;

    /**
     * JUnit builds a new instance for each test, so every test gets its own settings and server,
     * which stopServer stops.
     */
    public BubbleTest() throws Exception {
        settings = Host.serverSettings();
        server = new TripServer(settings).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void showBubble(boolean socket) throws Exception {
        // The two transports are switched oppositely so exactly one delivers trips; price and
        // origin rows are enabled so they appear on the card.
        settings.enableSocket = socket;
        settings.enableFirestore = !socket;
        settings.enablePrice = true;
        settings.enableOrigin = true;
        Config config = new Config();
        config.driverId = "7";
        config.connectionConfig = settings;
        // Null unless a test sets soundUrl before showing.
        config.soundUrl = soundUrl;
        host.call("showFloatingBubble", new Gson().toJson(config), new Host.Result());
        host.runServices();
        assertEquals(1, host.windows().size());
    }

    private void dispatch(String path, String json) throws Exception {
        // Each dispatch is posted with the API token and must be answered with 200.
        assertEquals(200, Host.post(settings.apiBaseUrl + path, settings.apiTokenAuthorization, json));
    }

    private List<String> offerAndAwaitCard(int idTrip) throws Exception {
        dispatch("dispatch/offer", "{\"idTrip\": " + idTrip + ", \"callingDriver\": [\"7\"], \"price\": 20.5, \"nameCustomer\": \"Ana Maria Souza\", "
                + "\"type\": \"Carro\", \"startAddress\": \"Rua A, 10\", \"tripPaymentForm\": \"Pix\", \"turbochargedPrice\": true}");
        // The card is the second window, after the bubble.
        assertTrue(Host.await(() -> host.windows().size() == 2));
        return Host.texts(host.windows().get(1));
    }

    private void press(String text) {
        // Clicks every button on the card whose label equals text.
        for (View view : host.windows().get(1).getTouchables()) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
    }

    @Test
    public void socketTripShowsACardThatRejectAndWithdrawalClose() throws Exception {
        // Port 0 lets the system pick a free port; the handler answers with three bytes.
        HttpServer sounds = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sounds.createContext("/alerta.mp3", exchange -> {
            exchange.sendResponseHeaders(200, 3);
            exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        sounds.start();
        soundUrl = "http://127.0.0.1:" + sounds.getAddress().getPort() + "/alerta.mp3";
        // Registering media info for the cached sound file lets the shadow player prepare and
        // start it.
        String sound = new File(host.app.getCacheDir(), "temp_sound.mp3").getPath();
        // Duration 1000 ms, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        showBubble(true);
        // Offers are sent only after the socket has joined the driver's room.
        assertTrue(Host.await(() -> server.joinedRooms.contains("7")));

        List<String> card = offerAndAwaitCard(60);
        assertEquals(List.of("TURBINADO", "Carro", "Ana Maria", "R$ 20.50", "Origem: Rua A, 10", "Recusar", "Aceitar"), card);
        assertTrue(Host.await(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        sounds.stop(0);
        // Card child 2 is the customer row and its child 0 is the photo, an order that showCard
        // keeps by also adding hidden rows.
        ImageView photo = (ImageView) ((ViewGroup) ((ViewGroup) host.windows().get(1)).getChildAt(2)).getChildAt(0);
        assertNotNull(photo.getDrawable());

        press("Recusar");
        assertTrue(Host.await(() -> host.windows().size() == 1));
        // After Recusar the server lists no calling drivers for trip 60.
        assertEquals(List.of(), server.callingDriversOf(60));

        offerAndAwaitCard(61);
        // A withdrawal of the shown trip must close the card.
        dispatch("dispatch/withdraw", "{\"idTrip\": 61}");
        assertTrue(Host.await(() -> host.windows().size() == 1));
    }

    @Test
    public void firestoreTripShowsACardThatAcceptClosesAndOpensTheApp() throws Exception {
        showBubble(false);
        offerAndAwaitCard(62);

        press("Aceitar");
        assertTrue(Host.await(() -> host.windows().size() == 1));
        // Accepting records driver 7 on the trip and launches the host's activity.
        assertEquals("7", server.driverOf(62));
        assertEquals(Host.HostActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bubbleTapOpensTheAppAndHideLeavesNoWindowNorClient() throws Exception {
        showBubble(true);
        // A second show must leave one window, which showBubble asserts.
        showBubble(true);
        assertTrue(Host.await(() -> server.joinedRooms.contains("7")));
        host.windows().get(0).performClick();
        assertEquals(Host.HostActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        host.call("hideFloatingBubble", new Host.Result());
        host.runServices();
        assertEquals(List.of(), host.windows());
        dispatch("dispatch/offer", "{\"idTrip\": 63, \"callingDriver\": [\"7\"]}");
        // After hiding, no client is left to turn the offer into a window, so the wait must fail.
        assertFalse(Host.await(() -> host.windows().size() > 0));
    }

    private static long picassoDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void photoUrlWithoutIconNorPlaceholderLoadsOnOnePicasso() {
        ImageDownload photo = new ImageDownload.Builder()
                .setContext(host.app)
                .setImageView(new ImageView(host.app))
                .setUrl(settings.apiBaseUrl + "foto.png")
                .build();
        // The first load may create the shared Picasso instance; the second must not add a
        // dispatcher thread.
        photo.loadImage();
        long dispatchers = picassoDispatchers();
        photo.loadImage();
        assertEquals(dispatchers, picassoDispatchers());
    }
}
