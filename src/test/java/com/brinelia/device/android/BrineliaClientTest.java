package com.brinelia.device.android;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Looper;

import com.brinelia.common.Indexable;
import com.brinelia.common.RendezvousUnlimitedResponses;
import com.brinelia.common.SString;
import com.brinelia.common.VaultItemMetadata;
import com.brinelia.device.android.conversation.Conversation;
import com.brinelia.device.android.conversation.ConversationManager;
import com.brinelia.device.android.conversation.ConversationRef;
import com.brinelia.device.android.conversation.callback.ConversationCreatedListener;
import com.brinelia.device.android.conversationmessage.ConversationMessage;
import com.brinelia.device.android.conversationmessage.ConversationMessageHeader;
import com.brinelia.device.android.conversationmessage.ConversationMessageManager;
import com.brinelia.device.android.conversationmessage.ConversationMessageRef;
import com.brinelia.device.android.conversationmessage.callback.ConversationMessageListener;
import com.brinelia.device.android.rendezvous.Rendezvous;
import com.brinelia.device.android.rendezvous.RendezvousManager;
import com.brinelia.device.android.rendezvous.RendezvousRef;
import com.brinelia.device.android.rendezvous.callback.RendezvousCreatedListener;
import com.brinelia.device.android.service.LocalServiceImpl;
import com.brinelia.device.android.vault.VaultItem;
import com.brinelia.device.android.vault.VaultItemHeader;
import com.brinelia.device.android.vault.VaultItemRef;
import com.brinelia.device.android.vault.VaultManager;
import com.brinelia.device.android.vault.callback.VaultItemCreatedListener;
import com.brinelia.device.common.api.AuthorizedApi;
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
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The connect, vault, rendezvous, conversation and message jobs, from BrineliaClient through the SDK's service to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrineliaClientTest {

    /**
     * Shared by every test in the class: started once before the first test and closed after the
     * last.
     */
    private static StandInService brinelia;
    private Application app;
    private LocalServiceImpl service;
    /**
     * Set only by client(), so it stays null in tests that bind their own connections; stopHost
     * unbinds it only when set.
     */
    private BrineliaConnection connection;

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

    /** Binds the app as the given user. */
    private BrineliaClient client(String user) throws InterruptedException {
        // The same queue goes to both the connection and BrineliaExample.bind, which is handed it
        // alongside the connection.
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        connection = BrineliaExample.connection(heard);
        // The secret is derived from the user name, for example "vera" gets "vera's secret";
        // elsewhere() derives it the same way, so both sides authenticate as the same user.
        return BrineliaExample.bind(app, user, user + "'s secret", connection, heard);
    }

    /** The same user on another device of its own, through device.common's Api. */
    private static AuthorizedApi elsewhere(String user, String device) {
        // The device context is named user-device, for example "vera-tablet", which keeps each
        // simulated device separate from the app under test.
        return VaultJobTest.init(BrineliaExample.deviceContext(user + "-" + device), user, user + "'s secret");
    }

    @After
    public void stopHost() {
        if (connection != null) {
            BrineliaClient.unbind(connection);
        }
        // The looper must run past the delay before onDestroy; otherwise the unbind is still
        // pending when the service is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the delayed unbind
        service.onDestroy();
    }

    @Test
    public void bindOnceAConnectionAndUnbind() throws Exception {
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        BrineliaConnection connection = BrineliaExample.connection(heard);
        BrineliaClient client = BrineliaExample.bind(app, "ursula", "ursula's secret", connection, heard);
        try {
            // Binding the same connection a second time must throw, and the message names the
            // once-per-connection rule.
            BrineliaClient.bind(BrineliaExample.APP_SECRET, "ursula", "ursula's secret", app, connection);
            fail("the same connection bound twice");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("once per BrineliaConnection"));
        }
        BlockingQueue<Object> second = new LinkedBlockingQueue<>();
        BrineliaConnection secondConnection = BrineliaExample.connection(second);
        BrineliaClient.bind(BrineliaExample.APP_SECRET, "ursula", "ursula's secret", app, secondConnection);
        // The second connection is handed the very same client instance rather than a new one.
        assertSame(client, second.poll(10, TimeUnit.SECONDS));

        BrineliaClient.unbind(connection);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After the first unbind and the delay, no service connection has been unbound, because
        // the second connection still holds the binding.
        assertTrue("still bound by the second connection", shadowOf(app).getUnboundServiceConnections().isEmpty());
        BrineliaClient.unbind(secondConnection);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Only after the last connection unbinds is exactly one service connection released.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void aBindAfterAFailedAuthorizationAuthorizesAgain() throws Exception {
        // A successful bind and full unbind come first, so the failing bind below starts from an
        // unbound state.
        client("wanda");
        BrineliaClient.unbind(connection);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        BrineliaConnection wrong = BrineliaExample.connection(heard);
        try {
            BrineliaExample.bind(app, "wanda", "not wanda's secret", wrong, heard);
            fail("bound with a wrong secret");
        } catch (IllegalStateException expected) {
            // The exact message is checked, so the failure is the one the connection reports for a
            // refused authorization.
            assertEquals("bind failed: Connection Failure", expected.getMessage());
        }
        // The failed connection is unbound here; the assertion below checks that it leaves no
        // binding behind.
        BrineliaClient.unbind(wrong);
        client("wanda");
        // Only the new bind is counted, which shows the failed bind did not leave its own binding
        // behind.
        assertEquals("the failed bind's binding is released", 1, shadowOf(app).getBoundServiceConnections().size());
    }

    /** The threads that run an Android looper: the service's connections. */
    private static java.util.Set<Thread> loopingThreads() {
        // Collects every thread with a Looper.loop frame on its stack at this moment, so the
        // result is a snapshot that changes as threads start or end.
        return Thread.getAllStackTraces().entrySet().stream()
                .filter(thread -> Arrays.stream(thread.getValue()).anyMatch(frame ->
                        frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop")))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    @Test
    public void anotherAppsRefusedConnectionEndsAndLeavesThisOneAuthorized() throws Exception {
        VaultManager vault = client("ada").getVaultManager();
        // Taken before the other socket connects, so any looping thread started for that socket
        // shows up as one not in this set.
        java.util.Set<Thread> looping = loopingThreads();
        LocalSocket other = new LocalSocket(); // another app, which has not authorized
        other.connect(new LocalSocketAddress(LocalServiceImpl.SERVER_ADDRESS));
        // Sends bytes on a socket that never authorized, which the service must refuse.
        other.getOutputStream().write(")".getBytes(StandardCharsets.UTF_8));
        // A read of -1 means end of stream, so the service has closed its side.
        assertEquals("the service closes it", -1, other.getInputStream().read());
        // Polls at most 100 times with 100 ms sleeps, about ten seconds, until no looping thread
        // exists beyond the snapshot.
        for (int i = 0; i < 100 && !looping.containsAll(loopingThreads()); i++) {
            Thread.sleep(100);
        }
        assertTrue("its thread has ended", looping.containsAll(loopingThreads()));
        // Ada's own connection must still work after the other socket was refused.
        Outcome<VaultItemRef> put = new Outcome<>();
        vault.put(new VaultItem("after the other app"), put);
        put.get();
    }

    @Test
    public void vaultItems() throws Exception {
        VaultManager vault = client("vera").getVaultManager();

        VaultItemRef[] refs = new VaultItemRef[2];
        for (int i = 0; i < 2; i++) {
            VaultItem item = new VaultItem("item " + i);
            // The name metadata is what the findHeaders predicate below matches on.
            item.putMetadata("name", "item " + i);
            Outcome<VaultItemRef> put = new Outcome<>();
            vault.put(item, put);
            // Each item is read back right after its put and must return the same bytes.
            refs[i] = put.get();
            Outcome<VaultItem> got = new Outcome<>();
            vault.get(refs[i], got);
            assertEquals("item " + i, new String(got.get().getValueBytes(), StandardCharsets.UTF_8));
        }
        Outcome<java.util.Set<VaultItemHeader>> listed = new Outcome<>();
        vault.listHeaders(listed);
        assertEquals(2, listed.get().size());
        Outcome<java.util.Set<VaultItemHeader>> found = new Outcome<>();
        // The predicate matches only "item 1", so the single header found must carry the second
        // ref.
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
        // Vera's tablet writes straight through device.common, so the item reaches the app only
        // through the listener's subscription.
        AuthorizedApi otherDevice = elsewhere("vera", "tablet");
        Thread.sleep(1000); // the listener's subscription reaches the service
        // toBlocking().single() waits until the tablet's put has completed.
        otherDevice.getUserVaultManager().put(new com.brinelia.common.VaultItem(otherDevice.getUserVaultManager().createNewVaultItemRef(),
                new VaultItemMetadata("text", UtcDateTime.now(), Set.create(new Indexable("name", new SString("from the tablet")))),
                new ByteSequence("from the tablet".getBytes(StandardCharsets.UTF_8)))).toBlocking().single();
        // poll returns null after 30 seconds, and the call on null then fails the test.
        assertEquals("from the tablet", created.poll(30, TimeUnit.SECONDS).getMetadataAsMap().get("name"));
        vault.removeListener(listener);
        otherDevice.close();

        Outcome<Boolean> deleted = new Outcome<>();
        // The deleted item must afterwards be missing, and get reports that as an
        // IllegalStateException.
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
    }
    @Test
    public void rendezvous() throws Exception {
        RendezvousManager rendezvous = client("rita").getRendezvousManager();
        BlockingQueue<Rendezvous> created = new LinkedBlockingQueue<>();
        RendezvousCreatedListener listener = new RendezvousCreatedListener() {
            @Override
            public void onReceived(Rendezvous item) {
                created.add(item);
            }

            @Override
            public void onFailure(String reason) {
            }
        };
        rendezvous.addListener(listener);
        AuthorizedApi tablet = elsewhere("rita", "tablet");
        Thread.sleep(1000); // the listener's subscription reaches the service
        String tabletTag = "tablet-" + UUID.randomUUID();
        // A duration set of 600 and unlimited responses; the tablet creates it, so the app hears
        // it only through its listener.
        tablet.getRendezvousManager().create(tabletTag, "Unused Field", "UNAUTHENTICATED", Set.create(600),
                RendezvousUnlimitedResponses.instance).toBlocking().single();
        assertEquals(tabletTag, created.poll(30, TimeUnit.SECONDS).getTag());
        rendezvous.removeListener(listener);
        rendezvous.removeListener(listener); // no longer added: does nothing
        tablet.close();

        Outcome<Rendezvous> made = new Outcome<>();
        // Sets a 600 duration and a single-response limit; activate then changes the duration to
        // 1200, and the limit must survive that.
        rendezvous.create(rendezvous.creationParamsBuilder().setDuration(600)
                .setResponseCountLimit(Rendezvous.ResponseCountLimit.SINGLE_RESPONSE).build(), made);
        String tag = made.get().getTag();
        Outcome<Rendezvous> activated = new Outcome<>();
        rendezvous.activate(made.get().getRendezvousRef(), 1200, activated);
        assertEquals(Rendezvous.ResponseCountLimit.SINGLE_RESPONSE, activated.get().getRendezvousInfo().getResponseCountLimit());
        // The ref from the activation result is used for the remaining calls.
        RendezvousRef ref = activated.get().getRendezvousRef();
        Outcome<java.util.Set<Rendezvous>> listed = new Outcome<>();
        rendezvous.list(listed);
        assertTrue(listed.get().stream().anyMatch(r -> r.getTag().equals(tag)));
        Outcome<Rendezvous> got = new Outcome<>();
        rendezvous.get(ref, got);
        assertEquals(tag, got.get().getTag());
        Outcome<Boolean> deactivated = new Outcome<>();
        rendezvous.deactivate(ref, deactivated);
        assertTrue(deactivated.get());
        Outcome<Boolean> deleted = new Outcome<>();
        rendezvous.delete(ref, deleted);
        assertTrue(deleted.get());
    }

    @Test
    public void conversations() throws Exception {
        BrineliaClient client = client("olga");
        ConversationManager conversations = client.getConversationManager();
        Outcome<Rendezvous> made = new Outcome<>();
        // A rendezvous with default parameters; only its ref and tag are used.
        client.getRendezvousManager().create(client.getRendezvousManager().creationParamsBuilder().build(), made);
        Rendezvous rendezvous = made.get();

        BlockingQueue<Conversation> created = new LinkedBlockingQueue<>();
        ConversationCreatedListener listener = new ConversationCreatedListener() {
            @Override
            public void onReceived(Conversation item) {
                created.add(item);
            }

            @Override
            public void onFailure(String reason) {
            }
        };
        // The listener is keyed by the rendezvous ref, so it hears only conversations that start
        // on this rendezvous.
        conversations.addListener(rendezvous.getRendezvousRef(), listener);
        Thread.sleep(1000);
        AuthorizedApi rick = elsewhere("rick", "phone");
        // Rick, a different user, responds by tag; the returned ref names his side of the
        // conversation and is used later to leave it.
        com.brinelia.common.VaultItemRef ricks = rick.getRendezvousManager().respond(rendezvous.getTag()).toBlocking().single();
        Conversation conversation = created.poll(30, TimeUnit.SECONDS);
        conversations.removeListener(listener);
        assertEquals(rendezvous.getTag(), conversation.getRendezvousTag());
        // Olga created the rendezvous, so she owns the conversation.
        assertTrue(conversation.isRendezvousOwner());

        Outcome<java.util.Set<Conversation>> byRef = new Outcome<>();
        // The same conversation must be reachable by ref, by tag, in listAll and by direct get.
        conversations.list(rendezvous.getRendezvousRef(), byRef);
        assertEquals(conversation.getConversationRef(), byRef.get().iterator().next().getConversationRef());
        Outcome<java.util.Set<Conversation>> byTag = new Outcome<>();
        conversations.list(rendezvous.getTag(), byTag);
        assertEquals(1, byTag.get().size());
        Outcome<java.util.Set<Conversation>> all = new Outcome<>();
        conversations.listAll(all);
        assertTrue(all.get().stream().anyMatch(c -> c.getConversationRef().equals(conversation.getConversationRef())));
        Outcome<Conversation> got = new Outcome<>();
        conversations.get(conversation.getConversationRef(), got);
        assertEquals(rendezvous.getTag(), got.get().getRendezvousTag());

        BlockingQueue<ConversationMessage> left = new LinkedBlockingQueue<>();
        ConversationMessageListener messages = new ConversationMessageListener() {
            @Override
            public void onReceived(ConversationMessage message) {
            }

            @Override
            public void onCounterpartLeft(ConversationMessage message) {
                left.add(message);
            }

            @Override
            public void onFailure(String reason) {
            }
        };
        // The message listener is added only to hear onCounterpartLeft when Rick leaves below.
        client.getConversationMessageManager().addListener(conversation.getConversationRef(), messages);
        Thread.sleep(1000);
        assertTrue(rick.getConversationManager().leave(ricks).toBlocking().single());
        assertTrue(left.poll(30, TimeUnit.SECONDS) != null);
        client.getConversationMessageManager().removeListener(messages);

        // The roles now reverse: Rick creates the rendezvous and Olga responds, so her
        // conversation is not one she owns.
        String ricksTag = "rick-" + UUID.randomUUID();
        rick.getRendezvousManager().create(ricksTag, "Unused Field", "UNAUTHENTICATED", Set.create(600),
                RendezvousUnlimitedResponses.instance).toBlocking().single();
        Outcome<ConversationRef> responded = new Outcome<>();
        client.getRendezvousManager().respond(ricksTag, responded);
        Outcome<Conversation> mine = new Outcome<>();
        conversations.get(responded.get(), mine);
        assertEquals(ricksTag, mine.get().getRendezvousTag());
        assertFalse(mine.get().isRendezvousOwner());
        Outcome<Boolean> leaving = new Outcome<>();
        conversations.leave(responded.get(), leaving);
        assertTrue(leaving.get());

        Outcome<Boolean> deleted = new Outcome<>();
        // After the delete, listing by the rendezvous tag must come back empty.
        conversations.delete(conversation.getConversationRef(), deleted);
        assertTrue(deleted.get());
        Outcome<java.util.Set<Conversation>> none = new Outcome<>();
        conversations.list(rendezvous.getTag(), none);
        assertTrue(none.get().isEmpty());
        rick.close();
    }

    /**
     * Decodes a message body as UTF-8.
     */
    private static String text(ConversationMessage message) {
        return new String(message.getValueBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void messages() throws Exception {
        BrineliaClient client = client("mona");
        AuthorizedApi nick = elsewhere("nick", "phone");
        Outcome<Rendezvous> made = new Outcome<>();
        client.getRendezvousManager().create(client.getRendezvousManager().creationParamsBuilder().build(), made);
        // Nick's response creates the conversation, which is then the only one listed for this
        // rendezvous.
        com.brinelia.common.VaultItemRef nicks = nick.getRendezvousManager().respond(made.get().getTag()).toBlocking().single();
        Outcome<java.util.Set<Conversation>> listed = new Outcome<>();
        client.getConversationManager().list(made.get().getRendezvousRef(), listed);
        ConversationRef conversation = listed.get().iterator().next().getConversationRef();
        ConversationMessageManager messages = client.getConversationMessageManager();

        BlockingQueue<ConversationMessage> received = new LinkedBlockingQueue<>();
        ConversationMessageListener listener = new ConversationMessageListener() {
            @Override
            public void onReceived(ConversationMessage message) {
                received.add(message);
            }

            @Override
            public void onCounterpartLeft(ConversationMessage message) {
            }

            @Override
            public void onFailure(String reason) {
            }
        };
        messages.addListener(conversation, listener);
        Thread.sleep(1000);
        // Nick sends through his own API; the app hears it only through its listener.
        nick.getConversationMessageManager().send(nicks, BrineliaExample.message("hi mona")).toBlocking().single();
        assertEquals("hi mona", text(received.poll(30, TimeUnit.SECONDS)));

        Outcome<ConversationMessageRef> sent = new Outcome<>();
        messages.send(conversation, new ConversationMessage("hi nick"), sent);
        assertEquals("hi nick", text(received.poll(30, TimeUnit.SECONDS))); // the listener hears what this app sends too
        messages.removeListener(listener);
        Outcome<ConversationMessage> got = new Outcome<>();
        messages.get(sent.get(), got);
        assertEquals("hi nick", text(got.get()));
        assertTrue(got.get().isMine());
        Outcome<List<ConversationMessageHeader>> headers = new Outcome<>();
        messages.listHeaders(conversation, headers);
        // Two headers, one from each side.
        assertEquals(2, headers.get().size());
        Outcome<List<ConversationMessage>> both = new Outcome<>();
        messages.listMessages(conversation, both);
        // Compared as sets, so the order of the listed messages does not matter.
        assertEquals(java.util.Set.of("hi mona", "hi nick"), both.get().stream().map(BrineliaClientTest::text).collect(Collectors.toSet()));

        Outcome<Boolean> deleted = new Outcome<>();
        messages.delete(sent.get(), deleted);
        assertTrue(deleted.get());
        Outcome<List<ConversationMessage>> rest = new Outcome<>();
        messages.listMessages(conversation, rest);
        // After deleting the app's own message, only Nick's message remains.
        assertEquals(List.of("hi mona"), rest.get().stream().map(BrineliaClientTest::text).collect(Collectors.toList()));
        nick.close();
    }

    @Test
    public void emptyAnswersCallBackAndTheClientGoesOn() throws Exception {
        BrineliaClient client = client("edna");
        RendezvousManager rendezvous = client.getRendezvousManager();
        Outcome<Rendezvous> made = new Outcome<>();
        rendezvous.create(rendezvous.creationParamsBuilder().build(), made);
        RendezvousRef ref = made.get().getRendezvousRef();
        Outcome<Boolean> deleted = new Outcome<>();
        rendezvous.delete(ref, deleted);
        assertTrue(deleted.get());
        Outcome<Rendezvous> gone = new Outcome<>();
        rendezvous.get(ref, gone);
        try {
            gone.get();
            fail("a deleted rendezvous was found");
        } catch (IllegalStateException expected) {
            // A get on a deleted rendezvous fails with this message instead of returning an empty
            // result.
            assertTrue(expected.getMessage(), expected.getMessage().startsWith("No rendezvous found for ref"));
        }

        VaultManager vault = client.getVaultManager();
        Outcome<VaultItemRef> put = new Outcome<>();
        vault.put(new VaultItem("once"), put);
        Outcome<Boolean> first = new Outcome<>();
        vault.delete(put.get(), first);
        assertTrue(first.get());
        Outcome<Boolean> second = new Outcome<>();
        // Deleting an item that is already gone reports false rather than failing.
        vault.delete(put.get(), second);
        assertFalse(second.get());
        Outcome<java.util.Set<VaultItemHeader>> listed = new Outcome<>();
        vault.listHeaders(listed);
        // An empty vault lists an empty set, not a failure.
        assertTrue(listed.get().isEmpty());
    }

    @Test
    public void offlineCallsFailWithTheReason() throws Exception {
        BrineliaClient client = client("otto");
        // Clearing the shadow's active network info puts the app offline for the calls that
        // follow.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Outcome<VaultItemRef> put = new Outcome<>();
        client.getVaultManager().put(new VaultItem("offline"), put);
        try {
            put.get();
            fail("put while offline");
        } catch (IllegalStateException expected) {
            assertEquals("Network is not available", expected.getMessage());
        }
    }
}
