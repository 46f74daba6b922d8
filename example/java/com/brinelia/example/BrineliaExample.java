/*
 * Drives the SDK end to end inside one Robolectric test. startHost registers the SDK's
 * LocalServiceImpl binder with the shadow application, bind connects a BrineliaClient to it, and
 * run uses that client against a StandInService to put, get and list vault items, create a
 * rendezvous and hold a conversation. A second user is built with core on a separate deviceContext
 * and uses the blocking core API. Client callbacks land in Outcome queues that run reads with
 * blocking get calls, so each step finishes before the next starts. startHost must run before
 * bind, and bind must wait on the same queue its connection writes to.
 */
package com.brinelia.example;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Binder;
import android.os.Looper;

import com.brinelia.common.ConversationMessageMetadata;
import com.brinelia.device.android.BrineliaClient;
import com.brinelia.device.android.BrineliaConnection;
import com.brinelia.device.android.conversation.Conversation;
import com.brinelia.device.android.conversation.callback.ConversationCallback;
import com.brinelia.device.android.conversationmessage.ConversationMessage;
import com.brinelia.device.android.conversationmessage.ConversationMessageRef;
import com.brinelia.device.android.conversationmessage.callback.ConversationMessageCallback;
import com.brinelia.device.android.rendezvous.Rendezvous;
import com.brinelia.device.android.rendezvous.callback.RendezvousCallback;
import com.brinelia.device.android.service.LocalServiceImpl;
import com.brinelia.device.android.service.data.LruVaultCache;
import com.brinelia.device.android.service.data.PersistenceOpenHelper;
import com.brinelia.device.android.service.data.SQLiteBlobStore;
import com.brinelia.device.android.service.data.SQLiteKeyValueStore;
import com.brinelia.device.android.vault.VaultItem;
import com.brinelia.device.android.vault.VaultItemHeader;
import com.brinelia.device.android.vault.VaultItemRef;
import com.brinelia.device.android.vault.callback.VaultCallback;
import com.brinelia.device.common.api.Api;
import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.device.common.user.UserInitialization;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.UtcDateTime;
import com.brinelia.stubs.StandInService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays Android, this class plays Android's part and an app's, against the
 * stand-in Brinelia service (stubs/). Run it with: mvn -B test -Dtest=BrineliaExample
 */
@RunWith(RobolectricTestRunner.class)
public class BrineliaExample {

    /**
     * Application id that run passes to startHost as the calling package's name, and that core
     * uses for the second user.
     */
    public static final String APP_ID = "com.brinelia.example";
    /**
     * Application secret given to BrineliaClient.bind for this app and to core for the friend, so
     * both sides initialize as the same application.
     */
    public static final String APP_SECRET = "00112233445566778899aabbccddeeff";

    /** What a callback of the SDK hands back: its result, or the reason it failed. */
    public static final class Outcome<T> implements VaultCallback<T>, RendezvousCallback<T>, ConversationCallback<T>,
            ConversationMessageCallback<T> {
        /**
         * Receives results and wrapped failures in callback order; get takes only the first entry,
         * so one Outcome serves one call.
         */
        private final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<>();

        @Override
        public void onSuccess(T result) {
            outcomes.add(result);
        }

        @Override
        public void onFailure(String reason) {
            // Wrapping the reason in an IllegalStateException lets get tell a failure apart from a
            // result and rethrow it.
            outcomes.add(new IllegalStateException(reason));
        }

        /**
         * The first outcome taken from the queue, kept so later get calls return or throw the same
         * thing; run calls rendezvous.get() several times and relies on this.
         */
        private Object outcome;

        @SuppressWarnings("unchecked")
        public synchronized T get() throws InterruptedException {
            // Waits up to 60 seconds only while nothing has been taken yet; after a timeout
            // outcome stays null, so a later get polls again.
            if (outcome == null) outcome = outcomes.poll(60, TimeUnit.SECONDS);
            if (outcome == null) throw new IllegalStateException("no answer");
            if (outcome instanceof IllegalStateException) throw (IllegalStateException) outcome;
            return (T) outcome;
        }
    }

    /** Android's part: creates the SDK's service, registers its binder for bindService, names the calling app. */
    public static LocalServiceImpl startHost(Application app, String appId) {
        // Robolectric's buildService(...).create() runs the service's onCreate, so the service is
        // set up before onBind(null) hands out its binder.
        LocalServiceImpl service = Robolectric.buildService(LocalServiceImpl.class).create().get();
        // From now on, bindService for this component name gets this binder directly, so the
        // client binds in-process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalServiceImpl.class), service.onBind(null));
        // Maps the uid that Binder.getCallingUid() reports in this process to appId, so a
        // package-name lookup by calling uid yields the app id.
        shadowOf(app.getPackageManager()).setNameForUid(Binder.getCallingUid(), appId);
        return service;
    }

    /** The app's part: binds the SDK and waits for its client. */
    public static BrineliaClient bind(Application app, String userId, String userSecret, BrineliaConnection connection,
                                      BlockingQueue<Object> connected) throws InterruptedException {
        // The result arrives only through connection, which must write into the connected queue
        // that is polled below.
        BrineliaClient.bind(APP_SECRET, userId, userSecret, app, connection);
        shadowOf(Looper.getMainLooper()).idle(); // delivers onServiceConnected
        Object outcome = connected.poll(60, TimeUnit.SECONDS);
        // Anything other than a client means failure: a reason string, "disconnected", or null
        // when the 60-second wait ran out.
        if (!(outcome instanceof BrineliaClient)) throw new IllegalStateException("bind failed: " + outcome);
        return (BrineliaClient) outcome;
    }

    /** A connection that hands what it hears to a queue. */
    public static BrineliaConnection connection(BlockingQueue<Object> heard) {
        // Each event becomes one queue entry: the client itself on success, the fixed string
        // "disconnected", or the failure reason as given.
        return new BrineliaConnection() {
            @Override
            public void onSuccess(BrineliaClient client) {
                heard.add(client);
            }

            @Override
            public void onDisconnected() {
                heard.add("disconnected");
            }

            @Override
            public void onFailure(String reason) {
                heard.add(reason);
            }
        };
    }

    /** A context whose database and cache folders are those of a device of its own. */
    public static Context deviceContext(String device) {
        Context app = RuntimeEnvironment.getApplication();
        // Each device name gets its own folder under the app's files directory; for "friend-phone"
        // the database name "db" resolves to files/friend-phone/db and the cache to
        // files/friend-phone/cache.
        File dir = new File(app.getFilesDir(), device);
        File cache = new File(dir, "cache");
        // Creating the cache folder creates the device folder too; a second call with the same
        // name finds both already there and reuses their contents.
        cache.mkdirs();
        return new ContextWrapper(app) {
            @Override
            public File getDatabasePath(String name) {
                return new File(dir, name);
            }

            @Override
            public File getCacheDir() {
                return cache;
            }

            @Override
            public File getExternalCacheDir() {
                return cache;
            }
        };
    }

    /** The SDK's core for a user on the stores of the given context, as the service's AppAuthorizationImpl sets it up. */
    public static AuthorizedApi core(Context context, String appId, String appSecret, String userId, String userSecret) {
        // One open helper backs both the key-value store and the blob store, so both live in
        // databases resolved through the given context.
        PersistenceOpenHelper helper = new PersistenceOpenHelper(context);
        // toBlocking().single() blocks until initialization emits its one AuthorizedApi, and
        // throws if it emits none, emits more than one, or fails.
        return Api.initForApplication(appId, appSecret, new SQLiteKeyValueStore(helper), new SQLiteBlobStore(helper),
                new LruVaultCache(context), new UserInitialization(appId, userId, userSecret)).toBlocking().single();
    }

    /** A text message, as the core sends it. */
    public static com.brinelia.common.ConversationMessage message(String text) {
        // A fresh random QUID on each call keeps two messages with equal text distinct; the body
        // is the text's UTF-8 bytes.
        ConversationMessageMetadata metadata = new ConversationMessageMetadata(QUID.randomQUID(), com.brinelia.linguafranca.wire.types.Set.empty(),
                ByteSequence.EMPTY, false, UtcDateTime.now(), "text", com.brinelia.linguafranca.wire.types.Set.empty());
        return new com.brinelia.common.ConversationMessage(metadata, new ByteSequence(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void run() throws Exception {
        try (StandInService brinelia = StandInService.start()) {
            Application app = RuntimeEnvironment.getApplication();
            // Must come before bind, because the binder has to be registered before
            // BrineliaClient.bind asks for it.
            startHost(app, APP_ID);
            BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
            // The same queue goes to the connection and to bind, because bind waits on what the
            // connection writes.
            BrineliaClient client = bind(app, "example-user", "example secret", connection(heard), heard);

            for (String text : new String[]{"first item", "second item"}) {
                VaultItem item = new VaultItem(text);
                item.putMetadata("name", text);
                Outcome<VaultItemRef> put = new Outcome<>();
                // Each call gets its own Outcome; put.get() on the next line blocks until the
                // put's ref arrives, so the get never runs on an unfinished put.
                client.getVaultManager().put(item, put);
                Outcome<VaultItem> got = new Outcome<>();
                client.getVaultManager().get(put.get(), got);
                System.out.println("vault: put and got back \"" + new String(got.get().getValueBytes(), StandardCharsets.UTF_8) + "\"");
            }
            Outcome<Set<VaultItemHeader>> headers = new Outcome<>();
            // Runs only after both put-and-get rounds have finished.
            client.getVaultManager().listHeaders(headers);
            for (VaultItemHeader header : headers.get()) {
                System.out.println("vault: header " + header.getMetadataAsMap());
            }

            Outcome<Rendezvous> rendezvous = new Outcome<>();
            // The rendezvous must exist before the friend can respond to its tag; get blocks until
            // it does.
            client.getRendezvousManager().create(client.getRendezvousManager().creationParamsBuilder().setDuration(600).build(), rendezvous);
            System.out.println("rendezvous: created with tag " + rendezvous.get().getTag());

            // a friend, another user on a phone of their own, responds and writes back
            AuthorizedApi friend = core(deviceContext("friend-phone"), APP_ID, APP_SECRET, "example-friend", "friend's secret");
            // The friend responds through the blocking core API using only the tag; the ref it
            // gets back is what the friend later passes to send to write back.
            com.brinelia.common.VaultItemRef friendsSide = friend.getRendezvousManager().respond(rendezvous.get().getTag()).toBlocking().single();
            Outcome<Set<Conversation>> conversations = new Outcome<>();
            // Lists the conversations for this rendezvous on the client's side, which is where the
            // friend's response appears.
            client.getConversationManager().list(rendezvous.get().getRendezvousRef(), conversations);
            // Takes the first conversation and expects the friend's response to be the only one;
            // iterator().next() throws NoSuchElementException if the set is empty.
            Conversation conversation = conversations.get().iterator().next();
            System.out.println("conversation: a response to the rendezvous tagged " + conversation.getRendezvousTag());

            Outcome<ConversationMessageRef> sent = new Outcome<>();
            client.getConversationMessageManager().send(conversation.getConversationRef(), new ConversationMessage("hello, friend"), sent);
            // Waiting for this send fixes the order, so the client's message goes out before the
            // friend's reply.
            sent.get();
            // Blocks until the friend's core has sent the reply on the ref that respond returned.
            friend.getConversationMessageManager().send(friendsSide, message("hello back")).toBlocking().single();
            Outcome<List<ConversationMessage>> messages = new Outcome<>();
            client.getConversationMessageManager().listMessages(conversation.getConversationRef(), messages);
            for (ConversationMessage message : messages.get()) {
                // isMine separates the client's own message from the friend's reply when printing.
                System.out.println("message: " + (message.isMine() ? "sent " : "received ") + "\""
                        + new String(message.getValueBytes(), StandardCharsets.UTF_8) + "\"");
            }
            friend.close();
        }
    }
}
