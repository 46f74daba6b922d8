/*
 * Builds a client Transport for a host from one of three schemes: WebSocket and HTTP over TLS to
 * the /services path on port 443, or MQTT over TLS on port 8883. URI and URL parse failures, such
 * as from a malformed hostname, are rethrown unchecked as IllegalArgumentException wrapping the
 * cause.
 */
package com.brinelia.device.common.transport;

import com.brinelia.linguafranca.client.transports.HttpTransport;
import com.brinelia.linguafranca.client.transports.MqttTransport;
import com.brinelia.linguafranca.client.transports.WebSocketTransport;
import com.brinelia.linguafranca.wire.types.Transport;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class TransportFactory {

    public enum TransportType {
        WSS,
        HTTPS,
        MQTTS
    }

    public static Transport createTransport(TransportType transportType, String hostname) {
        try {
            switch (transportType) {
                case WSS:
                    return new WebSocketTransport(new URI(String.format("wss://%s:443/services", hostname)));
                case HTTPS:
                    return new HttpTransport(new URL(String.format("https://%s:443/services", hostname)));
                case MQTTS:
                    return new MqttTransport(new URI(String.format("ssl://%s:8883", hostname)));
                // Only reached if a constant is added to TransportType without a matching case
                // here.
                default:
                    throw new IllegalArgumentException("Unsupported transport type: " + transportType);
            }
        } catch (MalformedURLException | URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
