package com.brinelia.device.common.api;


import com.brinelia.common.RendezvousUnlimitedResponses;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.conversation.ConversationDesc;
import com.brinelia.device.common.conversation.ConversationManager;
import com.brinelia.device.common.conversationmessage.ConversationMessageDesc;
import com.brinelia.device.common.conversationmessage.ConversationMessageManager;
import com.brinelia.device.common.rendezvous.RendezvousDesc;
import com.brinelia.device.common.rendezvous.RendezvousManager;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.ErrorInfoWrapperException;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.example.BrineliaExample;
import com.brinelia.stubs.StandInService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Observable;
import rx.Subscription;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rendezvous, conversation and message jobs between two users, through AuthorizedApi's managers. */
@RunWith(RobolectricTestRunner.class)
public class RendezvousConversationJobsTest {

    /**
     * Started before the first test and closed after the last; users' data stays for the whole
     * class.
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

    /** The user's API on a device of its own (its own stores). */
    static AuthorizedApi user(String name, String device) {
        // The context name joins user and device, for example "alice-phone", so one user on two
        // devices has two separate contexts.
        return VaultJobTest.init(BrineliaExample.deviceContext(name + "-" + device), name, name + "'s secret");
    }

    /**
     * alice's tablet subscribes to rendezvous events and hears the one created on her phone; then
     * activate, list, get, deactivate and delete run, and the list ends empty.
     */
    @Test
    public void rendezvousLifecycle() throws Exception {
        AuthorizedApi alice = user("alice", "phone");
        AuthorizedApi aliceElsewhere = user("alice", "tablet");
        RendezvousManager rendezvous = alice.getRendezvousManager();
        String tag = "tag-" + UUID.randomUUID();

        BlockingQueue<RendezvousDesc> heard = new LinkedBlockingQueue<>();
        // Subscribes before create so the creation event is not missed.
        Subscription stream = aliceElsewhere.getRendezvousManager().rendezvouses().subscribe(heard::add);
        rendezvous.create(tag, "Unused Field", "UNAUTHENTICATED", Set.create(600), RendezvousUnlimitedResponses.instance).toBlocking().single();
        RendezvousDesc created = heard.poll(30, TimeUnit.SECONDS);
        assertEquals(tag, created.getDescriptor().getTag());
        stream.unsubscribe();

        RendezvousDesc activated = rendezvous.activate(created.getRef(), Set.create(1200)).toBlocking().single();
        assertEquals(tag, activated.getDescriptor().getTag());
        List<RendezvousDesc> listed = rendezvous.list().toList().toBlocking().single();
        // One, because alice is used by no other test here.
        assertEquals(1, listed.size());
        assertEquals(tag, rendezvous.get(listed.get(0).getRef()).toBlocking().single().getDescriptor().getTag());
        assertTrue(rendezvous.deactivate(listed.get(0).getRef()).toBlocking().single());
        assertTrue(rendezvous.delete(listed.get(0).getRef()).toBlocking().single());
        // isEmpty emits true once nothing is left to list.
        assertTrue(rendezvous.list().isEmpty().toBlocking().single());
        alice.close();
        aliceElsewhere.close();
    }
    @Test
    public void respondAndConversations() throws Exception {
        AuthorizedApi alice = user("carol", "laptop"); // users of their own: the stand-in keeps each user's vault for the class
        AuthorizedApi bob = user("bob", "phone");
        ConversationManager conversations = alice.getConversationManager();
        String tag = "tag-" + UUID.randomUUID();
        RendezvousDesc rendezvous = alice.getRendezvousManager().create(tag, "Unused Field", "UNAUTHENTICATED", Set.create(600),
                RendezvousUnlimitedResponses.instance).toBlocking().single();

        // Subscribes to responses for this rendezvous ref before bob responds, so his response
        // arrives as an event.
        BlockingQueue<ConversationDesc> responses = new LinkedBlockingQueue<>();
        Subscription stream = conversations.responses(rendezvous.getRef()).subscribe(responses::add);
        VaultItemRef bobsConversation = bob.getRendezvousManager().respond(tag).toBlocking().single();
        ConversationDesc heard = responses.poll(30, TimeUnit.SECONDS);
        stream.unsubscribe();
        assertEquals(tag, heard.getDescriptor().getRendezvousTag());
        // bob's side of the conversation names the same rendezvous tag.
        assertEquals(tag, bob.getConversationManager().get(bobsConversation).toBlocking().single().getDescriptor().getRendezvousTag());

        RendezvousDesc activated = alice.getRendezvousManager().activate(rendezvous.getRef(), Set.create(900)).toBlocking().single();
        List<ConversationDesc> byRef = conversations.list(activated.getRef()).toList().toBlocking().single();
        List<ConversationDesc> byTag = conversations.list(tag).toList().toBlocking().single();
        List<ConversationDesc> all = conversations.listAll().toList().toBlocking().single();
        assertEquals(1, byRef.size());
        // The listing by ref and the listing by tag return the same conversation.
        assertEquals(byRef.get(0).getRef(), byTag.get(0).getRef());
        assertEquals(1, byTag.size());
        assertTrue(all.stream().anyMatch(c -> c.getRef().equals(byRef.get(0).getRef())));
        assertEquals(tag, conversations.get(byRef.get(0).getRef()).toBlocking().single().getDescriptor().getRendezvousTag());

        assertTrue(conversations.delete(byRef.get(0).getRef()).toBlocking().single());
        // Empty by tag after deleting the single conversation.
        assertTrue(conversations.list(tag).isEmpty().toBlocking().single());
        try {
            bob.getRendezvousManager().respond("no such tag " + UUID.randomUUID()).toBlocking().single();
            fail("a response to an unknown tag went through");
        } catch (ErrorInfoWrapperException e) {
            // The respond failure carries its reason as the debug message of the first ErrorInfo.
            assertEquals("Rendezvous respond failure: Unknown tag", e.getErrors().get(0).getDebugMessage());
        }
        alice.close();
        bob.close();
    }
    /** Alice's and Bob's sides of one conversation: Bob responded to Alice's rendezvous. */
    static VaultItemRef[] converse(AuthorizedApi alice, AuthorizedApi bob) {
        String tag = "tag-" + UUID.randomUUID();
        RendezvousDesc rendezvous = alice.getRendezvousManager().create(tag, "Unused Field", "UNAUTHENTICATED", Set.create(600),
                RendezvousUnlimitedResponses.instance).toBlocking().single();
        VaultItemRef bobs = bob.getRendezvousManager().respond(tag).toBlocking().single();
        VaultItemRef alices = alice.getConversationManager().list(rendezvous.getRef()).toBlocking().single().getRef();
        return new VaultItemRef[]{alices, bobs};
    }

    /**
     * Decodes each body as UTF-8, adds " (mine)" when the message was sent by this side, and sorts
     * the results so arrival order does not matter; bob's reply, for example, becomes "fine
     * (mine)".
     */
    static List<String> texts(Observable<ConversationMessageDesc> messages) {
        return messages.map(m -> new String(m.getConversationMessage().getBody().getRawByteArray(), StandardCharsets.UTF_8)
                + (m.getConversationMessage().getMetadata().isSentByMe() ? " (mine)" : "")).toSortedList().toBlocking().single();
    }

    /**
     * alice sends two messages and bob one; each side's inbound and outbound lists are checked,
     * and deleting bob's reply empties his outbound list.
     */
    @Test
    public void messages() throws Exception {
        AuthorizedApi alice = user("erin", "phone");
        AuthorizedApi bob = user("frank", "phone");
        VaultItemRef[] conversation = converse(alice, bob);
        ConversationMessageManager aliceMessages = alice.getConversationMessageManager();
        ConversationMessageManager bobMessages = bob.getConversationMessageManager();

        BlockingQueue<ConversationMessageDesc> bobHears = new LinkedBlockingQueue<>();
        // Subscribes before alice sends, so "hello" arrives as an event.
        Subscription stream = bobMessages.inboundMessages(conversation[1]).subscribe(bobHears::add);
        aliceMessages.send(conversation[0], BrineliaExample.message("hello")).toBlocking().single();
        assertEquals("hello", new String(bobHears.poll(30, TimeUnit.SECONDS).getConversationMessage().getBody().getRawByteArray(), StandardCharsets.UTF_8));
        // After unsubscribing, the later messages are checked only through the listings.
        stream.unsubscribe();
        aliceMessages.send(conversation[0], BrineliaExample.message("how are you")).toBlocking().single();
        VaultItemRef reply = bobMessages.send(conversation[1], BrineliaExample.message("fine")).toBlocking().single();

        assertEquals(List.of("hello", "how are you"), texts(bobMessages.listInboundMessages(conversation[1])));
        assertEquals(List.of("fine (mine)"), texts(bobMessages.listOutboundMessages(conversation[1])));
        assertEquals(List.of("fine"), texts(aliceMessages.listInboundMessages(conversation[0])));
        // The order comes from sorting: "hello" comes before "how" because 'e' < 'o'.
        assertEquals(List.of("hello (mine)", "how are you (mine)"), texts(aliceMessages.listOutboundMessages(conversation[0])));

        assertEquals(List.of("fine (mine)"), texts(bobMessages.get(reply)));
        assertTrue(bobMessages.delete(reply).toBlocking().single());
        assertEquals(List.of(), texts(bobMessages.listOutboundMessages(conversation[1])));
        alice.close();
        bob.close();
    }
    /**
     * bob leaves, and alice's inbound stream receives a message whose first metadata key is
     * COUNTERPART_LEFT.
     */
    @Test
    public void leaveTellsTheCounterpart() throws Exception {
        AuthorizedApi alice = user("gina", "phone");
        AuthorizedApi bob = user("hank", "phone");
        VaultItemRef[] conversation = converse(alice, bob);

        BlockingQueue<ConversationMessageDesc> aliceHears = new LinkedBlockingQueue<>();
        Subscription stream = alice.getConversationMessageManager().inboundMessages(conversation[0]).subscribe(aliceHears::add);
        assertTrue(bob.getConversationManager().leave(conversation[1]).toBlocking().single());
        ConversationMessageDesc left = aliceHears.poll(30, TimeUnit.SECONDS);
        stream.unsubscribe();
        // Reads the key of the first metadata entry of the message that was received.
        assertEquals(ConversationManager.COUNTERPART_LEFT, left.getConversationMessage().getMetadata().getValues().iterator().next().getKey());
        alice.close();
        bob.close();
    }
}
