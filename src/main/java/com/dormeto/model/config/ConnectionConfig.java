/*
 * Serializable connection settings for Firestore, the socket and the HTTP API, held in public
 * fields; only the socket reconnection ceiling is computed.
 */
package com.dormeto.model.config;

import java.io.Serializable;

public class ConnectionConfig implements Serializable {
    public boolean enableFirestore;

    public boolean enableSocket;
    public String socketUrl;
    public boolean socketReconnection;
    public int socketReconnectionDelay;

    public String apiBaseUrl;
    public String apiTokenAuthorization;
    public String configIsLiquid;
    public String configIsBoxPrice;
    public String apiGetTripPath;
    public String apiAcceptTripPath;
    public String apiRejectTripPath;

    /**
     * A delay of 2000 gives 5000, since the ceiling is always a fixed 3000 above the base delay,
     * in the same unit as that field.
     */
    public int getSocketReconnectionDelayMax() {
        // Aumenta o tempo de reconexão para depois de 3 segundos
        return this.socketReconnectionDelay + 3000;
    }
}
