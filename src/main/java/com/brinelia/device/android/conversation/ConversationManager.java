/*
 * Wraps a conversation client built on a transport and exposes asynchronous operations that each
 * run on the inherited executor and answer through a callback's onSuccess or onFailure. The three
 * list variants and get skip any online check. addListener, leave and delete first call isOnline
 * with the callback and return at once when it is false. Listener subscriptions live in a
 * concurrent map from each ConversationCreatedListener to its MultiResultState, shared by
 * addListener, its failure path and removeListener. Wire-format results become Conversation values
 * through ConversationConverter.
 */
package com.brinelia.device.android.conversation;

import com.brinelia.device.android.AbstractManager;
import com.brinelia.device.android.OnlineChecker;
import com.brinelia.device.android.conversation.callback.ConversationCallback;
import com.brinelia.device.android.conversation.callback.ConversationCreatedListener;
import com.brinelia.device.android.rendezvous.RendezvousRef;
import com.brinelia.device.common.ConversationLocalService;
import com.brinelia.device.common.LocalConversation;
import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.MultiResultState;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Transport;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;

public class ConversationManager extends AbstractManager {

    private final ConversationLocalService.Interface mClient;
    /**
     * Maps each registered listener to the subscription state the client returned; it is read and
     * written from executor tasks and from the client's result callback.
     */
    private final ConcurrentMap<ConversationCreatedListener, MultiResultState> mListeners;

    public ConversationManager(final Transport transport, final ExecutorService executor, final OnlineChecker onlineChecker,
                               ClientLogger logger) {
        super(executor, onlineChecker);
        this.mClient = ConversationLocalService.createClient(transport, logger);
        mListeners = new ConcurrentHashMap<>();
    }

    public void list(final RendezvousRef rendezvousRef, final ConversationCallback<Set<Conversation>> listener) {
        execute(() -> {
            // The rendezvous ref is wrapped in a ByteSequence for the wire call, and any failure
            // is reported as the string form of the error collection.
            Result<com.brinelia.linguafranca.wire.types.Set<LocalConversation>> result = mClient.list(new ByteSequence(rendezvousRef.getRef()));
            if (result.isSuccess())
                listener.onSuccess(ConversationConverter.fromLocals(result.getResult()));
            else
                listener.onFailure(result.getErrors().toString());
        });
    }

    /**
     * Same flow as the ref-based list, but the client selects conversations by rendezvous tag.
     */
    public void list(final String rendezvousTag, final ConversationCallback<Set<Conversation>> listener) {
        execute(() -> {
            Result<com.brinelia.linguafranca.wire.types.Set<LocalConversation>> result = mClient.listByTag(rendezvousTag);
            if (result.isSuccess()) {
                listener.onSuccess(ConversationConverter.fromLocals(result.getResult()));
            } else {
                listener.onFailure(result.getErrors().toString());
            }
        });
    }

    public void listAll(final ConversationCallback<Set<Conversation>> listener) {
        execute(() -> {
            Result<com.brinelia.linguafranca.wire.types.Set<LocalConversation>> result = mClient.listAll();
            if (result.isSuccess())
                listener.onSuccess(ConversationConverter.fromLocals(result.getResult()));
            else
                listener.onFailure(result.getErrors().toString());
        });
    }

    public void get(final ConversationRef conversationRef, final ConversationCallback<Conversation> conversationGetCallback) {
        execute(() -> {
            Result<com.brinelia.linguafranca.wire.types.Set<LocalConversation>> result = mClient.get(new ByteSequence(conversationRef.getRef()));
            // A successful but empty set is turned into a failure naming the ref. A set with
            // several entries still yields one onSuccess, carrying whichever conversation its
            // iterator returns first.
            if (result.isSuccess() && !result.getResult().isEmpty()) {
                conversationGetCallback.onSuccess(ConversationConverter.fromLocal(result.getResult().iterator().next()));
            } else if (result.isSuccess()) {
                conversationGetCallback.onFailure("No conversation returned for ref: " + conversationRef.toString());
            } else {
                conversationGetCallback.onFailure(result.getErrors().toString());
            }
        });
    }

    public void addListener(final RendezvousRef rendezvousRef, final ConversationCreatedListener conversationCreatedListener) {
        if (!isOnline(conversationCreatedListener)) {
            return;
        }
        execute(() -> {
            // The client invokes this lambda for each subscription result. A success is passed to
            // a new executor task, so onReceived runs on the executor rather than inside the
            // client's delivery. A failure is reported directly and ends tracking of the listener.
            MultiResultState state = mClient.addListener(new ByteSequence(rendezvousRef.getRef()), result -> {
                if (result.isSuccess()) {
                    execute(() -> {
                        conversationCreatedListener.onReceived(ConversationConverter.fromLocal((LocalConversation) result.getResult()));
                    });
                } else {
                    conversationCreatedListener.onFailure(result.getErrors().toString());
                    // After this removal, a later removeListener finds no state and cancels
                    // nothing.
                    mListeners.remove(conversationCreatedListener);
                }
            });
            // put replaces any earlier subscription for the same listener, and the old one is
            // cancelled. Registering the same listener twice therefore leaves only the newest
            // subscription in the map, and any cancel error goes to that listener's onFailure.
            MultiResultState previous = mListeners.put(conversationCreatedListener, state);
            if (previous != null) {
                previous.cancel(errorInfo -> conversationCreatedListener.onFailure(errorInfo.toString()));
            }
        });
    }

    public void removeListener(final ConversationCreatedListener conversationCreatedListener) {
        // Removal runs as an executor task, so it is queued after tasks already submitted to the
        // executor.
        execute(() -> {
            // The listener may already have been dropped after a failure
            MultiResultState state = mListeners.remove(conversationCreatedListener);
            if (state != null) {
                // Errors raised while cancelling are reported through the listener's onFailure.
                state.cancel(errorInfo -> conversationCreatedListener.onFailure(errorInfo.toString()));
            }
        });
    }

    public void leave(final ConversationRef conversationRef, final ConversationCallback<Boolean> conversationLeaveCallback) {
        // The online check runs on the caller's thread before anything is queued. The client's
        // Boolean is passed to onSuccess unchanged.
        if (!isOnline(conversationLeaveCallback)) {
            return;
        }
        execute(() -> {
            Result<Boolean> result = mClient.leave(new ByteSequence(conversationRef.getRef()));
            if (result.isSuccess()) {
                conversationLeaveCallback.onSuccess(result.getResult());
            } else {
                conversationLeaveCallback.onFailure(result.getErrors().toString());
            }
        });
    }

    public void delete(final ConversationRef conversationRef, final ConversationCallback<Boolean> conversationDeleteCallback) {
        // Same pattern as leave, calling the client's delete instead.
        if (!isOnline(conversationDeleteCallback)) {
            return;
        }
        execute(() -> {
            Result<Boolean> result = mClient.delete(new ByteSequence(conversationRef.getRef()));
            if (result.isSuccess()) {
                conversationDeleteCallback.onSuccess(result.getResult());
            } else {
                conversationDeleteCallback.onFailure(result.getErrors().toString());
            }
        });
    }
}
