/*
 * Sends each request as an HTTP POST to one fixed endpoint and hands the whole response body to
 * the message listeners. The connection lives in a field shared by the helper methods, so send is
 * synchronized to keep one call's connect, write and read from interleaving with another's. I/O
 * failures go to the per-call error consumer instead of being thrown.
 */
package com.brinelia.linguafranca.client.transports;

import com.brinelia.linguafranca.client.BaseTransport;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

public class HttpTransport extends BaseTransport {

    private final URL endpoint;
    private HttpURLConnection currentConnection;

    public HttpTransport(URL endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public ByteSequence getReturnChannelId() {
        // Delegates to InterchangeHeader and stores nothing, since replies come back in the body
        // of the same POST response.
        return InterchangeHeader.randomReturnChannelId();
    }

    @Override
    public synchronized void send(byte[] request, Transport.Consumer<ErrorInfo> onError) {
        byte[] response = null;
        try {
            // Releases the connection left by the previous send before connect overwrites the
            // field.
            disconnect();
            connect();
            writeRequest(request);
            response = readResponse();
        } catch (IOException e) {
            // The response stays null on this path, so no listener is notified for a failed call.
            ErrorInfo errorInfo = new ErrorInfo(ErrorInfo.GENERAL_TRANSPORT_ERROR, e.getMessage());
            onError.accept(errorInfo);
        }
        if (response != null) {
            notifyMessageListeners(response);
        }
    }

    @Override
    public void close() throws IOException {
        disconnect();
    }

    private void connect() throws IOException {
        URLConnection connection = endpoint.openConnection();
        // A non-HTTP URL scheme yields another connection type; the IllegalStateException is not
        // an IOException, so it escapes send instead of reaching onError.
        if (!(connection instanceof HttpURLConnection)) {
            throw new IllegalStateException("connection must be an instance of HttpURLConnection: " + connection);
        }
        if (connection instanceof HttpsURLConnection) {
            // use a TLS-only socket factory that is safe to use on Android
            ((HttpsURLConnection) connection).setSSLSocketFactory(TLSSocketContext.createAndroidSafeSocketFactory());
        }
        // Stored unconnected, because setRequestMethod must run before the connection is opened.
        currentConnection = (HttpURLConnection) connection;
    }

    private void disconnect() {
        if (currentConnection != null) {
            currentConnection.disconnect();
        }
    }

    private void writeRequest(byte[] request) throws IOException {
        currentConnection.setRequestMethod("POST");
        // Required for getOutputStream, which also opens the connection.
        currentConnection.setDoOutput(true);
        OutputStream out = null;
        try {
            out = currentConnection.getOutputStream();
            out.write(request);
        } finally {
            // Tolerates a null stream when getOutputStream threw; the body is finished before the
            // response is read.
            IOUtils.closeQuietly(out);
        }
    }

    private byte[] readResponse() throws IOException {
        InputStream in = null;
        try {
            in = currentConnection.getInputStream();
            // For HTTP status codes of 400 and above, getInputStream throws, so error responses
            // are reported through onError.
            return IOUtils.toByteArray(in);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }
}
