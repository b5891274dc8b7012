/*
 * Receives trip events over a Socket.IO connection and forwards them to a DormeToListener as
 * trip-available or trip-removed callbacks. There are two ways to open the socket. connect()
 * listens to the generic "message" event over the websocket transport. searchTrip(driverId)
 * listens to a per-driver "trip_search_<id>" event and feeds its JSON object payload, as a string,
 * into the same onMessageReceived handler. That handler parses the JSON with Gson, reads its type
 * and data, and routes it to onTripAdded or onTripRemoved; these extract the trip id through
 * getTripId and drop messages whose id is 0. disconnect() and sendMessage() act on whichever
 * socket was opened last.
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

import org.json.JSONObject;

public class SocketClient {
    private final DormeToListener listener;
    private final ConnectionConfig connectionConfig;
    private Socket socket;
    private String driverId;
    private final String userId;

    private final Emitter.Listener onConnect = args -> Logger.log("socket connected");

    private final Emitter.Listener onDisconnect = args -> Logger.log("socket disconnected");

    /**
     * Expects args[0] to be a JSON string with a string "type" and a "data" object carrying a
     * "callingDriver" list; type is lower-cased, so "ADDED" and "added" match alike.
     */
    private final Emitter.Listener onMessageReceived = args -> {
        String data = (String) args[0];
        try {
            Gson gson = new Gson();
            Map<String, Object> map = gson.fromJson(data, Map.class);

            if (map.containsKey("type") && map.get("type") instanceof String) {
                String type = ((String) map.get("type")).toLowerCase();
                Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                List<String> callingDrivers = (List<String>) dataMap.get("callingDriver");

                Logger.log("type received: " + type);
                Logger.log("callingDrivers" + callingDrivers);
                if ("added".equals(type)) {
                    onTripAdded(map);
                } else if ("removed".equals(type)) {
                    onTripRemoved(map);
                } else if ("modified".equals(type) && callingDrivers.contains(driverId)) {
                    onTripAdded(map);
                } else if ("modified".equals(type) && !callingDrivers.contains(driverId)) {
                    onTripRemoved(map);
                }
            } else {
                Logger.log("Message does not contain 'type' or 'type' is not a string.");
            }
        } catch (JsonSyntaxException e) {
            Logger.log("Failed to parse JSON message: " + e.getMessage());
        }
    };

    private final Emitter.Listener onConnectError = args -> {
        try {
            for (Object arg: args) {
                Logger.log("onConnectError" + arg);
            }
        } catch(Exception e){
            Logger.log("onConnectError", e);
        }
    };

    /**
     * Accepts idTrip as a string or a number; Gson reads a number as a double such as 42.0, which
     * is taken as its whole number.
     */
    private int getTripId(Map<String, Object> trip) {
        if (trip != null) {
            Object tripIdObject = trip.get("idTrip");
            if (tripIdObject instanceof Number) {
                return ((Number) tripIdObject).intValue();
            }
            // Other non-null values such as the string "42" are parsed from their text; text that
            // is not an integer throws NumberFormatException.
            if (tripIdObject != null) {
                return Integer.parseInt(tripIdObject.toString());
            }
        }
        return 0;
    }

    private void onTripAdded(Map<String, Object> trip) {
        // The id lives in the message's data object, not at its top level.
        int id = getTripId((Map<String, Object>) trip.get("data"));
        Logger.log("tripId entrando" + id);

        if (id == 0) {
            return;
        }
        listener.onTripAvailable();
    }

    private void onTripRemoved(Map<String, Object> trip) {
        try {
            int id = getTripId((Map<String, Object>) trip.get("data"));
            Logger.log("tripId removendo" + id);

            if (id == 0) {
                return;
            }

            listener.onTripRemoved(id);
        } catch (Exception e) {
            Logger.log("on Trip Removed", e);
        }
    }

    public void searchTrip(String driverId) {
        try {
            Logger.log("Trying init socket connection");

            // Reconnection settings come from connectionConfig; forceNew makes each call build its
            // own manager instead of reusing a cached connection to the same URL.
            IO.Options options = new IO.Options();
            options.reconnection = connectionConfig.socketReconnection;
            options.reconnectionDelay = connectionConfig.socketReconnectionDelay;
            options.reconnectionDelayMax = connectionConfig.getSocketReconnectionDelayMax();
            options.forceNew = true;
            // The driver id travels in the handshake query string.
            options.query = "collection:trip, driverId:" + driverId + ", type: search";

            this.socket = IO.socket(connectionConfig.socketUrl, options);

            this.socket.on(Socket.EVENT_CONNECT, onConnect);
            this.socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            this.socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            // driverId must be decimal integer text. The catch below only handles
            // URISyntaxException, so a non-numeric id propagates NumberFormatException to the
            // caller. Leading zeros are dropped, so "007" listens on "trip_search_7".
            int driverIdInt = Integer.parseInt(driverId);
            this.socket.on("trip_search_"+ driverIdInt, args -> {
                Object data = args[0];

                // Only JSONObject payloads are forwarded; re-serializing with toString gives
                // onMessageReceived the string it casts args[0] to.
                if (data instanceof JSONObject) {
                    try {
                        JSONObject jsonData = (JSONObject) data;
                        onMessageReceived.call(jsonData.toString());
                    } catch (Exception e) {
                        Logger.log("Failed to process received data: " + e.getMessage());
                    }
                } else {
                    Logger.log("Invalid data received from socket: " + data.toString());
                }
            });

            // A socket fresh from IO.socket is not yet connected, so connect() starts it here,
            // after all handlers are registered, so they are in place before the first event can
            // arrive.
            if(!this.socket.connected()){
                this.socket.connect();
            }
        } catch (URISyntaxException error) {
            Logger.log("socket cannot connect to server");
        }
    }

    public void connect() {
        try {
            Logger.log("Trying init socket connection");

            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnection = connectionConfig.socketReconnection;
            options.reconnectionDelay = connectionConfig.socketReconnectionDelay;
            options.reconnectionDelayMax = connectionConfig.getSocketReconnectionDelayMax();
            // Unlike searchTrip, this connection uses only the websocket transport and sends no
            // query, and incoming trips arrive on the generic message event.
            options.transports = new String[] {"websocket"};

            this.socket = IO.socket(connectionConfig.socketUrl, options);

            this.socket.on(Socket.EVENT_CONNECT, onConnect);
            this.socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            this.socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            this.socket.on("message", onMessageReceived);
            if(!this.socket.connected()){
                this.socket.connect();
            }
        } catch (URISyntaxException error) {
            Logger.log("socket cannot connect in server");
        }
    }

    public void disconnect() {
        if (this.socket != null)
            this.socket.disconnect();
    }

    /**
     * Messages are dropped without notice when no socket exists or it is not connected at that
     * moment.
     */
    public void sendMessage(String message) {
        if (this.socket != null && this.socket.connected()) {
            this.socket.emit("message", message);
            Logger.log("Mensagem enviada");
        }
    }

    /**
     * Only stores the builder values; no socket exists until connect() or searchTrip() runs.
     */
    private SocketClient(Builder builder) {
        this.driverId = builder.driverId;
        this.userId = builder.userId;
        this.listener = builder.listener;
        this.connectionConfig = builder.connectionConfig;
    }

    public static final class Builder {
        private String driverId;
        private String userId;
        private DormeToListener listener;
        private ConnectionConfig connectionConfig;

        public Builder driverId(String driver) {
            this.driverId = driver;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder listener(DormeToListener dormeToListener) {
            this.listener = dormeToListener;
            return this;
        }

        public Builder connectionConfig(ConnectionConfig connectionConfig) {
            this.connectionConfig = connectionConfig;
            return this;
        }

        public SocketClient build() {
            return new SocketClient(this);
        }
    }
}
