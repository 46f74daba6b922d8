/*
 * Carries RPC payloads over MQTT, decoupling both directions through blocking queues drained by
 * two worker threads. send only enqueues, and the Sender thread publishes to the fixed request
 * topic, while the broker callback onMessage enqueues replies for the Receiver thread to pass to
 * listeners. The connection manager drives the lifecycle: onConnected starts fresh workers and
 * subscribes to a response topic derived from the client id, and onDisconnected stops them and
 * reports an error. The queues belong to the transport rather than the workers, so pending
 * messages outlast a reconnect.
 */
package com.brinelia.linguafranca.client.transports;

import com.brinelia.linguafranca.client.BaseTransport;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.Transport;
import com.brinelia.mqtt.MqttClientFactory;
import com.brinelia.mqtt.MqttClientId;
import com.brinelia.mqtt.MqttConnectionManager;
import com.brinelia.mqtt.MqttListener;
import com.brinelia.mqtt.MqttTopics;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttTransport extends BaseTransport implements MqttListener {

    /**
     * Bounds how long a worker takes to notice its stopped flag, about one second.
     */
    private static final long SEND_QUEUE_POLL_TIMEOUT_MILLIS = 1000;
    private static final long RECEIVE_QUEUE_POLL_TIMEOUT_MILLIS = 1000;

    private final BlockingQueue<MessageWithListener> sendQueue = new LinkedBlockingQueue<>();
    private final BlockingQueue<MqttMessage> receiveQueue = new LinkedBlockingQueue<>();

    private final MqttClientFactory clientFactory;
    private final MqttConnectionManager connectionManager;
    private Sender sender;
    private Receiver receiver;

    /**
     * Keeps each message with its caller's callback so a publish failure on the sender thread
     * reaches the right caller.
     */
    private static class MessageWithListener {
        public final MqttMessage message;
        public final Transport.Consumer<ErrorInfo> onError;

        public MessageWithListener(MqttMessage message, Transport.Consumer<ErrorInfo> onError) {
            this.message = message;
            this.onError = onError;
        }
    }

    private class Sender extends Thread implements Closeable {

        /**
         * Volatile because close is called from a different thread than run.
         */
        private volatile boolean stopped;

        @Override
        public void run() {
            while (!stopped) {
                MessageWithListener messageWithListener = null;
                try {
                    // An interrupt just loops back to re-check the stopped flag.
                    messageWithListener = sendQueue.poll(SEND_QUEUE_POLL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // NOP
                }
                if (messageWithListener != null) {
                    try {
                        // A failed publish is reported only to this message's callback; the
                        // message is not requeued.
                        connectionManager.publish("/rpc/requests", messageWithListener.message);
                    } catch (Exception e) {
                        messageWithListener.onError.accept(new ErrorInfo(ErrorInfo.SEND_FAILED, e.getMessage()));
                    }
                }
            }
        }

        @Override
        public void close() {
            stopped = true;
        }
    }

    private class Receiver extends Thread implements Closeable {

        private volatile boolean stopped;

        @Override
        public void run() {
            while (!stopped) {
                MqttMessage response = null;
                try {
                    response = receiveQueue.poll(RECEIVE_QUEUE_POLL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    // NOP
                }
                if (response != null) {
                    // Listeners run on the receiver thread, one message at a time in queue order.
                    notifyMessageListeners(response.getPayload());
                }
            }
        }

        @Override
        public void close() {
            stopped = true;
        }
    }

    public MqttTransport(URI brokerUri) {
        MqttConnectOptions connectOptions = MqttClientFactory.defaultConnectOptions();

        // set disconnect notification
        final int willQos = 1;
        final boolean willRetained = false;
        // The will topic and the response topic both derive from this id, so it is fixed before
        // either is built.
        MqttClientId clientId = MqttClientId.randomClientId(); // set client-id explicitly
        // Empty-payload last-will at QoS 1, not retained, for the broker to publish if this client
        // drops.
        connectOptions.setWill(MqttTopics.getDisconnectionTopic(clientId), new byte[0], willQos, willRetained);

        clientFactory = new MqttClientFactory(brokerUri, clientId, connectOptions);
        if (clientFactory.isSsl()) {
            connectOptions.setSocketFactory(TLSSocketContext.createSocketFactory());
        }
        connectionManager = new MqttConnectionManager(clientFactory, this);
        connectionManager.start();
    }

    @Override
    public void onConnected() {
        sender = new Sender();
        receiver = new Receiver();
        // The receiver starts first; the sender starts only after the subscribe succeeds, so if
        // subscribing fails queued requests stay in sendQueue.
        receiver.start();
        try {
            connectionManager.subscribe(getReturnChannelTopic());
            sender.start();
        } catch (MqttException e) {
            notifyErrorListeners(new ErrorInfo(ErrorInfo.SETUP_FAILED, e.getMessage()));
        }
    }

    @Override
    public void onDisconnected() {
        // Closing only sets the flags; each thread exits after at most one more poll timeout.
        IOUtils.closeQuietly(sender);
        IOUtils.closeQuietly(receiver);
        notifyErrorListeners(new ErrorInfo(ErrorInfo.DISCONNECTED, "Disconnected"));
    }

    @Override
    public void onMessage(String topic, MqttMessage message) {
        // Runs on the MQTT client's callback thread and only enqueues, ignoring the topic.
        receiveQueue.add(message);
    }

    @Override
    public void send(byte[] payload, Transport.Consumer<ErrorInfo> onError) {
        MqttMessage message = new MqttMessage(payload);
        // Never blocks, since the queue is unbounded; onError is called later from the sender
        // thread, not from this call.
        sendQueue.add(new MessageWithListener(message, onError));
    }

    @Override
    public void close() throws IOException {
        // The workers are signaled before the connection manager is closed, and any close errors
        // are ignored.
        IOUtils.closeQuietly(sender);
        IOUtils.closeQuietly(receiver);
        IOUtils.closeQuietly(connectionManager);
    }

    @Override
    public ByteSequence getReturnChannelId() {
        // Same client id that names the response topic, so a peer can address replies to this
        // client.
        return clientFactory.getClientId().getBytes();
    }

    private String getReturnChannelTopic() {
        return "/rpc/responses/" + clientFactory.getClientId();
    }
}
