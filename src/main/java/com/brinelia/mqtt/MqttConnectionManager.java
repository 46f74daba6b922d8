/*
 * Keeps one MQTT client connected by running a state machine on its own thread that connects,
 * waits for the connection to drop, disconnects, backs off and reconnects until closed. Callers
 * publish, subscribe and unsubscribe on whichever client is current, and a failure there moves the
 * state to DISCONNECTING_FOR_RECONNECT for the run loop to act on. The client callback passes
 * incoming messages to the listener and reports a lost connection by changing state and signalling
 * a condition under the shared lock. The thread must be started before anything connects, and
 * close only requests a shutdown that the loop completes.
 */
package com.brinelia.mqtt;

import com.brinelia.linguafranca.wire.sexp.SExpPrinter;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttConnectionManager extends Thread implements Closeable {

    /**
     * awaitDisconnectionSignal waits at most this long each pass, so the loop rereads the state at
     * least once a second even with no signal, for example after close or a failed publish.
     */
    private static final long DISCONNECTION_SIGNAL_LISTEN_TIMEOUT_MILLIS = 1000;

    private static enum ConnectionState {
        INITIAL, CONNECTED, AWAITING_RECONNECT, DISCONNECTING_FOR_RECONNECT, DISCONNECTING_FOR_CLOSE, CLOSED;
    }

    private static final long INITIAL_RECONNECT_WAIT_INTERVAL_SECONDS = 1;
    /**
     * Upper bound on the reconnect backoff, 300 seconds.
     */
    private static final long MAX_RECONNECT_WAIT_INTERVAL_SECONDS = TimeUnit.MINUTES.toSeconds(5);

    private class ClientCallback implements MqttCallback {

        @Override
        public void connectionLost(Throwable cause) {
            log.error("Connection lost");
            // State is moved and the run thread woken before the listener runs, and listener
            // exceptions are swallowed so the callback always returns.
            signalDisconnected();
            try {
                listener.onDisconnected();
            } catch (Exception ignore) {
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            try {
                log.trace("Message arrived on topic {}: {}", topic, new SExpPrinter(message.getPayload()));
                listener.onMessage(topic, message);
            } catch (Exception e) {
                // Exceptions coming from listener: we have no way out but to disconnect. This will trigger reconnection.
                log.error("Error in listener, disconnecting for reconnect", e);
                // The exception is not rethrown, so the client only sees a normal return while the
                // run loop disconnects it.
                transitionTo(ConnectionState.DISCONNECTING_FOR_RECONNECT);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }

    }

    private final MqttClientFactory clientFactory;

    private final MqttListener listener;

    private final Logger log = LoggerFactory.getLogger(MqttConnectionManager.class);

	/**
	 * Guards every state change and the disconnection condition; being reentrant lets transitionTo
	 * take it again while signalDisconnected or awaitDisconnectionSignal already holds it.
	 */
	private final Lock connectionLock;
	private final Condition disconnectedCondition;
    /**
     * Replaced on each successful connect and never cleared, so after a loss it still holds the
     * dead client; each use therefore checks isConnected first.
     */
    private final AtomicReference<MqttClient> client;

    /**
     * Volatile because the run loop and isConnected read it without taking the lock.
     */
    private volatile ConnectionState state;
    private volatile long reconnectWaitIntervalSeconds;

    public MqttConnectionManager(MqttClientFactory clientFactory, MqttListener listener) {
        this.clientFactory = clientFactory;
        this.listener = listener;
        this.connectionLock = new ReentrantLock();
        this.disconnectedCondition = connectionLock.newCondition();
        this.client = new AtomicReference<>();
        this.reconnectWaitIntervalSeconds = INITIAL_RECONNECT_WAIT_INTERVAL_SECONDS ;
        setName(getClass().getSimpleName() + ":" + clientFactory.getClientId());
        // state is still null here, so neither guard in transitionTo applies and INITIAL is set.
        transitionTo(ConnectionState.INITIAL);
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    public void publish(String topic, MqttMessage message) throws Exception {
        try {
            MqttClient currentClient = client.get();
            if (currentClient == null || !currentClient.isConnected()) {
                throw new IllegalStateException("Client not connected");
            }
            // Overwrites whatever QoS and retain flag the caller set on the message.
            message.setQos(0);
            message.setRetained(false);
            currentClient.publish(topic, message);
            log.trace("Published message to topic {}: {}", topic, new SExpPrinter(message.getPayload()));
        } catch (Exception e) {
            // Client is treated as no longer functional at this point: will go through reconnection loop.
            log.error("Failed to publish", e);
            transitionTo(ConnectionState.DISCONNECTING_FOR_RECONNECT);
            // Any failure, including the missing-client IllegalStateException, triggers
            // reconnection and still reaches the caller.
            throw e;
        }
    }

    public void subscribe(String topic) throws MqttException {
        try {
            MqttClient currentClient = client.get();
            if (currentClient == null || !currentClient.isConnected()) {
                throw new IllegalStateException("Client not connected");
            }
            currentClient.subscribe(topic, 0);
            log.debug("Subscribed to topic {}", topic);
        } catch (MqttException e) {
            // Client is treated as no longer functional at this point: will go through reconnection loop.
            log.error("Failed to subscribe", e);
            transitionTo(ConnectionState.DISCONNECTING_FOR_RECONNECT);
            throw e;
        }
    }

    public void unsubscribe(String topic) throws Exception {
        try {
            MqttClient currentClient = client.get();
            if (currentClient == null || !currentClient.isConnected()) {
                throw new IllegalStateException("Client not connected");
            }
            currentClient.unsubscribe(topic);
            log.debug("Unsubscribed from topic {}", topic);
        } catch (Exception e) {
            // Client is treated as no longer functional at this point: will go through reconnection loop.
            log.error("Failed to unsubscribe", e);
            transitionTo(ConnectionState.DISCONNECTING_FOR_RECONNECT);
            throw e;
        }
    }

    @Override
    public void run() {
        // Each handler returns after one step and the loop rereads the state, so changes made by
        // other threads take effect on the next pass.
        while (true) {
            switch (state) {
            case INITIAL:
                connect();
                break;
            case CONNECTED:
                awaitDisconnectionSignal();
                break;
            case AWAITING_RECONNECT:
                waitBeforeReconnecting();
                break;
            case DISCONNECTING_FOR_RECONNECT:
                disconnect();
                // If close arrived during disconnect, transitionTo ignores this and the next pass
                // handles DISCONNECTING_FOR_CLOSE.
                transitionTo(ConnectionState.AWAITING_RECONNECT);
                break;
            case DISCONNECTING_FOR_CLOSE:
                disconnect();
                transitionTo(ConnectionState.CLOSED);
                break;
            case CLOSED:
                return;
            default:
            }
        }

    }

    @Override
    public void close() {
        transitionTo(ConnectionState.DISCONNECTING_FOR_CLOSE);
    }

    private void transitionTo(ConnectionState state) {
        connectionLock.lock();
        try {
            // Once closing starts only CLOSED is accepted, and CLOSED is final, so a failing
            // publish or lost connection during close cannot restart reconnection.
            if (this.state == ConnectionState.CLOSED
                    || (this.state == ConnectionState.DISCONNECTING_FOR_CLOSE && state != ConnectionState.CLOSED)) {
                return;
            }
            this.state = state;
        } finally {
            connectionLock.unlock();
        }
    }

    private void connect() {
        try {
            log.info("Connecting...");
            client.set(clientFactory.connect(new ClientCallback()));
            // The backoff resets only after a connect succeeds.
            reconnectWaitIntervalSeconds = INITIAL_RECONNECT_WAIT_INTERVAL_SECONDS;
            log.info("Connected");
            // If onConnected throws, the catch treats it as a failed connect and the fresh client
            // is disconnected on the next pass.
            listener.onConnected();
            transitionTo(ConnectionState.CONNECTED);
        } catch (Exception e) {
            log.error("Failed to connect", e);
            transitionTo(ConnectionState.DISCONNECTING_FOR_RECONNECT);
        }
    }

    private void disconnect() {
        log.info("About to disconnect...");
        MqttClient currentClient = client.get();
        // After a lost connection the client is already down, so nothing happens and
        // onDisconnected is not called twice.
        if (currentClient == null || !currentClient.isConnected()) {
            return;
        }
        log.info("Disconnecting...");
        try {
            currentClient.disconnect();
            listener.onDisconnected();
        } catch (Exception ignore) {
        }
    }

    private void awaitDisconnectionSignal() {
        connectionLock.lock();
        try {
            // True means signalled, false means timed out; on timeout the state stays CONNECTED
            // unless another thread changed it, and the loop comes back here.
            if (disconnectedCondition.await(
                    DISCONNECTION_SIGNAL_LISTEN_TIMEOUT_MILLIS,
                    TimeUnit.MILLISECONDS)) {
                transitionTo(ConnectionState.AWAITING_RECONNECT);
            }
        } catch (InterruptedException e) {
        } finally {
            connectionLock.unlock();
        }
    }

    private void signalDisconnected() {
        connectionLock.lock();
        try {
            if (state == ConnectionState.CONNECTED) {
                transitionTo(ConnectionState.AWAITING_RECONNECT);
            }
            // Wakes the run thread if it is waiting; a signal sent while nobody waits is lost, but
            // the state change above still ends CONNECTED.
            disconnectedCondition.signal();
        } finally {
            connectionLock.unlock();
        }
    }

    private void waitBeforeReconnecting() {
        log.info("Waiting for {}s before attempting to reconnect", reconnectWaitIntervalSeconds);
        try {
            // An interrupt ends the wait early and the reconnect proceeds.
            Thread.sleep(TimeUnit.SECONDS.toMillis(reconnectWaitIntervalSeconds));
        } catch (InterruptedException ignore) {
        }
        // Doubling from 1 gives waits of 1, 2, 4, …, 256 seconds, then 512 is capped to 300 for
        // every later attempt.
        reconnectWaitIntervalSeconds *= 2;
        if (reconnectWaitIntervalSeconds >= MAX_RECONNECT_WAIT_INTERVAL_SECONDS) {
            reconnectWaitIntervalSeconds = MAX_RECONNECT_WAIT_INTERVAL_SECONDS;
        }
        // Ignored if a close was requested while sleeping.
        transitionTo(ConnectionState.INITIAL);
    }

}
