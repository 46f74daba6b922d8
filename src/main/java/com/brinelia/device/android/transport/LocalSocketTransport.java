/*
 * Connects to a Unix-domain socket at construction and starts a background thread that repeatedly
 * reads one complete S-expression from it and passes the re-encoded bytes to message listeners.
 * Outgoing messages arrive already serialized and are written under a lock, so bytes from
 * concurrent senders do not interleave. I/O failures on either side become general transport
 * errors for the error listeners. A failed read sets the receiver's stop flag. close() sets the
 * same flag and then closes the socket.
 */
package com.brinelia.device.android.transport;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import com.brinelia.linguafranca.client.BaseTransport;
import com.brinelia.linguafranca.wire.sexp.SExpPrinter;
import com.brinelia.linguafranca.wire.sexp.SExpressionReader;
import com.brinelia.linguafranca.wire.sexp.SExpressionWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.Transport;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;

/**
 * Implementation of Transport interface that sends bytes over a Unix Socket
 */
public class LocalSocketTransport extends BaseTransport {

    private static final String TAG = "LocalSocketTransport";
    private final LocalSocket mLocalSocket;
    /**
     * Held around each whole write-and-flush, so one message's bytes never mix with another
     * thread's.
     */
    private final Lock senderLock = new ReentrantLock();
    private Receiver mReceiver;
    /**
     * One reader for the connection's lifetime; every readResponse call continues from where the
     * previous one stopped in the stream.
     */
    private SExpressionReader mReader;

    /**
     * Creates an instance of LocalSocketTransport with a given bounded local address
     * @param localAddress - local socket adress to connect
     */
    public LocalSocketTransport( final String localAddress ) {
        LocalSocketAddress mLocalSocketAddress = new LocalSocketAddress( localAddress );
        mLocalSocket = new LocalSocket();
        try {
            mLocalSocket.connect( mLocalSocketAddress );
            mReader = new SExpressionReader( mLocalSocket.getInputStream() );
        } catch ( IOException e ) {
            // A failed connect is rethrown unchecked, so construction fails rather than yielding
            // an unconnected transport.
            throw new RuntimeException( e );
        }
        // The receiver thread starts only after the connect succeeded and runs receive() in a loop
        // until its stop flag is set.
        mReceiver = new Receiver( this );
        new Thread( mReceiver ).start();
    }

    /**
     * @return a random return channel id
     */
    @Override
    public ByteSequence getReturnChannelId() {
        // Each call yields a fresh random id; nothing is stored per transport.
        return InterchangeHeader.randomReturnChannelId();
    }

    /**
     * Transmits the byte array on this transports socket
     * @param serializedMessage the byte array containing the serialized message
     * @param onError consumer for errors that occur during sending
     */
    @Override
    public void send( final byte[] serializedMessage, final Transport.Consumer<ErrorInfo> onError ) {
        senderLock.lock();
        try {
            if ( Log.isLoggable(TAG, Log.DEBUG) ) {
                Log.d( TAG, "send: " + new SExpPrinter( serializedMessage ) );
            }
            mLocalSocket.getOutputStream().write( serializedMessage );
            // Flushed after every message so it leaves the stream immediately instead of waiting
            // in a buffer.
            mLocalSocket.getOutputStream().flush();
        } catch ( IOException e ) {
            Log.e( TAG, e.getMessage() );
            final ErrorInfo errorInfo = new ErrorInfo( ErrorInfo.GENERAL_TRANSPORT_ERROR, e.getMessage() );
            // The error goes both to this call's consumer and to the transport-wide error
            // listeners.
            onError.accept( errorInfo );
            notifyErrorListeners( errorInfo );
        } finally {
            senderLock.unlock();
        }
    }

    /**
     * Attempts to receive a byte array from this transports socket
     * @return true if a reply was received
     */
    protected boolean receive() {
        byte[] response = null;
        try {
            response = readResponse();
        } catch ( IOException e ) {
            Log.e( TAG, e.getMessage() );
            final ErrorInfo errorInfo = new ErrorInfo( ErrorInfo.GENERAL_TRANSPORT_ERROR, e.getMessage() );
            notifyErrorListeners( errorInfo );
            // Any read failure, EOF included, stops the receiver loop after this iteration; the
            // socket stays open until close().
            IOUtils.closeQuietly( mReceiver );
        }

        // response is null only when readResponse threw.
        if ( response != null ) {
            try {
                if ( Log.isLoggable(TAG, Log.DEBUG) ) {
                    Log.d( TAG, "receive: " + new SExpPrinter( response ) );
                }
                notifyMessageListeners( response );
            } catch ( Exception e ) {
                // Listener exceptions are logged and dropped so one bad message does not end the
                // receive loop.
                Log.e( TAG, e.getMessage() );
            }
            return response.length > 0;
        }
        return false;
    }

    private static class Receiver implements Runnable, Closeable {

        private final LocalSocketTransport transport;
        /**
         * Checked once per loop iteration, so setting it does not interrupt a read that is already
         * blocked.
         */
        private boolean stopped = false;

        public Receiver( final LocalSocketTransport transport ) {
            this.transport = transport;
        }

        @Override
        public void run() {
            while ( !stopped ) {
                transport.receive();
            }
        }

        @Override
        public void close() throws IOException {
            stopped = true;
        }
    }

    @Override
    public void close() {
        // Sets the receiver's stop flag before the socket is closed.
        IOUtils.closeQuietly( mReceiver );
        Log.d( TAG, TAG + " closed" );
        try {
            mLocalSocket.close();
        } catch ( IOException e ) {
            Log.e( TAG, e.getMessage() );
        }
    }

    private byte[] readResponse() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        SExpressionWriter writer = new SExpressionWriter( out );
        // Reads until parentheses balance, e.g. tokens ( a ( b ) ) leave open counts 1,1,2,2,1,0
        // and stop there. A top-level atom leaves the count at 0, so that atom alone becomes the
        // message.
        do {
            switch ( mReader.readNextToken() ) {
                case ATOM:
                    writer.writeAtom( mReader.getLastAtom() );
                    break;
                case LPAREN:
                    writer.writeLeftParen();
                    break;
                case RPAREN:
                    writer.writeRightParen();
                    break;
                case EOF:
                    // EOF, whether mid-message or between messages, surfaces as IOException, which
                    // receive() reports before stopping the receiver.
                    throw new IOException( "EOF read from the response stream" );
            }
        } while ( writer.getOpenParenCount() != 0 );
        writer.close();
        return out.toByteArray();
    }
}
