/*
 * Stand-in for Android's local sockets in the Robolectric host, which has none: a shadow of
 * android.net.LocalSocket whose connect hands a peer socket to the LocalServerSocket bound to the
 * address, joined to this one by two in-JVM pipes. Only what AndroidSdkListener and
 * LocalSocketTransport use.
 */
package com.brinelia.stubs;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {

    /** One direction of a connection: what one side writes, the other reads, in order. */
    private static final class Pipe {
        private static final byte[] EOF = new byte[0];
        private final BlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
        private byte[] chunk;
        private int offset;

        final InputStream in = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public synchronized int read(byte[] b, int off, int len) throws IOException {
                if (chunk == null || offset == chunk.length) {
                    try {
                        chunk = chunks.take();
                    } catch (InterruptedException e) {
                        throw new IOException("read interrupted", e);
                    }
                    offset = 0;
                }
                if (chunk == EOF) {
                    chunks.add(EOF);
                    return -1;
                }
                int n = Math.min(len, chunk.length - offset);
                System.arraycopy(chunk, offset, b, off, n);
                offset += n;
                return n;
            }

            @Override
            public void close() {
                chunks.add(EOF);
            }
        };

        final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // Each write is queued whole and never blocks in this stub, unlike a write on an
                // Android LocalSocket, which waits once the kernel's socket buffer is full.
                if (len > 0) chunks.add(Arrays.copyOfRange(b, off, off + len));
            }

            @Override
            public void close() {
                chunks.add(EOF);
            }
        };
    }

    private Pipe incoming;
    private Pipe outgoing;

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected void connect(LocalSocketAddress endpoint) throws IOException {
        // Only a LocalServerSocket constructed in this JVM can be reached, found by name in the
        // shadow server's map; an Android LocalSocket connects through the kernel to a listener in
        // any process.
        ShadowLocalServerSocket server = ShadowLocalServerSocket.bound.get(endpoint.getName());
        if (server == null) {
            throw new IOException("Connection refused: " + endpoint.getName());
        }
        LocalSocket peer = new LocalSocket();
        ShadowLocalSocket peerShadow = Shadow.extract(peer);
        incoming = new Pipe();
        outgoing = new Pipe();
        peerShadow.incoming = outgoing;
        peerShadow.outgoing = incoming;
        server.connect(peer);
    }

    @Implementation
    protected boolean isConnected() {
        return incoming != null;
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        if (incoming == null) throw new IOException("not connected");
        return incoming.in;
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        if (outgoing == null) throw new IOException("not connected");
        return outgoing.out;
    }

    @Implementation
    protected void close() throws IOException {
        if (incoming != null) {
            incoming.in.close();
            outgoing.out.close();
        }
    }
}
