/*
 * Wraps a Socket.IO client that receives trip events for a driver and forwards them to
 * DormeToListener. connect() and searchTrip(driverId) each disconnect the current socket and open
 * a new forced connection. connect() listens for "message" events, while searchTrip adds a
 * driverId query and listens for "trip-available" events, whose JSON object is stringified and fed
 * to the same onMessageReceived handler. On connection, onConnect joins the room of the builder's
 * driverId. Payloads are parsed with Gson and routed by their "type" to onTripAdded or
 * onTripRemoved, which read data.idTrip.
 */
package com.dormeto.api;

import com.dormeto.listener.DormeToListener;
import com.dormeto.model.config.ConnectionConfig;
import com.dormeto.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketClient {

    /**
     * Replaced on every connect() or searchTrip(); the previous socket is only disconnected, not
     * kept.
     */
    private Socket socket;
    private final DormeToListener listener;
    private final ConnectionConfig connectionConfig;
    private String driverId;
    private final String userId;

    /**
     * The socket fires the connect event on reconnection too, so the driver room is joined again
     * after each reconnect.
     */
    private final Emitter.Listener onConnect = args -> {
        Logger.log("socket connected 1");
        joinDriverRoom();
    };

    private final Emitter.Listener onDisconnect = args -> {
        Logger.log("socket disconnected");
    };

    /**
     * Expects args[0] to be JSON text. Only JsonSyntaxException is caught here, so a non-String
     * argument or a malformed data field throws back into the emitter.
     */
    private final Emitter.Listener onMessageReceived = args -> {

        String payloadString = (String) args[0];
        final String ATTR_TYPE = "type";

        try {
            Gson gson = new Gson();
            @SuppressWarnings("unchecked")
            Map<String, Object> dataMap = gson.fromJson(payloadString, Map.class);

            if (dataMap.containsKey(ATTR_TYPE) && dataMap.get(ATTR_TYPE) instanceof String) {

                // Lowercasing makes "ADDED" and "added" route the same way.
                String type = ((String) dataMap.get(ATTR_TYPE)).toLowerCase();
                @SuppressWarnings("unchecked")
                Map<String, Object> data = (Map<String, Object>) dataMap.get("data");
                // A message without data or a calling driver list calls no driver.
                @SuppressWarnings("unchecked")
                List<String> callingDrivers = data == null ? null : (List<String>) data.get("callingDriver");

                Logger.log("type received: " + type);
                Logger.log("callingDrivers" + callingDrivers);
                // Routing: added goes to onTripAdded and removed to onTripRemoved. modified goes
                // to onTripAdded when this driver is listed, otherwise to onTripRemoved. Example:
                // modified with callingDriver ["7","9"] and driverId "7" announces the trip, and
                // with driverId "5" removes it. A numeric list such as [7] parses to Doubles and
                // never matches the String id.
                if ("added".equals(type)) {
                    onTripAdded(dataMap);
                }else if ("removed".equals(type)) {
                    onTripRemoved(dataMap);
                }else if ("modified".equals(type) && callingDrivers != null && callingDrivers.contains(driverId)) {
                    onTripAdded(dataMap);
                }else if ("modified".equals(type)) {
                    onTripRemoved(dataMap);
                }
            } else {
                Logger.log("Message does not contain 'type' or 'type' is not a string.");
            }
        } catch (JsonSyntaxException e) {
            Logger.log("Failed to parse JSON message: " + e.getMessage());
        }
    };

    /**
     * Logs every argument the socket passes with the error; nothing is retried here beyond the
     * socket's own reconnection options.
     */
    private final Emitter.Listener onConnectError = args -> {
        try {
            for (Object arg : args) {
                Logger.log("onConnectError" + arg);
            }
        } catch (Exception ex) {
            Logger.log( "onConnectError", ex);
        }
    };

    /**
     * Returns 0 for a null map or a missing idTrip, which callers treat as "ignore". The value is
     * read through its text and truncated: 42.0 and "42" both give 42. Non-numeric text throws
     * NumberFormatException, which onTripRemoved catches and onTripAdded does not.
     */
    private int getTripId(Map<String, Object> message) {
        int idTrip = 0;

        if (message != null) {
            Object idTripRaw = message.get("idTrip");
            if (idTripRaw != null) {
                // Gson reads JSON numbers as Double (42.0), so the text is parsed as a double.
                idTrip = (int) Double.parseDouble(idTripRaw.toString()); // Converte o valor para int
            }
        }
        return idTrip;
    }

    private void onTripAdded(Map<String, Object> message) {
        // Caso seja uma nova viagem chamando um driver
        int idTrip = getTripId((Map<String, Object>) message.get("data"));
        Logger.log("tripId entrando" + idTrip);
        if (idTrip == 0) {
            return;
        }

        // tells to bubble button app a trip is available
        listener.onTripAvailable();
    }

    private void onTripRemoved(Map<String, Object> message) {
        //Caso tenha a viagem removida
        try {
            // tells to bubble button app a trip is no longer available
            int idTrip = getTripId((Map<String, Object>) message.get("data"));
            Logger.log("tripId removendo" + idTrip);
            if (idTrip == 0) {
                return;
            }
            listener.onTripRemoved(idTrip);
        } catch (Exception ex) {
            Logger.log(  "on Trip Removed", ex);
        }
    }

    /**
     * The parameter only shapes the query and the numeric check; the room joined on connect still
     * comes from the driverId field set by the Builder.
     */
    public void searchTrip(String driverId) {
        try {
            Logger.log("Trying init socket connection");
            disconnect();
            IO.Options options = new IO.Options();

            // Reconnection behaviour comes entirely from ConnectionConfig.
            options.reconnection = connectionConfig.socketReconnection;
            options.reconnectionDelay = connectionConfig.socketReconnectionDelay;
            options.reconnectionDelayMax = connectionConfig.getSocketReconnectionDelayMax();
            // forceNew gives each call its own connection; the previous one was disconnected above.
            options.forceNew = true;
            // Listed in order, so WebSocket is tried before HTTP long-polling.
            options.transports = new String[]{"websocket", "polling"};

            // Query customizada com o driverId
            options.query = "driverId=" + driverId + "&name=Bubble";

            // A malformed socketUrl throws URISyntaxException, which is caught below and only
            // logged.
            socket = IO.socket(connectionConfig.socketUrl, options);
            socket.on(Socket.EVENT_CONNECT, onConnect);
            socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            socket.on(Socket.EVENT_DISCONNECT, onDisconnect);

            // Falha se o driverId não for numérico
            Integer.parseInt(driverId);

            // Escutar eventos personalizados
            socket.on("trip-available", args -> {
                Logger.log("Evento de socket recebido!");

                // O objeto 'data' deve ser um JSONObject
                Object data = args[0];
                // Anything other than a JSONObject is logged and dropped.
                if(data instanceof JSONObject) {
                    try {
                        // Passa o JSONObject como string para o onMessageReceived
                        onMessageReceived.call(((JSONObject) data).toString());
                    } catch (Exception e) {
                        Logger.log("Failed to process received data: " + e.getMessage());
                    }
                } else {
                    Logger.log("Invalid data received from socket: " + data.toString());
                }
            });

            // A socket created with forceNew starts disconnected, so this opens the connection.
            if (socket.connected() == false) {
                socket.connect();
            }
        } catch (URISyntaxException ex) {
            Logger.log("socket cannot connect to server");
        }
    }

    /**
     * Same setup as searchTrip but without the driver query, and trip events arrive as plain
     * "message" events instead of "trip-available".
     */
    public void connect() {
        try {
            Logger.log("Trying init socket connection");
            disconnect();
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = connectionConfig.socketReconnection;
            options.reconnectionDelay = connectionConfig.socketReconnectionDelay;
            options.reconnectionDelayMax = connectionConfig.getSocketReconnectionDelayMax();
            options.transports = new String[]{"websocket", "polling"};
            socket  = IO.socket(connectionConfig.socketUrl, options);
            socket.on(Socket.EVENT_CONNECT, onConnect);
            socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            socket.on("message", onMessageReceived);

            if (socket.connected() == false) {
                socket.connect();
            }
        } catch (URISyntaxException ex) {
            Logger.log("socket cannot connect in server");
        }
    }

    /**
     * The socket reference is kept after disconnecting, so later sendMessage calls see it as not
     * connected and send nothing.
     */
    public void disconnect() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    /**
     * Messages are dropped without notice while no socket is connected.
     */
    public void sendMessage(String message) {
        if (socket != null && socket.connected()) {
            socket.emit("message", message);
            Logger.log("Mensagem enviada");
        }
    }

    /**
     * Sends a join-room event carrying {"driverId": driverId}; nothing is sent while disconnected
     * or for a null or empty id.
     */
    public void joinRoom(String driverId) {
        if (socket != null && socket.connected() && driverId != null && !driverId.isEmpty()) {
            JSONObject data = new JSONObject();
            try {
                data.put("driverId", driverId);
                socket.emit("join-room", data);
                Logger.log("Joined room: " + driverId);
            } catch (JSONException e) {
                Logger.log( "Error creating join-room object: " + e.getMessage());
            }
        } else {
            Logger.log("Cannot join room - socket not connected or roomId is invalid");
        }
    }

    public void joinDriverRoom() {
        if (this.driverId != null && !this.driverId.isEmpty()) {
            joinRoom(this.driverId);
        } else {
            Logger.log("Cannot join driver room - driverId is null or empty");
        }
    }

    /**
     * driverId is the only mutable field, yet nothing shown here reassigns it after construction.
     */
    private SocketClient(final Builder builder) {
        this.driverId = builder.driverId;
        this.userId = builder.userId;
        this.listener = builder.listener;
        this.connectionConfig = builder.connectionConfig;
    }


    @SuppressWarnings("unused")
    public static final class Builder {
        private String driverId;
        private String userId;
        private DormeToListener listener;
        private ConnectionConfig connectionConfig;

        public SocketClient build() {
            return new SocketClient(this);
        }

        public Builder driverId(String val) {
            driverId = val;
            return this;
        }

        public Builder userId(String val) {
            userId = val;
            return this;
        }

        public Builder listener(DormeToListener val) {
            listener = val;
            return this;
        }
        public Builder connectionConfig(ConnectionConfig val) {
            connectionConfig = val;
            return this;
        }
    }

}
