/*
 * Receives incoming messages with their topic and connection state changes; only onConnected may
 * throw MqttException.
 */
package com.brinelia.mqtt;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface MqttListener {

    void onMessage(String topic, MqttMessage message);

    void onConnected() throws MqttException;

    void onDisconnected();

}
