/*
 * Builds Paho MQTT clients bound to one broker URI, client ID and set of connect options. The
 * constructors accept only tcp or ssl URIs and rebuild the URI with a port filled in, so every
 * later call sees the normalized address. connect creates a client with in-memory persistence,
 * installs the callback, connects and returns the client. Each call makes a new client with the
 * same ID.
 */
package com.brinelia.mqtt;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClientFactory {

    public static final int DEFAULT_PORT = 1883;
    public static final int DEFAULT_SSL_PORT = 8883;

    public static final int DEFAULT_CONNECTION_TIMEOUT_SECONDS = 30;
    public static final int DEFAULT_KEEPALIVE_INTERVAL_SECONDS = 30;

    private static final String TCP_SCHEME = "tcp";
    private static final String SSL_SCHEME = "ssl";

    /**
     * Only the scheme is checked; host and port are not inspected. A URI with no scheme, such as a
     * relative one, returns false.
     */
    public static boolean isValidBrokerUri(URI brokerUri) {
        String scheme = brokerUri.getScheme();
        return TCP_SCHEME.equals(scheme) || SSL_SCHEME.equals(scheme);
    }

    /**
     * Sets clean session, a 30 second connection timeout and a 30 second keep-alive. Each call
     * returns a new options object, so callers may change it.
     */
    public static MqttConnectOptions defaultConnectOptions() {
        MqttConnectOptions connectOptions = new MqttConnectOptions();
        connectOptions.setCleanSession(true);
        connectOptions.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT_SECONDS);
        connectOptions.setKeepAliveInterval(DEFAULT_KEEPALIVE_INTERVAL_SECONDS);
        return connectOptions;
    }

    public static MqttConnectOptions defaultConnectOptionsWithAuth(String user, char[] pass) {
        MqttConnectOptions connectOptions = defaultConnectOptions();
        connectOptions.setUserName(user);
        connectOptions.setPassword(pass);
        return connectOptions;
    }

    private static URI withDefaultPort(URI brokerUri) {
        int port = (brokerUri.getPort() > 0)
                ? brokerUri.getPort()
                : getDefaultPortForScheme(brokerUri.getScheme());
        String scheme = brokerUri.getScheme();
        try {
            return new URI( scheme, null, brokerUri.getHost(), port, null, null, null );
        } catch (URISyntaxException ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    private static int getDefaultPortForScheme(String scheme) {
        return isSsl(scheme) ? DEFAULT_SSL_PORT : DEFAULT_PORT;
    }

    private static boolean isSsl(String scheme) {
        return SSL_SCHEME.equals(scheme);
    }

    private final URI brokerUri;
    private final MqttClientId clientId;
    private final MqttConnectOptions connectOptions;

    public MqttClientFactory(URI brokerUri) {
        this(brokerUri, MqttClientId.randomClientId());
    }

    public MqttClientFactory(URI brokerUri, MqttClientId clientId) {
        this(brokerUri, clientId, defaultConnectOptions());
    }

    /**
     * Validation runs before normalization, so an unsupported scheme fails here.
     */
    public MqttClientFactory(URI brokerUri, MqttClientId clientId, MqttConnectOptions connectOptions) {
        if (!isValidBrokerUri(brokerUri)) {
            throw new IllegalArgumentException("brokerUri is not valid");
        }
        this.brokerUri = withDefaultPort(brokerUri);
        this.clientId = clientId;
        this.connectOptions = connectOptions;
    }

    public boolean isSsl() {
        return isSsl(brokerUri.getScheme());
    }

    public URI getBrokerUri() {
        return brokerUri;
    }

    public String getBrokerUriString() {
        return brokerUri.toString();
    }

    public MqttClientId getClientId() {
        return clientId;
    }

    public MqttClient connect(MqttCallback callback) throws MqttException {
        MqttClient client = new MqttClient(getBrokerUriString(), clientId.toString(), new MemoryPersistence());
        // Set before connect so that events arriving right after connecting reach the callback.
        client.setCallback(callback);
        client.connect(connectOptions);
        return client;
    }

}
