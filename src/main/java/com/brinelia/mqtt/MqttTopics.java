/*
 * Topic names for RPC traffic; each disconnection topic is the shared prefix followed by a client
 * ID's string.
 */
package com.brinelia.mqtt;

public class MqttTopics {

    public static final String RPC_REQUESTS_TOPIC = "/rpc/requests";

    public static final String RPC_RESPONSES_TOPIC_PREFIX = "/rpc/responses/";

    public static final String DISCONNECTIONS_PREFIX = "/rpc/disconnections/";

    public static String getDisconnectionTopic(MqttClientId clientId) {
        return DISCONNECTIONS_PREFIX + clientId;
    }

}
