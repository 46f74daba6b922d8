/*
 * Keeps one WebSocket link to a fixed URI alive on its own thread, driving a small state machine
 * in run() and forwarding open, message, error and disconnect events to a WebSocketListener.
 * OkHttp callbacks in the nested Delegate run on other threads. They publish the open socket
 * through the session reference and wake the run loop through two lock conditions, while failures
 * and close() overwrite the volatile state that the loop reads on its next pass. After a drop the
 * loop tears down the session and call, sleeps with a doubling back-off capped at five minutes,
 * and dials again. Once the state reaches CLOSED the loop exits and the thread ends.
 */
package com.brinelia.linguafranca.client.transports;

import com.brinelia.linguafranca.wire.sexp.SExpPrinter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.ws.WebSocket;
import com.squareup.okhttp.ws.WebSocketCall;

import java.io.Closeable;
import java.io.IOException;
import java.net.ProtocolException;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okio.Buffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Responsible for maintaining a connection to remote endpoint and notifying given
 * {@link WebSocketListener}. It expects one, dedicated caller
 * (another thread in {@link com.brinelia.linguafranca.client.transports.WebSocketTransport} class).
 * <p/>
 * Once {@link #close()} is called, one cannot restart this instance: {@link #isAlive()} should return
 * false and a new instance should then be created in order to further consume the service.
 *
 */
public class WebSocketConnectionManager extends Thread implements Closeable {

    /**
     * States read by run(). Each pass of the loop handles the current state and usually moves to
     * the next, but any thread may overwrite the state at any time through transitionTo.
     */
    private enum ConnectionState {
        INITIAL, // Just created, no connection established yet
        CONNECTED, // Connected and operational
        AWAITING_RECONNECT, // Waiting for reconnect wait timeout until we go back to INITIAL state
        DISCONNECTING_FOR_RECONNECT, // Will reconnect
        DISCONNECTING_FOR_CLOSE, // Will not reconnect
        CLOSED // Closed, not usable
    }

    /**
     * How long the CONNECTED branch blocks for a close signal before looping, so a state written
     * by another thread is seen within about one second.
     */
    private static final long DISCONNECTION_SIGNAL_LISTEN_TIMEOUT_MILLIS = 1000;
    /**
     * Upper bound for waiting on onOpen after enqueuing a call; on timeout the state stays INITIAL
     * and run() dials again, cancelling the earlier call.
     */
    private static final long CONNECTION_SIGNAL_LISTEN_TIMEOUT_MILLIS = 10 * 1000;
    private static final long INITIAL_RECONNECT_WAIT_INTERVAL_SECONDS = 1;
    private static final long READ_TIMEOUT_MILLIS = 20 * 1000;
    /**
     * Back-off cap of 300 seconds. Starting at 1 and doubling after each wait, the sleeps go 1, 2,
     * 4, ... 128, 256, and then stay at 300 because 512 is clamped.
     */
    private static final long MAX_RECONNECT_WAIT_INTERVAL_SECONDS = TimeUnit.MINUTES.toSeconds(5);

    private static final Logger log = LoggerFactory.getLogger(WebSocketConnectionManager.class);

    /**
     * Builds the client shared by all instances: TLS socket factory from TLSSocketContext, retry
     * on connection failure, a 20 second read timeout, and the dispatcher's per-host limit raised
     * to 64 concurrent requests.
     */
    private static OkHttpClient createClient() {
        final OkHttpClient result = new OkHttpClient();
        result.setSslSocketFactory(TLSSocketContext.createAndroidSafeSocketFactory());
        result.setRetryOnConnectionFailure(true);
        result.setReadTimeout(READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        result.getDispatcher().setMaxRequestsPerHost(64);
        return result;
    }

    /**
     * Static, so every manager uses this one client's connection pool and dispatcher.
     */
    private static final OkHttpClient client = createClient();

    private final URI uri; // never changes
    private final ByteSequence returnChannelId; // never changes
    private final WebSocketListener listener; // never changes

    private final Lock connectionLock;
    private final Condition connectedCondition;
    private final Condition disconnectedCondition;

    /**
     * Open socket, set by onOpen and cleared by disconnect; send and ping read it and throw when
     * it is null.
     */
    private final AtomicReference<WebSocket> session;
    /**
     * The pending or active call; connect replaces it and cancels the previous one, and disconnect
     * clears and cancels it.
     */
    private final AtomicReference<WebSocketCall> call;

    /**
     * Volatile because callback threads, the transport's sender thread and close() write it while
     * run() reads it; writes are plain overwrites, so the last writer wins.
     */
    private volatile ConnectionState state;
    /**
     * Seconds to sleep before the next dial; reset to 1 on every successful open and doubled after
     * each wait.
     */
    private volatile long reconnectWaitIntervalSeconds;

    /**
     * Receives OkHttp events for one call; connect passes a new instance to each enqueue.
     */
    protected class Delegate implements com.squareup.okhttp.ws.WebSocketListener {

        @Override
        public void onOpen(final WebSocket webSocket, final Response response) {
            // The socket is published before the listener is notified, so a listener that starts
            // sending from onConnected already finds it.
            session.set(webSocket);
            // A successful open resets the back-off, so the next drop waits only 1 second again.
            reconnectWaitIntervalSeconds = INITIAL_RECONNECT_WAIT_INTERVAL_SECONDS;
            // Listener exceptions are logged and swallowed so the connected signal below is still
            // sent.
            try {
                listener.onConnected();
            } catch (final Exception e) {
                log.error("Exception in listener", e);
            }
            // Wakes run() inside awaitConnectionSignal, which then moves the state to CONNECTED.
            signalConnected();
        }

        @Override
        public void onMessage(final ResponseBody responseBody) throws IOException {
            try {
                // bytes() reads the whole frame body into memory.
                final byte[] message = responseBody.bytes();
                // The printer object is built every time, but SLF4J formats it only when trace
                // logging is on.
                log.trace("Received message @ {}: {}", returnChannelId, new SExpPrinter(message));
                listener.onMessage(message);
            } catch (final Exception e) {
                log.error("Exception in listener", e);
            }
        }

        @Override
        public void onPong(final Buffer payload) {
            // Pong payloads are not used; the buffer is closed to release it.
            if (payload != null) {
                payload.close();
            }
        }

        @Override
        public void onClose(final int statusCode, final String reason) {
            log.info("Web socket connection closed @ {} with status {}", returnChannelId, statusCode);
            // Only wakes the CONNECTED wait, which then moves to DISCONNECTING_FOR_RECONNECT, so a
            // remote close leads to teardown and a redial.
            signalDisconnected();
        }

        @Override
        public void onFailure(final IOException e, final Response response) {
            ConnectionState nextState;
            // A ProtocolException ends the manager for good, through DISCONNECTING_FOR_CLOSE and
            // then CLOSED; any other IOException leads to a redial after the back-off.
            if (e instanceof ProtocolException) {
                nextState = ConnectionState.DISCONNECTING_FOR_CLOSE;
            } else {
                log.debug("Recoverable exception on WebSocket transport", e);
                nextState = ConnectionState.DISCONNECTING_FOR_RECONNECT;
            }
            try {
                listener.onError(e);
            } catch (final Exception exceptionInListener) {
                log.error("Exception in listener", exceptionInListener);
            } finally {
                // In finally, so the state changes even if the listener throws.
                transitionTo(nextState);
            }
        }
    }

    public WebSocketConnectionManager(final URI uri, final ByteSequence returnChannelId, final WebSocketListener listener) {
        this.uri = uri;
        this.returnChannelId = returnChannelId;
        this.listener = listener;

        connectionLock = new ReentrantLock();
        connectedCondition = connectionLock.newCondition();
        disconnectedCondition = connectionLock.newCondition();

        session = new AtomicReference<>();
        call = new AtomicReference<>();
        reconnectWaitIntervalSeconds = INITIAL_RECONNECT_WAIT_INTERVAL_SECONDS;

        // The thread name carries the return channel id, which tells instances apart in thread
        // dumps and logs.
        setName(getClass().getSimpleName() + ":" + returnChannelId);

        // run() starts from INITIAL, so its first pass dials.
        transitionTo(ConnectionState.INITIAL); // after initialization above
    }

    public boolean isConnected() {
        return state == ConnectionState.CONNECTED;
    }

    /**
     * Sends one binary frame on the current socket. Any failure, including having no socket, sets
     * DISCONNECTING_FOR_RECONNECT and rethrows, so the caller learns of it and the run loop tears
     * down and redials.
     */
    public void send(final byte[] message) throws Exception {
        try {
            final WebSocket currentSession = session.get();
            if (null == currentSession) {
                throw new IllegalStateException("Client not connected");
            }
            log.trace("Sending message @ {}: {}", returnChannelId, new SExpPrinter(message));
            currentSession.sendMessage(RequestBody.create(WebSocket.BINARY, message));
        } catch (final Exception e) {
            log.error("Failed to send", e);
            transitionTo(ConnectionState.DISCONNECTING_FOR_RECONNECT);
            throw e;
        }
    }

    /**
     * Same failure handling as send, applied to a ping frame.
     */
    public void ping() throws Exception {
        try {
            final WebSocket currentSession = session.get();
            if (null == currentSession) {
                throw new IllegalStateException("Client not connected");
            }
            log.trace("Sending ping @ {}", returnChannelId);
            // An empty buffer gives a ping with no payload.
            final Buffer noData = new Buffer();
            currentSession.sendPing(noData);
        } catch (final Exception e) {
            log.debug("Failed to ping", e);
            transitionTo(ConnectionState.DISCONNECTING_FOR_RECONNECT);
            throw e;
        }
    }

    @Override
    public void run() {
        boolean continueRunning = true;

        // Each pass switches on the state once. Most branches return within 10 seconds, so a state
        // set elsewhere, such as by close(), is acted on soon after; the back-off sleep can last
        // up to 300 seconds.
        while (continueRunning) {
            switch (state) {
                case INITIAL:
                    // If connect() fails it sets DISCONNECTING_FOR_RECONNECT, and the wait below
                    // then times out after 10 seconds before that state is handled.
                    connect();
                    awaitConnectionSignal();
                    break;
                case CONNECTED:
                    awaitDisconnectionSignal();
                    break;

                case AWAITING_RECONNECT:
                    waitBeforeReconnecting();
                    // Recheck after the sleep: if close() or a failure changed the state
                    // meanwhile, that state is kept instead of dialing again.
                    if (state == ConnectionState.AWAITING_RECONNECT) {
                        transitionTo(ConnectionState.INITIAL);
                    }
                    break;

                case DISCONNECTING_FOR_RECONNECT:
                    disconnect();
                    // Both disconnecting states go through disconnect() first, so the listener
                    // hears onDisconnected before any wait or close.
                    transitionTo(ConnectionState.AWAITING_RECONNECT);
                    break;

                case DISCONNECTING_FOR_CLOSE:
                    disconnect();
                    transitionTo(ConnectionState.CLOSED);
                    break;

                case CLOSED:
                    continueRunning = false;
                    break;
            }
        }
    }

    /**
     * Blocks up to 10 seconds for onOpen's signal. On timeout or interrupt the state is left
     * alone, and with INITIAL still set the next pass calls connect() again.
     */
    private void awaitConnectionSignal() {
        connectionLock.lock();
        try {
            if (connectedCondition.await(CONNECTION_SIGNAL_LISTEN_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                transitionTo(ConnectionState.CONNECTED);
            }
        } catch (final InterruptedException ignored) {
            // Do nothing...
        } finally {
            connectionLock.unlock();
        }
    }

    @Override
    public void close() {
        // Only records the request; run() performs the disconnect, calls onDisconnected and then
        // ends the thread.
        transitionTo(ConnectionState.DISCONNECTING_FOR_CLOSE);
    }

    /**
     * The only writer of state; it logs each change and does not check the previous state.
     */
    private void transitionTo(final ConnectionState state) {
        log.debug("Transitioning to {}", state);
        this.state = state;
    }

    private void connect() {
        log.info("Connecting...");

        // Plain HTTP request for the URI; WebSocketCall adds the upgrade handshake.
        final Request request = new Request.Builder().url(this.uri.toString()).build();

        try {
            final WebSocketCall newCall = WebSocketCall.create(client, request);
            // Swap in the new call first, then cancel any previous one, so a dial that timed out
            // in INITIAL cannot still open alongside the new one.
            final WebSocketCall oldCall = call.getAndSet(newCall);
            if (oldCall != null) {
                oldCall.cancel();
            }
            // Asynchronous: returns at once, and Delegate callbacks run on OkHttp's threads.
            newCall.enqueue(new Delegate());
        } catch (final Exception e) {
            try {
                listener.onError(e);
            } catch (final Exception exceptionInListener) {
                log.error("Exception in listener", exceptionInListener);
            }
            // A failure to create or enqueue the call goes through the normal teardown and
            // back-off.
            transitionTo(ConnectionState.DISCONNECTING_FOR_RECONNECT);
        }
    }

    /**
     * signal() wakes one waiter; only the run thread waits on these conditions.
     */
    private void signalConnected() {
        connectionLock.lock();
        try {
            connectedCondition.signal();
        } finally {
            connectionLock.unlock();
        }
    }

    private void disconnect() {
        log.info("About to disconnect...");
        // getAndSet(null) claims the socket so it is closed once, and later send or ping calls
        // throw until the next open.
        final WebSocket currentSession = session.getAndSet(null);
        if (currentSession != null) {
            log.info("Closing session");
            try {
                currentSession.close(0, null);
            } catch (final IOException | IllegalStateException ignored) {
                // session is discarded either way
            }
        }
        final WebSocketCall currentCall = call.getAndSet(null);
        if (currentCall != null) {
            // Also cancels the call, which covers a dial that never opened and so left no session.
            currentCall.cancel();
        }
        try {
            // Called on every disconnect, whether or not a socket was open; the transport stops
            // its sender here.
            listener.onDisconnected();
        } catch (final Exception exceptionInListener) {
            log.error("Exception in listener", exceptionInListener);
        }
    }

    /**
     * Waits for a close event in one-second slices; on timeout nothing changes and run() comes
     * back here while the state stays CONNECTED.
     */
    private void awaitDisconnectionSignal() {
        connectionLock.lock();
        try {
            if (disconnectedCondition.await(DISCONNECTION_SIGNAL_LISTEN_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
                transitionTo(ConnectionState.DISCONNECTING_FOR_RECONNECT);
            }
        } catch (final InterruptedException ignored) {
            // Do nothing...
        } finally {
            connectionLock.unlock();
        }
    }

    /**
     * Wakes the CONNECTED wait in run(); onClose is its only caller.
     */
    private void signalDisconnected() {
        connectionLock.lock();
        try {
            disconnectedCondition.signal();
        } finally {
            connectionLock.unlock();
        }
    }

    /**
     * Sleeps the current interval, then doubles it for next time, capped at 300 seconds; an
     * interrupt only ends the sleep early.
     */
    private void waitBeforeReconnecting() {
        log.info("Waiting for {}s before attempting to reconnect", reconnectWaitIntervalSeconds);
        try {
            Thread.sleep(TimeUnit.SECONDS.toMillis(reconnectWaitIntervalSeconds));
        } catch (final InterruptedException ignored) {
            // Do nothing...
        }
        reconnectWaitIntervalSeconds *= 2;
        if (reconnectWaitIntervalSeconds >= MAX_RECONNECT_WAIT_INTERVAL_SECONDS) {
            reconnectWaitIntervalSeconds = MAX_RECONNECT_WAIT_INTERVAL_SECONDS;
        }
    }
}
