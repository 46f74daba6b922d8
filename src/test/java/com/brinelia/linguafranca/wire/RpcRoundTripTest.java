/*
 * Checks the wire-format RPC layer end to end without sockets: a generated Vault client is wired
 * to LoopbackTransport, which parses each outgoing message and calls the ServiceRegistry invoker
 * for the named service. Each response the invoker produces is passed back through
 * notifyMessageListeners to the client. TestVault is an in-memory service that records
 * subscriptions and cancellations, so the test can push results and inspect what happened. The
 * tests cover a success, a typed failure, a streamed subscription that is cancelled partway, and
 * an answer truncated so it cannot be decoded.
 */
package com.brinelia.linguafranca.wire;

import com.brinelia.common.EncryptedVaultItem;
import com.brinelia.common.EncryptedVaultItemHeader;
import com.brinelia.common.OperationGet;
import com.brinelia.common.OwnershipSignature;
import com.brinelia.common.Vault;
import com.brinelia.common.VaultItemQueryResults;
import com.brinelia.common.VaultItemRef;
import com.brinelia.common.VaultSequenceState;
import com.brinelia.device.android.transport.AndroidInvocationLogger;
import com.brinelia.device.android.transport.NoOpMetricsCollector;
import com.brinelia.linguafranca.client.BaseTransport;
import com.brinelia.linguafranca.client.DefaultClientLogger;
import com.brinelia.linguafranca.wire.service.ServiceInvoker;
import com.brinelia.linguafranca.wire.service.ServiceRegistry;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.DebugInfoItem;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.Failure;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.InvocationHeader;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;
import com.brinelia.linguafranca.wire.types.MultiResultState;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Responder;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Success;
import com.brinelia.linguafranca.wire.types.Transport;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A generated client's calls travel as bytes to a ServiceRegistry invoker and back. */
public class RpcRoundTripTest {

    /**
     * Returned by TestVault for an empty body; the test compares a failure's errors to it by
     * equality.
     */
    private static final ErrorInfo REJECTED = new ErrorInfo(ErrorInfo.INVALID_OPERATION_ARGUMENTS, "rejected",
            Set.create(new DebugInfoItem("reason", "empty body")));

    /** Hands each sent message to the registry's invoker, and its answers back to the listeners. */
    static class LoopbackTransport extends BaseTransport {
        private final ServiceRegistry registry;
        /**
         * Drawn at random once per transport instance.
         */
        private final ByteSequence returnChannelId = InterchangeHeader.randomReturnChannelId();

        LoopbackTransport(ServiceRegistry registry) {
            this.registry = registry;
        }

        @Override
        public ByteSequence getReturnChannelId() {
            return returnChannelId;
        }

        @Override
        public void send(byte[] bytes, Consumer<ErrorInfo> errorConsumer) {
            try {
                // Reads the message header, interchange header and invocation header in that
                // order; the reader, now positioned at the arguments, is passed on to the invoker.
                WireFormatReader r = new WireFormatReader(new ByteArrayInputStream(bytes));
                r.readMessageHeader();
                InterchangeHeader ih = r.readInterchangeHeader();
                InvocationHeader invocation = r.readInvocationHeader();
                // The service is chosen by the name carried in the interchange header.
                ServiceInvoker invoker = registry.getInvokerByServiceName(ih.getServiceName());
                // A header that is not an invoke is treated as a cancel; the cancel test expects
                // it to end in TestVault._cancelOperation.
                if (!invocation.isInvoke()) {
                    invoker.cancel(ih);
                    return;
                }
                // The invoker is called synchronously, so each answer reaches the client before
                // send returns.
                invoker.invoke(ih, r, new Responder() {
                    public void send(byte[] response, InterchangeHeader header) {
                        notifyMessageListeners(response);
                    }

                    // Returning true lets a subscription send many answers over one call.
                    public boolean isMultiSupported() {
                        return true;
                    }
                });
            } catch (IOException e) {
                // A read failure is reported to the sender as SEND_FAILED with the exception text.
                errorConsumer.accept(new ErrorInfo(ErrorInfo.SEND_FAILED, e.toString()));
            }
        }

        @Override
        public void close() {
        }
    }

    /** Stores items, rejects empty ones, and keeps one header subscriber. */
    static class TestVault implements Vault.ServiceInterface {
        /**
         * Package-visible so a test can seed items directly, without a putItem call.
         */
        final List<EncryptedVaultItem> items = new ArrayList<>();
        /**
         * Holds only the latest subscriber; a cancel sets it back to null.
         */
        MultiResultListenerWithChannel<EncryptedVaultItemHeader> subscriber;
        InterchangeHeader cancelled;

        public Result<Boolean> putItem(EncryptedVaultItem item, OwnershipSignature signature) {
            // An empty body is rejected with REJECTED and nothing is stored.
            if (item.getEncryptedBody().isEmpty()) return new Failure<>(Sequence.create(REJECTED));
            items.add(item);
            return new Success<>(true);
        }

        public Result<Set<EncryptedVaultItem>> getItem(QUID vaultId, QUID sequenceId, Set<Long> sequenceValue, QUID itemId, OwnershipSignature signature) {
            List<EncryptedVaultItem> found = new ArrayList<>();
            // Matches on item id alone; the vault, sequence and signature arguments are ignored.
            for (EncryptedVaultItem item : items) {
                if (item.getHeader().getRef().getItemId().equals(itemId)) found.add(item);
            }
            return new Success<>(Set.fromCollection(found));
        }

        public Result<Set<EncryptedVaultItemHeader>> getItemHeader(QUID vaultId, QUID sequenceId, Set<Long> sequenceValue, QUID itemId, OwnershipSignature signature) {
            throw new UnsupportedOperationException();
        }

        public Result<VaultItemQueryResults> queryItemHeaders(QUID vaultId, Set<VaultSequenceState> sequenceStates, OwnershipSignature signature) {
            throw new UnsupportedOperationException();
        }

        public void subscribeToItemHeaders(QUID vaultId, OwnershipSignature signature, MultiResultListenerWithChannel<EncryptedVaultItemHeader> resultListener) {
            subscriber = resultListener;
        }

        /**
         * Records which request was cancelled, so the test can check its operation name.
         */
        public void _cancelOperation(InterchangeHeader requestInterchangeHeader) {
            cancelled = requestInterchangeHeader;
            subscriber = null;
        }
    }

    public static OwnershipSignature signature() {
        // A fixed signature; TestVault never inspects it.
        return new OwnershipSignature(OperationGet.instance, new ByteSequence(new byte[16]), 1L, new ByteSequence(new byte[64]));
    }

    public static EncryptedVaultItem item(QUID itemId, byte[] body) {
        // The vault and sequence ids are random, so items differ only by the given item id, the
        // one field getItem matches on.
        VaultItemRef ref = new VaultItemRef(QUID.randomQUID(), QUID.randomQUID(), 1L, itemId);
        return new EncryptedVaultItem(new EncryptedVaultItemHeader(ref, new ByteSequence(new byte[]{1, 2}), new ByteSequence(new byte[32])),
                new ByteSequence(body), new ByteSequence(new byte[32]));
    }

    @Test
    public void callsReachTheInvokerAndAnswersComeBack() {
        TestVault service = new TestVault();
        ServiceRegistry registry = new ServiceRegistry(new AndroidInvocationLogger(), new NoOpMetricsCollector());
        registry.register(Vault.ServiceInterface.class, service);
        Vault.Interface vault = Vault.createClient(new LoopbackTransport(registry), new DefaultClientLogger());

        QUID itemId = QUID.randomQUID();
        EncryptedVaultItem stored = item(itemId, new byte[]{7, 8, 9});
        assertTrue(vault.putItem(stored, signature()).getResult());
        // Random vault and sequence ids still find the item, because only the item id is matched.
        Result<Set<EncryptedVaultItem>> got = vault.getItem(QUID.randomQUID(), QUID.randomQUID(), Set.<Long>empty(), itemId, signature());
        assertEquals(Set.create(stored), got.getResult());

        // An empty body makes the call fail with exactly the REJECTED error.
        Result<Boolean> failed = vault.putItem(item(QUID.randomQUID(), new byte[0]), signature());
        assertFalse(failed.isSuccess());
        assertEquals(Sequence.create(REJECTED), failed.getErrors());

        List<Result<EncryptedVaultItemHeader>> heard = new ArrayList<>();
        MultiResultState state = vault.subscribeToItemHeaders(QUID.randomQUID(), signature(), heard::add);
        // The subscriber is already set here, because the loopback transport calls the invoker
        // synchronously.
        MultiResultListenerWithChannel<EncryptedVaultItemHeader> subscriber = service.subscriber;
        subscriber.accept(new Success<>(stored.getHeader()));
        subscriber.accept(new Success<>(item(itemId, new byte[]{1}).getHeader()));
        List<ErrorInfo> cancelErrors = new ArrayList<>();
        // Cancelling reaches the service as a non-invoke message and should report no errors.
        state.cancel(cancelErrors::add);
        // The test's reference still pushes after cancel, but heard must stay at two, so answers
        // after the cancel are not delivered.
        subscriber.accept(new Success<>(stored.getHeader()));

        assertEquals(2, heard.size());
        assertEquals(stored.getHeader(), heard.get(0).getResult());
        assertTrue(cancelErrors.isEmpty());
        assertEquals("subscribeToItemHeaders", service.cancelled.getOperationName());
        assertNull(service.subscriber);
    }

    @Test
    public void aCallWhoseAnswerCantBeReadFails() throws Exception {
        TestVault service = new TestVault();
        ServiceRegistry registry = new ServiceRegistry(new AndroidInvocationLogger(), new NoOpMetricsCollector());
        registry.register(Vault.ServiceInterface.class, service);
        Vault.Interface vault = Vault.createClient(new LoopbackTransport(registry) {
            @Override
            public void notifyMessageListeners(byte[] payload) {
                // Cutting 40 bytes off the end leaves the header intact, so the answer reaches the
                // call but cannot be decoded.
                super.notifyMessageListeners(Arrays.copyOf(payload, payload.length - 40)); // cut inside the result
            }
        }, new DefaultClientLogger());

        QUID itemId = QUID.randomQUID();
        // Seeded directly, so the getItem answer carries a full item that the truncation then
        // cuts.
        service.items.add(item(itemId, new byte[]{7, 8, 9}));
        Result<Set<EncryptedVaultItem>> got = vault.getItem(QUID.randomQUID(), QUID.randomQUID(), Set.<Long>empty(), itemId, signature());
        // Waits up to five seconds for the result, which must fail with INVALID_OPERATION_RESULT.
        assertFalse(got.isSuccess(5, TimeUnit.SECONDS));
        assertEquals(ErrorInfo.INVALID_OPERATION_RESULT, got.getErrors().iterator().next().getCode());
    }
}
