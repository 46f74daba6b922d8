/*
 * Stand-in for Android's local sockets in the Robolectric host, which has none: a shadow of
 * android.net.LocalServerSocket that accepts, within this JVM, the LocalSockets that connect to its
 * name. Only what AndroidSdkListener uses.
 */
package com.brinelia.stubs;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket {

    static final Map<String, ShadowLocalServerSocket> bound = new ConcurrentHashMap<>();

    private final BlockingQueue<LocalSocket> connecting = new LinkedBlockingQueue<>();
    private LocalSocketAddress address;

    @Implementation
    protected void __constructor__(String name) {
        address = new LocalSocketAddress(name);
        bound.put(name, this);
    }

    void connect(LocalSocket peer) {
        connecting.add(peer);
    }

    /** Like Android's, it waits for a connection and is not woken by an interrupt. */
    @Implementation
    protected LocalSocket accept() throws IOException {
        boolean interrupted = false;
        while (true) {
            try {
                LocalSocket peer = connecting.take();
                if (interrupted) Thread.currentThread().interrupt();
                return peer;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
    }

    @Implementation
    protected LocalSocketAddress getLocalSocketAddress() {
        return address;
    }

    @Implementation
    protected void close() {
        bound.remove(address.getName(), this);
    }
}
