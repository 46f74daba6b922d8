package com.brinelia.linguafranca.client.transports;

/**
 * Listener callback for {@link WebSocketTransport}
 */
public interface WebSocketListener {
    /**
     * Called by {@link WebSocketConnectionManager} once
     * a connection is established (or re-established).
     */
    void onConnected();

    /**
     * Called by {@link WebSocketConnectionManager} once
     * the connection was dropped or closed.
     * When reconnecting, this will be called before automatic reconnection takes place.
     */
    void onDisconnected();

    /**
     * Called by {@link WebSocketConnectionManager} once
     * a message is received on the web socket channel.
     *
     * @param payload message received - guaranteed to be non-null
     */
    void onMessage(byte[] payload);

    /**
     * Called by {@link WebSocketConnectionManager} once
     * the web socket has encountered an error.
     *
     * @param error error that occurred
     */
    void onError(Throwable error);
}
