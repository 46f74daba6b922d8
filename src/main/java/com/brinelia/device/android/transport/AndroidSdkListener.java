/*
 * Runs a local-socket server on its own thread and gives each accepted connection its own
 * HandlerThread, which reads framed requests and hands them to services found in a
 * ServiceRegistry. Each request is read as a message header, an interchange header and an
 * invocation header, and then either invoked or cancelled on the named service's invoker. Replies
 * go back through a Responder that writes to the connection's output stream. A request is refused
 * unless the thread's API container reports authorization or the request targets the authorization
 * service. Callers can wait on ready until the socket is bound, and close stops the server by
 * setting a flag and waking the blocked accept.
 */
package com.brinelia.device.android.transport;

import android.content.Context;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.service.ServiceInvoker;
import com.brinelia.linguafranca.wire.service.ServiceRegistry;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.InvocationHeader;
import com.brinelia.linguafranca.wire.types.Responder;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidSdkListener extends Thread implements Closeable {

    private final Logger log = LoggerFactory.getLogger( getClass() );

    private static final String AUTH_SERVICE_NAME = "AppAuthorizationService";
    private LocalServerSocket mLocalServerSocket;

    private final ServiceRegistry mServiceRegistry;
    private final String mServerAddress;

    private final Lock responderLock = new ReentrantLock();
    private boolean mStopAccepting;
    private final Context mContext;
    /**
     * Opened once the server socket is bound and closed again in stopListening, so callers can
     * block on it before they connect.
     */
    public ConditionVariable ready;

    public AndroidSdkListener( final String serverAddress, final ServiceRegistry registry, final Context context ) {
        mServiceRegistry = registry;
        mServerAddress = serverAddress;
        mContext = context;
        ready = new ConditionVariable( false );
        mStopAccepting = false;
    }

    @Override
    public void close() throws IOException {
        // The flag is set before the server is woken, so that run's loop sees it after the wake-up
        // connection is accepted and leaves.
        mStopAccepting = true;
        stopSocketServer();
    }

    /**
     * Accepts connections and starts a separate thread for each new connection
     */
    @Override
    public void run() {
        try {
            startListening();
            // accept blocks, so this flag is only checked again after a connection arrives, which
            // is why stopSocketServer makes one.
            while ( ! mStopAccepting ) {
                if ( ! isInterrupted() ) {
                    awaitConnection();
                }
            }
        } catch ( IOException e ) {
            log.error( e.getMessage() );
        } finally {
            // Releases the socket after an IOException as well; stopSocketServer does nothing once
            // the socket field is null.
            stopSocketServer();
        }
    }

    /**
     * Waits for a new connection and starts a new per-connection handling thread
     */
    private void awaitConnection() throws IOException {
        final LocalSocket connection = mLocalServerSocket.accept();
        // A separate thread for each connection keeps a long-lived client from holding up accepts
        // for other clients.
        new ListenerThread( () -> connectionHandlerLoop( new ConnectionWrapper( connection ) ) ).start();
    }

    /**
     * Per-connection loop which requests the next piece of data from the connection, finds
     * a service responsible for it and dispatches the communication to the service.
     */
    private void connectionHandlerLoop( final ConnectionWrapper conn ) {
        try {
            log.debug( "Opened new connection" );
            // connected turns false only when the wrapper is closed, for example after a failed
            // write in the responder; otherwise the loop ends through an exception.
            while ( conn.isConnected() ) {
                log.debug( "Incoming request, reading prologue." );
                // A fresh reader is built for each request over the same input stream.
                final WireFormatReader wireFormatReader = new WireFormatReader( conn.connection.getInputStream() );
                wireFormatReader.readMessageHeader();
                final InterchangeHeader interchangeHeader = wireFormatReader.readInterchangeHeader();
                final InvocationHeader invocationHeader = wireFormatReader.readInvocationHeader();
                // The authorization service is exempt from the check, so a client that is not yet
                // authorized can still reach it.
                if (PerThreadApi.getApiContainer().isAuthorized() || interchangeHeader.getServiceName().equals(AUTH_SERVICE_NAME)) {
                    dispatch( conn, wireFormatReader, interchangeHeader, invocationHeader );
                } else {
                    // Throwing leaves the loop through the catch below, which closes the
                    // connection.
                    throw new RuntimeException( "App is not authorized" );
                }
            }
        } catch ( RuntimeException  | IOException e ) {
            log.error( e.getMessage() );
        } finally {
            IOUtils.closeQuietly( conn );
            log.debug( "Closed connection." );
        }
    }

    /**
     * Dispatches a received request to a corresponding service
     */
    private void dispatch(
        final ConnectionWrapper conn,
        final WireFormatReader wireFormatReader,
        final InterchangeHeader interchangeHeader,
        final InvocationHeader invocationHeader
    ) throws RuntimeException {

        final String serviceName = interchangeHeader.getServiceName();
        final String operationName = interchangeHeader.getOperationName();

        // responderLock belongs to the listener, so writes from every connection and every reply
        // take turns rather than running at the same time.
        final Responder responder = new Responder() {

            @Override
            public void send( final byte[] response, final InterchangeHeader header ) {
                responderLock.lock();
                try {
                    log.debug( "Writing {} bytes.", response.length );
                    conn.connection.getOutputStream().write( response );
                    conn.connection.getOutputStream().flush();
                } catch ( IOException | RuntimeException e ) {
                    log.error( e.getMessage() );
                    // Closing on a failed write marks the wrapper disconnected, so the handler
                    // loop stops after the current request.
                    IOUtils.closeQuietly( conn );
                } finally {
                    responderLock.unlock();
                }
            }

            @Override
            public boolean isMultiSupported() {
                return true;
            }
        };

        log.debug( "Trying to find service {}.", serviceName );
        ServiceInvoker serviceInvoker = mServiceRegistry.getInvokerByServiceName( serviceName );

        log.debug( "Invoking local service {} -> {}.", serviceName, operationName );
        try {
            // A header that is not an invoke cancels the operation named in the interchange header
            // instead.
            if ( invocationHeader.isInvoke() ) {
                serviceInvoker.invoke( interchangeHeader, wireFormatReader, responder );
            } else {
                serviceInvoker.cancel( interchangeHeader );
            }
        } catch ( IOException e ) {
            // A service IOException is only logged, and the connection stays open for the next
            // request.
            log.error( e.getMessage() );
        }
    }

    private void startListening() throws IOException {
        log.debug("Starting local server socket.");
        // Binds a name in the Linux abstract socket namespace; this throws if the name is already
        // bound.
        mLocalServerSocket = new LocalServerSocket(this.mServerAddress);
        ready.open();
    }

    private void stopListening() {
        log.debug( "Stopping local server socket." );
        try {
            if ( mLocalServerSocket != null ) {
                mLocalServerSocket.close();
            }
        } catch ( Exception ignored ) {
            log.error( ignored.toString() );
        }
        // Once closed, later waiters on ready block until a listener opens it again.
        ready.close();
        mLocalServerSocket = null;
    }

    public synchronized void stopSocketServer() {
        if ( mLocalServerSocket != null ) {
            try {
                // An interrupt alone does not release a blocked LocalServerSocket.accept, so a
                // throwaway connection to the server's own address follows to make accept return.
                interrupt();

                LocalSocket ls = new LocalSocket();
                ls.connect( mLocalServerSocket.getLocalSocketAddress() );
                ls.close();

                stopListening();
            } catch ( IOException e ) {
                log.error( "stopSocketServer failed", e );
            }
        }
    }

    /**
     * Wraps a connection socket and tracks whether it is still open
     */
    private static class ConnectionWrapper implements Closeable {

        public final LocalSocket connection;
        private boolean connected;

        public ConnectionWrapper( final LocalSocket connection ) {
            this.connection = connection;
            this.connected = true;
        }

        public boolean isConnected() {
            return connected;
        }

        @Override
        public void close() throws IOException {
            // The cast selects the Closeable overload of closeQuietly.
            IOUtils.closeQuietly( (Closeable) connection );
            connected = false;
        }
    }

    /**
     * Runs one task on its own looper and then quits, so the thread ends when the task returns.
     */
    private class ListenerThread extends HandlerThread {
        Runnable task;

        public ListenerThread( Runnable r ) {
            super( "listener-" + r.hashCode() );
            this.task = r;
        }
        @Override
        protected void onLooperPrepared() {
            // The no-argument Handler binds to the current thread's looper, and onLooperPrepared
            // runs on this HandlerThread.
            Handler handler = new Handler();
            handler.post( this.task );
            // Posted after the task, so the looper quits only once the connection loop has
            // returned.
            handler.post( this::quit );
        }
    }
}
