/*
 * Drives generated Ping and Vault clients against a StandInService over transports from
 * TransportFactory. The first test loops over every TransportType, pinging and then putting and
 * getting an item, and try-with-resources closes each transport before the next type is tried. The
 * second opens a WSS and an HTTPS transport together to show that header subscriptions get pushes
 * over WSS and are refused with an error over HTTPS. await turns a Result into its value, failing
 * the test if it does not succeed within 30 seconds.
 */
package com.brinelia.device.common.transport;

import com.brinelia.common.EncryptedVaultItem;
import com.brinelia.common.EncryptedVaultItemHeader;
import com.brinelia.common.Ping;
import com.brinelia.common.Vault;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.transport.TransportFactory.TransportType;
import com.brinelia.linguafranca.client.DefaultClientLogger;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Transport;
import com.brinelia.stubs.StandInService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.brinelia.linguafranca.wire.RpcRoundTripTest.item;
import static com.brinelia.linguafranca.wire.RpcRoundTripTest.signature;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A generated client reaches the stand-in service over each transport the factory makes. */
@RunWith(RobolectricTestRunner.class)
public class TransportFactoryTest {

    /**
     * Started once in startService before the first test and closed in stopService after the last.
     */
    private static StandInService service;

    @BeforeClass
    public static void startService() throws Exception {
        service = StandInService.start();
    }

    @AfterClass
    public static void stopService() throws Exception {
        service.close();
    }

    private static <T> T await(Result<T> result) throws Exception {
        // isSuccess is given a 30-second limit, and the Result's string form is the failure
        // message, so its errors show in the report.
        assertTrue(String.valueOf(result), result.isSuccess(30, TimeUnit.SECONDS));
        return result.getResult();
    }

    @Test
    public void pingAndVaultOverEachTransport() throws Exception {
        for (TransportType type : TransportType.values()) {
            try (Transport transport = TransportFactory.createTransport(type, "service-host.example")) {
                // The type name labels the assertion, so a failure names the transport it happened
                // on.
                assertTrue(type.name(), await(Ping.createClient(transport, new DefaultClientLogger()).ping()));

                Vault.Interface vault = Vault.createClient(transport, new DefaultClientLogger());
                // RpcRoundTripTest.item gives random vault and sequence ids with sequence value 1,
                // around the item id and body passed here.
                EncryptedVaultItem item = item(QUID.randomQUID(), new byte[]{4, 2});
                VaultItemRef ref = item.getHeader().getRef();
                assertTrue(await(vault.putItem(item, signature())));
                // Exactly the stored item must come back for its ref's vault, sequence and item
                // ids, with an empty set of sequence values passed.
                assertEquals(type.name(), Set.create(item), await(vault.getItem(ref.getVaultId(), ref.getSequenceId(),
                        Set.<Long>empty(), ref.getItemId(), signature())));
            }
        }
    }

    @Test
    public void subscriptionsPushOverWebSocketAndFailOverHttps() throws Exception {
        try (Transport wss = TransportFactory.createTransport(TransportType.WSS, "service-host.example");
             Transport https = TransportFactory.createTransport(TransportType.HTTPS, "service-host.example")) {
            Vault.Interface vault = Vault.createClient(wss, new DefaultClientLogger());
            EncryptedVaultItem item = item(QUID.randomQUID(), new byte[]{1});
            QUID vaultId = item.getHeader().getRef().getVaultId();
            BlockingQueue<Result<EncryptedVaultItemHeader>> heard = new LinkedBlockingQueue<>();
            // heard::add queues each pushed Result so the test thread can wait on it with poll.
            vault.subscribeToItemHeaders(vaultId, signature(), heard::add);
            await(Ping.createClient(wss, new DefaultClientLogger()).ping()); // the subscription is registered by now
            // The put travels over HTTPS, a different transport, so a header reaching heard shows
            // that a write by one client is pushed to another client's subscription.
            await(Vault.createClient(https, new DefaultClientLogger()).putItem(item, signature()));
            // Only the first pushed header is checked.
            assertEquals(item.getHeader(), heard.poll(30, TimeUnit.SECONDS).getResult());

            BlockingQueue<Result<EncryptedVaultItemHeader>> refused = new LinkedBlockingQueue<>();
            Vault.createClient(https, new DefaultClientLogger()).subscribeToItemHeaders(vaultId, signature(), refused::add);
            // The refusal arrives as a Result on the listener, not as an exception from
            // subscribeToItemHeaders.
            Result<EncryptedVaultItemHeader> failure = refused.poll(30, TimeUnit.SECONDS);
            assertFalse(failure.isSuccess());
            // The exact debug message of the first error is compared, so changing that text in the
            // transport breaks this test.
            assertEquals("Multiple responses not supported on this transport", failure.getErrors().get(0).getDebugMessage());
        }
    }
}
