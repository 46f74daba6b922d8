package com.brinelia.device.android;

import android.app.Application;
import android.os.Looper;

import com.brinelia.common.Indexable;
import com.brinelia.common.SString;
import com.brinelia.common.VaultItemMetadata;
import com.brinelia.device.android.service.LocalServiceImpl;
import com.brinelia.device.android.vault.VaultItem;
import com.brinelia.device.android.vault.VaultItemHeader;
import com.brinelia.device.android.vault.VaultItemRef;
import com.brinelia.device.android.vault.VaultManager;
import com.brinelia.device.android.vault.callback.VaultItemCreatedListener;
import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.device.common.api.RendezvousConversationJobsTest;
import com.brinelia.device.common.api.VaultJobTest;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.example.BrineliaExample;
import com.brinelia.example.BrineliaExample.Outcome;
import com.brinelia.stubs.StandInService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The connect and vault jobs, from BrineliaClient through the SDK's service to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrineliaClientTest {

    private static StandInService brinelia;
    private Application app;
    private LocalServiceImpl service;

    @BeforeClass
    public static void startService() throws Exception {
        brinelia = StandInService.start();
    }

    @AfterClass
    public static void stopService() throws Exception {
        brinelia.close();
    }

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        service = BrineliaExample.startHost(app, VaultJobTest.APP_ID);
    }

    @After
    public void stopHost() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the delayed unbind
        service.onDestroy();
    }

    @Test
    public void bindOnceAConnectionAndUnbind() throws Exception {
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        BrineliaConnection connection = BrineliaExample.connection(heard);
        BrineliaClient client = BrineliaExample.bind(app, "ursula", "ursula's secret", connection, heard);
        try {
            BrineliaClient.bind(BrineliaExample.APP_SECRET, "ursula", "ursula's secret", app, connection);
            fail("the same connection bound twice");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("once per BrineliaConnection"));
        }
        BlockingQueue<Object> second = new LinkedBlockingQueue<>();
        BrineliaConnection secondConnection = BrineliaExample.connection(second);
        BrineliaClient.bind(BrineliaExample.APP_SECRET, "ursula", "ursula's secret", app, secondConnection);
        assertSame(client, second.poll(10, TimeUnit.SECONDS));

        BrineliaClient.unbind(connection);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue("still bound by the second connection", shadowOf(app).getUnboundServiceConnections().isEmpty());
        BrineliaClient.unbind(secondConnection);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void vaultItems() throws Exception {
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        BrineliaConnection connection = BrineliaExample.connection(heard);
        VaultManager vault = BrineliaExample.bind(app, "vera", "vera's secret", connection, heard).getVaultManager();

        VaultItemRef[] refs = new VaultItemRef[2];
        for (int i = 0; i < 2; i++) {
            VaultItem item = new VaultItem("item " + i);
            item.putMetadata("name", "item " + i);
            Outcome<VaultItemRef> put = new Outcome<>();
            vault.put(item, put);
            refs[i] = put.get();
            Outcome<VaultItem> got = new Outcome<>();
            vault.get(refs[i], got);
            assertEquals("item " + i, new String(got.get().getValueBytes(), StandardCharsets.UTF_8));
        }
        Outcome<java.util.Set<VaultItemHeader>> listed = new Outcome<>();
        vault.listHeaders(listed);
        assertEquals(2, listed.get().size());
        Outcome<java.util.Set<VaultItemHeader>> found = new Outcome<>();
        vault.findHeaders(header -> "item 1".equals(header.getMetadataAsMap().get("name")), found);
        assertEquals(refs[1], found.get().iterator().next().getRef());

        BlockingQueue<VaultItemHeader> created = new LinkedBlockingQueue<>();
        VaultItemCreatedListener listener = new VaultItemCreatedListener() {
            @Override
            public void onReceived(VaultItemHeader header) {
                created.add(header);
            }

            @Override
            public void onFailure(String reason) {
            }
        };
        vault.addListener(listener);
        AuthorizedApi otherDevice = VaultJobTest.init(RendezvousConversationJobsTest.userContext("vera-tablet"), "vera", "vera's secret");
        Thread.sleep(1000); // the listener's subscription reaches the service
        otherDevice.getUserVaultManager().put(new com.brinelia.common.VaultItem(otherDevice.getUserVaultManager().createNewVaultItemRef(),
                new VaultItemMetadata("text", UtcDateTime.now(), Set.create(new Indexable("name", new SString("from the tablet")))),
                new ByteSequence("from the tablet".getBytes(StandardCharsets.UTF_8)))).toBlocking().single();
        assertEquals("from the tablet", created.poll(30, TimeUnit.SECONDS).getMetadataAsMap().get("name"));
        vault.removeListener(listener);
        otherDevice.close();

        Outcome<Boolean> deleted = new Outcome<>();
        vault.delete(refs[0], deleted);
        assertTrue(deleted.get());
        Outcome<VaultItem> gone = new Outcome<>();
        vault.get(refs[0], gone);
        try {
            gone.get();
            fail("a deleted item was found");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().startsWith("No vault item found"));
        }
        BrineliaClient.unbind(connection);
    }
}
