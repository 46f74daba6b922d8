/*
 * Stand-in for the Brinelia service (which can't be had here): its in-memory Vault, Rendezvous,
 * Conversations and Ping services in a ServiceRegistry, served on this machine the way the client
 * reaches the real one: WSS and HTTPS at https://service-host.example:443/services (one TLS server:
 * a WebSocket frame or a POST body carries one request) and MQTTS at ssl://service-host.example:8883
 * (a Moquette broker; requests on /rpc/requests, answers on /rpc/responses/<client id>).
 * The key store stubs/service.p12 holds its certificate, signed by the CA that the tests trust as
 * certs/swisssign-root.der; stubs/hosts maps service-host.example to 127.0.0.1.
 */
package com.brinelia.stubs;

import com.brinelia.common.Conversations;
import com.brinelia.common.Ping;
import com.brinelia.common.Rendezvous;
import com.brinelia.common.Vault;
import com.brinelia.device.android.transport.AndroidInvocationLogger;
import com.brinelia.device.android.transport.NoOpMetricsCollector;
import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.service.ServiceInvoker;
import com.brinelia.linguafranca.wire.service.ServiceRegistry;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.InvocationHeader;
import com.brinelia.linguafranca.wire.types.Responder;
import com.brinelia.mqtt.MqttClientId;
import com.brinelia.mqtt.MqttTopics;

import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Properties;
import java.util.function.BiConsumer;

import javax.net.ssl.X509ExtendedKeyManager;

public class StandInService implements Closeable {

    private static final Logger log = LoggerFactory.getLogger(StandInService.class);
    private static final String KEY_STORE = "stubs/service.p12";
    private static final String KEY_STORE_PASSWORD = "stand-in";
    private static final ThreadLocal<InterchangeHeader> invocation = new ThreadLocal<>();

    private final ServiceRegistry registry = new ServiceRegistry(new AndroidInvocationLogger(), new NoOpMetricsCollector());
    private final Server jetty = new Server();
    private final io.moquette.broker.Server broker = new io.moquette.broker.Server();

    /** Starts the stand-in on this machine; close() stops it. */
    public static StandInService start() throws Exception {
        StandInService service = new StandInService();
        service.registry.register(Vault.ServiceInterface.class, new StandInVault());
        service.registry.register(Rendezvous.ServiceInterface.class, new StandInRendezvous());
        service.registry.register(Conversations.ServiceInterface.class, new StandInConversations());
        service.registry.register(Ping.ServiceInterface.class, new StandInPing());
        service.startJetty();
        service.startBroker();
        return service;
    }

    /** The interchange header of the invocation being served on this thread. */
    static InterchangeHeader currentInvocation() {
        return invocation.get();
    }

    /** Reads a request as AndroidSdkListener does and invokes or cancels it through the registry. */
    private void dispatch(byte[] request, boolean multiSupported, BiConsumer<byte[], InterchangeHeader> send) {
        try {
            WireFormatReader reader = new WireFormatReader(new ByteArrayInputStream(request));
            reader.readMessageHeader();
            InterchangeHeader header = reader.readInterchangeHeader();
            InvocationHeader invocationHeader = reader.readInvocationHeader();
            ServiceInvoker invoker = registry.getInvokerByServiceName(header.getServiceName());
            if (!invocationHeader.isInvoke()) {
                invoker.cancel(header);
                return;
            }
            invocation.set(header);
            try {
                invoker.invoke(header, reader, new Responder() {
                    public void send(byte[] response, InterchangeHeader interchangeHeader) {
                        send.accept(response, interchangeHeader);
                    }

                    public boolean isMultiSupported() {
                        return multiSupported;
                    }
                });
            } finally {
                invocation.remove();
            }
        } catch (IOException | RuntimeException e) {
            log.error("Request failed", e);
        }
    }

    private void startJetty() throws Exception {
        SslContextFactory.Server ssl = new SslContextFactory.Server() {
            @Override
            protected X509ExtendedKeyManager newSniX509ExtendedKeyManager(X509ExtendedKeyManager keyManager) {
                return keyManager; // one certificate needs no SNI selection
            }
        };
        ssl.setKeyStorePath(KEY_STORE);
        ssl.setKeyStoreType("PKCS12");
        ssl.setKeyStorePassword(KEY_STORE_PASSWORD);
        ServerConnector connector = new ServerConnector(jetty, ssl);
        connector.setHost("127.0.0.1");
        connector.setPort(443);
        jetty.addConnector(connector);

        org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler webSockets =
                org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler.from(jetty, container ->
                        container.addMapping("/services", (upgradeRequest, upgradeResponse, callback) -> new WebSocketEndpoint()));
        webSockets.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) throws Exception {
                byte[] body = Content.Source.asInputStream(request).readAllBytes();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                dispatch(body, false, (bytes, header) -> answer.writeBytes(bytes));
                response.write(true, ByteBuffer.wrap(answer.toByteArray()), callback);
                return true;
            }
        });
        jetty.setHandler(webSockets);
        jetty.start();
    }

    public class WebSocketEndpoint implements Session.Listener.AutoDemanding {
        private volatile Session session;

        @Override
        public void onWebSocketOpen(Session session) {
            this.session = session;
        }

        @Override
        public void onWebSocketBinary(ByteBuffer payload, org.eclipse.jetty.websocket.api.Callback callback) {
            byte[] request = new byte[payload.remaining()];
            payload.get(request);
            callback.succeed();
            dispatch(request, true, (bytes, header) -> {
                if (session.isOpen()) session.sendBinary(ByteBuffer.wrap(bytes), org.eclipse.jetty.websocket.api.Callback.NOOP);
            });
        }
    }

    private void startBroker() throws IOException {
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", "disabled");
        config.setProperty("ssl_port", "8883");
        config.setProperty("jks_path", KEY_STORE);
        config.setProperty("key_store_type", "pkcs12");
        config.setProperty("key_store_password", KEY_STORE_PASSWORD);
        config.setProperty("key_manager_password", KEY_STORE_PASSWORD);
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker.startServer(new MemoryConfig(config), Collections.singletonList(new AbstractInterceptHandler() {
            @Override
            public String getID() {
                return "brinelia-stand-in";
            }

            @Override
            public void onPublish(InterceptPublishMessage message) {
                if (!MqttTopics.RPC_REQUESTS_TOPIC.equals(message.getTopicName())) return;
                dispatch(ByteBufUtil.getBytes(message.getPayload()), true, (bytes, header) -> broker.internalPublish(
                        MqttMessageBuilders.publish()
                                .topicName(MqttTopics.RPC_RESPONSES_TOPIC_PREFIX + MqttClientId.fromBytes(header.getReturnChannelId()))
                                .qos(MqttQoS.AT_LEAST_ONCE)
                                .retained(false)
                                .payload(Unpooled.wrappedBuffer(bytes))
                                .build(),
                        "brinelia-stand-in"));
            }

            @Override
            public void onSessionLoopError(Throwable error) {
                log.error("Broker error", error);
            }
        }));
    }

    @Override
    public void close() throws IOException {
        broker.stopServer();
        try {
            jetty.stop();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
