/*
 * Stand-in for the trip server (the driver app's backend, which cannot be had here): a small
 * working server on 127.0.0.1 that keeps trips and drivers and answers from them.
 */
package tripserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.dormeto.model.config.ConnectionConfig;
import com.google.firebase.FirebaseApp;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Its settings are a ConnectionConfig, the same the bubble gets: the REST port and base path come
 * from apiBaseUrl, the socket.io port from socketUrl, the token from apiTokenAuthorization, and the
 * search, accept and reject paths from apiGetTripPath, apiAcceptTripPath and apiRejectTripPath.
 * <p>
 * REST (POST, JSON): those three paths, "ChatBotTrip/SendMessage", and the dispatch side's
 * "dispatch/offer" (a trip's JSON, callingDriver a list of driver ids) and "dispatch/withdraw"
 * ({"idTrip": n}). Each needs the token as its Authorization header, or gets 401. "location" keeps
 * any post: the location service is handed no token.
 * <p>
 * Each offer, withdrawal, acceptance or rejection sends "trip-available" {type, data: {idTrip,
 * callingDriver}} (and the same as text on "message") to the socket.io rooms of the drivers
 * concerned, which a client enters with "join-room" {driverId}, and sets or deletes the trip's
 * document in the Firestore "trips" collection: {idTrip, callingDriver, driverId}.
 */
public class TripServer {

    private static final String SEND_MESSAGE_PATH = "ChatBotTrip/SendMessage";

    private final ConnectionConfig settings;
    private final String basePath;
    private final HttpServer httpServer;
    private final SocketIOServer socketServer;
    private final CollectionReference tripDocuments =
            FirebaseFirestore.getInstance(FirebaseApp.getInstance()).collection("trips");
    private final Map<Integer, Trip> trips = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    /** What arrived at the SendMessage path, the location path, "join-room" and "message". */
    public final List<String> joinedRooms = new CopyOnWriteArrayList<>();
    public final List<String> botMessages = new CopyOnWriteArrayList<>();
    public final List<String> locations = new CopyOnWriteArrayList<>();
    public final List<String> socketMessages = new CopyOnWriteArrayList<>();

    private static class Trip {
        JsonObject json;
        List<String> callingDriver;
        String driverId;
    }

    public TripServer(ConnectionConfig settings) throws IOException {
        this.settings = settings;
        URI api = URI.create(settings.apiBaseUrl);
        basePath = api.getPath().endsWith("/") ? api.getPath() : api.getPath() + "/";
        httpServer = HttpServer.create(new InetSocketAddress(api.getHost(), api.getPort()), 0);
        httpServer.createContext("/", this::handle);

        URI socket = URI.create(settings.socketUrl);
        Configuration configuration = new Configuration();
        configuration.setHostname(socket.getHost());
        configuration.setPort(socket.getPort());
        socketServer = new SocketIOServer(configuration);
        socketServer.addEventListener("join-room", Map.class, (client, data, ack) -> {
            client.joinRoom(String.valueOf(data.get("driverId")));
            joinedRooms.add(String.valueOf(data.get("driverId")));
        });
        socketServer.addEventListener("message", String.class,
                (client, data, ack) -> socketMessages.add(data));
    }

    public TripServer start() {
        httpServer.start();
        socketServer.start();
        return this;
    }

    /** Stops both servers and deletes the documents of the trips it still holds. */
    public void stop() {
        httpServer.stop(0);
        socketServer.stop();
        synchronized (this) {
            for (Integer idTrip : trips.keySet()) {
                tripDocuments.document(String.valueOf(idTrip)).delete();
            }
            trips.clear();
        }
    }

    /** The driver who took the trip, or null while it is open or unknown. */
    public synchronized String driverOf(int idTrip) {
        Trip trip = trips.get(idTrip);
        return trip == null ? null : trip.driverId;
    }

    public synchronized List<String> callingDriversOf(int idTrip) {
        Trip trip = trips.get(idTrip);
        return trip == null ? null : new ArrayList<>(trip.callingDriver);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        path = path.startsWith(basePath) ? path.substring(basePath.length()) : path;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        Object answer = new JsonObject();
        try {
            if (path.equals("location")) {
                locations.add(body);
            } else if (!String.valueOf(settings.apiTokenAuthorization).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
            } else if (path.equals(settings.apiGetTripPath)) {
                answer = search(JsonParser.parseString(body).getAsJsonObject().get("driverId").getAsString());
            } else if (path.equals(settings.apiAcceptTripPath) || path.equals(settings.apiRejectTripPath)) {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                answer = answerTrip(request.get("idTrip").getAsInt(), request.get("driverId").getAsString(),
                        path.equals(settings.apiAcceptTripPath));
                status = answer == null ? 409 : 200;
            } else if (path.equals(SEND_MESSAGE_PATH)) {
                botMessages.add(body);
            } else if (path.equals("dispatch/offer")) {
                offer(JsonParser.parseString(body).getAsJsonObject());
            } else if (path.equals("dispatch/withdraw")) {
                withdraw(JsonParser.parseString(body).getAsJsonObject().get("idTrip").getAsInt());
            } else {
                status = 404;
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        byte[] bytes = status == 200 ? gson.toJson(answer).getBytes(StandardCharsets.UTF_8) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JsonObject search(String driverId) {
        JsonArray data = new JsonArray();
        for (Trip trip : trips.values()) {
            if (trip.driverId == null && trip.callingDriver.contains(driverId)) {
                data.add(answerOf(trip));
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", true);
        answer.add("data", data);
        return answer;
    }

    /** Accepts or rejects for the driver; null (409) when the trip is taken or not offered to them. */
    private synchronized JsonObject answerTrip(int idTrip, String driverId, boolean accept) {
        Trip trip = trips.get(idTrip);
        if (trip == null || trip.driverId != null || !trip.callingDriver.contains(driverId)) {
            return null;
        }
        List<String> concerned = new ArrayList<>(trip.callingDriver);
        if (accept) {
            trip.driverId = driverId;
        } else {
            trip.callingDriver.remove(driverId);
        }
        publish(trip, idTrip, accept ? "removed" : "modified", concerned);
        return answerOf(trip);
    }

    private synchronized void offer(JsonObject json) {
        Trip trip = new Trip();
        trip.json = json;
        trip.callingDriver = new ArrayList<>();
        json.getAsJsonArray("callingDriver").forEach(driver -> trip.callingDriver.add(driver.getAsString()));
        int idTrip = json.get("idTrip").getAsInt();
        trips.put(idTrip, trip);
        publish(trip, idTrip, "added", trip.callingDriver);
    }

    private synchronized void withdraw(int idTrip) {
        Trip trip = trips.remove(idTrip);
        if (trip != null) {
            publish(null, idTrip, "removed", trip.callingDriver);
        }
    }

    /** The trip as the app reads it: callingDriver, a text there, lists the driver ids. */
    private JsonObject answerOf(Trip trip) {
        JsonObject answer = trip.json.deepCopy();
        answer.addProperty("callingDriver", String.join(",", trip.callingDriver));
        if (trip.driverId != null) {
            answer.addProperty("driverId", trip.driverId);
        }
        return answer;
    }

    /** Tells Firestore (a null trip is deleted) and the rooms of the drivers concerned. */
    private void publish(Trip trip, int idTrip, String type, List<String> drivers) {
        if (trip == null) {
            tripDocuments.document(String.valueOf(idTrip)).delete();
        } else {
            Map<String, Object> document = new HashMap<>();
            document.put("idTrip", (long) idTrip);
            document.put("callingDriver", new ArrayList<>(trip.callingDriver));
            document.put("driverId", trip.driverId);
            tripDocuments.document(String.valueOf(idTrip)).set(document);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("idTrip", idTrip);
        data.put("callingDriver", trip == null ? List.of() : new ArrayList<>(trip.callingDriver));
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("type", type);
        event.put("data", data);
        for (String driver : new ArrayList<>(drivers)) {
            socketServer.getRoomOperations(driver).sendEvent("trip-available", event);
            socketServer.getRoomOperations(driver).sendEvent("message", gson.toJson(event));
        }
    }
}
