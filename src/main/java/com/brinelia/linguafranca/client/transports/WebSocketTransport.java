/*
 * Adapts the connection manager's callbacks to the BaseTransport model. Outgoing messages go into
 * an unbounded queue, and a Sender thread drains it through the manager; a Sender is started on
 * each onConnected and stopped on each onDisconnected. Oversized messages are rejected at once
 * through their error callback instead of being queued. While the queue stays empty and the link
 * is up, the Sender pings once the ping interval passes without activity. Incoming frames and
 * manager errors go to BaseTransport's listeners, with errors wrapped in an ErrorInfo carrying the
 * exception class, message and stack trace.
 */
package com.brinelia.linguafranca.client.transports;

import com.brinelia.linguafranca.client.BaseTransport;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.DebugInfoItem;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Transport;

import java.io.Closeable;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the manager's WebSocketListener, so its callback methods run on OkHttp threads or on the
 * manager's run thread.
 */
public final class WebSocketTransport extends BaseTransport implements WebSocketListener {

    private static final Logger log = LoggerFactory.getLogger(WebSocketTransport.class);

    /**
     * 10 * 1024 * 1024 = 10485760 bytes; send() rejects anything longer.
     */
    public static final int DEFAULT_MAX_MESSAGE_SIZE_IN_BYTES = 10 * 1024 * 1024;
    public static final long DEFAULT_PING_INTERVAL_MILLIS = 10 * 1000;

    /**
     * When idle the Sender wakes about once a second, which bounds how late a stop or a due ping
     * is noticed.
     */
    private static final long SEND_QUEUE_POLL_TIMEOUT_MILLIS = 1000;

    /**
     * Ping interval is a trade off between responsiveness and context switching, each time
     * we ping we have a thread context switch.
     * This class pings whenever it has nothing to send and the interval has elapsed.
     */
    private final long pingIntervalMillis;

    private final int maxMessageSizeBytes;
    private final ByteSequence returnChannelId;

    private final WebSocketConnectionManager connectionManager;
    /**
     * Unbounded, so send() never blocks; messages queued while disconnected wait for the next
     * Sender.
     */
    private final BlockingQueue<MessageWithListener> sendQueue;

    /**
     * Replaced on every onConnected; onDisconnected and close() stop whichever Sender is current.
     */
    private Sender sender;

    /**
     * Pairs a payload with the callback that reports its send failure.
     */
    private static class MessageWithListener {
        public final byte[] message;
        public final Transport.Consumer<ErrorInfo> onError;

        public MessageWithListener(final byte[] message, final Transport.Consumer<ErrorInfo> onError) {
            this.message = message;
            this.onError = onError;
        }
    }

    /**
     * Single consumer of sendQueue while connected; stopping is cooperative, through the stopped
     * flag.
     */
    private class Sender extends Thread implements Closeable {

        private volatile boolean stopped;
        /**
         * Time of the last send or ping. Starting at creation means the first ping is due one
         * interval after connecting.
         */
        private long lastActivityTimestamp = System.currentTimeMillis();

        @Override
        public void run() {
            while (!stopped) {
                MessageWithListener messageWithListener = null;
                try {
                    messageWithListener = sendQueue.poll(SEND_QUEUE_POLL_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
                } catch (final InterruptedException ignored) {
                    // the stopped flag is checked right below
                }

                // A message polled just as the flag was set is still sent; the loop ends only when
                // it has nothing in hand.
                if (stopped && messageWithListener == null) {
                    break;
                }

                if (messageWithListener != null) {
                    try {
                        // On failure the manager has already moved to reconnect; the message is
                        // not requeued, only reported through its own callback.
                        connectionManager.send(messageWithListener.message);
                        lastActivityTimestamp = System.currentTimeMillis();
                    } catch (final Exception e) {
                        // ErrorInfo gets an empty string rather than null when the exception has
                        // no message.
                        String debugMessage = e.getMessage() != null ? e.getMessage() : "";
                        messageWithListener.onError.accept(new ErrorInfo(ErrorInfo.SEND_FAILED, debugMessage));
                    }
                } else {
                    if (connectionManager.isConnected()) {
                        // With the 10 second default, last activity at t=0 and a poll timing out
                        // at t=10.5s give 0 < 10500 - 10000 = 500, so a ping goes out.
                        if (lastActivityTimestamp < System.currentTimeMillis() - pingIntervalMillis) {
                            try {
                                connectionManager.ping();
                                lastActivityTimestamp = System.currentTimeMillis();
                            } catch (final Exception e) {
                                /*
                                * If we fail to ping the only way of discovering this really is
                                * having the main thread (reconnection processor) detect that we're
                                * disconnected.
                                * Main goal here is expediting disconnection: local timeouts are still
                                * on to ensure things do get sorted even if we don't detect dropped
                                * connections and don't ping often enough.
                                */
                                log.debug("Ping failed", e);
                                // Ping failures go to all error listeners, since no single message
                                // owns them.
                                notifyErrorListeners(throwableErrorInfo(e, "Ping failed"));
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void close() {
            // Takes effect within one poll timeout, about a second; the thread is neither
            // interrupted nor joined.
            stopped = true;
        }
    }

    public WebSocketTransport(final URI uri) {
        this(uri, DEFAULT_PING_INTERVAL_MILLIS);
    }

    public WebSocketTransport(final URI uri, final long pingIntervalMillis) {
        this(uri, pingIntervalMillis, InterchangeHeader.randomReturnChannelId());
    }

    public WebSocketTransport(final URI uri, final long pingIntervalMillis, final int maxMessageSizeBytes) {
        this(uri, pingIntervalMillis, maxMessageSizeBytes, InterchangeHeader.randomReturnChannelId());
    }

    public WebSocketTransport(final URI uri, final long pingIntervalMillis, final ByteSequence returnChannelId) {
        this(uri, pingIntervalMillis, DEFAULT_MAX_MESSAGE_SIZE_IN_BYTES, returnChannelId);
    }

    /**
     * The manager thread starts in this constructor and dials at once.
     */
    public WebSocketTransport(final URI uri, final long pingIntervalMillis, final int maxMessageSizeBytes, final ByteSequence returnChannelId) {
        this.maxMessageSizeBytes = maxMessageSizeBytes;
        this.pingIntervalMillis = pingIntervalMillis;
        this.returnChannelId = returnChannelId;

        connectionManager = new WebSocketConnectionManager(uri, returnChannelId, this);
        connectionManager.start();
        sendQueue = new LinkedBlockingQueue<>();
    }

    @Override
    public ByteSequence getReturnChannelId() {
        return returnChannelId;
    }

    @Override
    public synchronized void send(final byte[] message, final Transport.Consumer<ErrorInfo> onError) {
        // The limit is inclusive: a message of exactly maxMessageSizeBytes is queued.
        if (message.length <= maxMessageSizeBytes) {
            sendQueue.add(new MessageWithListener(message, onError));
        } else {
            // Rejection happens on the caller's thread, before anything is queued.
            onError.accept(new ErrorInfo(ErrorInfo.SEND_FAILED, String.format("Message too large: %d bytes, limit is %d", message.length, maxMessageSizeBytes)));
        }
    }

    @Override
    public void close() {
        // Stops the Sender first, then asks the manager to close; closeQuietly accepts a null
        // sender, as for a transport that never connected.
        IOUtils.closeQuietly(sender);
        IOUtils.closeQuietly(connectionManager);
    }

    @Override
    public void onConnected() {
        // A new thread per connection, because a finished Java thread cannot be started again.
        sender = new Sender();
        sender.start();
    }

    @Override
    public void onMessage(final byte[] message) {
        notifyMessageListeners(message);
    }

    @Override
    public void onError(final Throwable error) {
        log.debug("Web socket error", error);
        notifyErrorListeners(throwableErrorInfo(error, "Web socket error"));
    }

    @Override
    public void onDisconnected() {
        // Stops the Sender while the manager tears down or redials; unsent messages stay in the
        // queue for the next Sender.
        IOUtils.closeQuietly(sender);
    }

    /**
     * Builds a GENERAL_TRANSPORT_ERROR with debug items for the exception class, its message
     * (empty if null) and its printed stack trace.
     */
    private static ErrorInfo throwableErrorInfo(final Throwable e, final String message) {
        final StringWriter stackTraceWriter = new StringWriter();
        final PrintWriter pw = new PrintWriter(stackTraceWriter);
        e.printStackTrace(pw);
        return new ErrorInfo(ErrorInfo.GENERAL_TRANSPORT_ERROR,
                message,
                Set.create(
                        new DebugInfoItem("class", e.getClass().getName()),
                        new DebugInfoItem("message", e.getMessage() != null ? e.getMessage() : ""),
                        new DebugInfoItem("stackTrace", stackTraceWriter.toString())
                ));
    }
}
