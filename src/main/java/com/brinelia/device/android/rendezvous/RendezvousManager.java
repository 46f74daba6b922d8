/*
 * Wraps a rendezvous service client in asynchronous, callback-based operations for creating,
 * activating, deactivating, listing, fetching, responding to and deleting rendezvous, and for
 * subscribing to creation events. Most public methods first pass their callback to isOnline, then
 * run the blocking client call through execute and turn the wire Result into exactly one onSuccess
 * or onFailure call. Calls that yield a single rendezvous share onRendezvous, which reads the
 * first element of the returned set. Listener subscriptions are kept in a concurrent map keyed by
 * listener, so removeListener, or a second addListener for the same listener, can cancel the
 * stored subscription state.
 */
package com.brinelia.device.android.rendezvous;

import com.brinelia.device.android.AbstractManager;
import com.brinelia.device.android.OnlineChecker;
import com.brinelia.device.android.Utils;
import com.brinelia.device.android.conversation.ConversationConverter;
import com.brinelia.device.android.conversation.ConversationRef;
import com.brinelia.device.android.rendezvous.callback.RendezvousCallback;
import com.brinelia.device.android.rendezvous.callback.RendezvousCreatedListener;
import com.brinelia.device.common.LocalRendezvous;
import com.brinelia.device.common.RendezvousLocalService;
import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.MultiResultState;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Transport;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;

public class RendezvousManager extends AbstractManager {

    private final RendezvousLocalService.Interface mClient;
    /**
     * Holds at most one subscription state per listener; a failed subscription result or
     * removeListener takes the entry out, and a re-add replaces it.
     */
    private final ConcurrentMap<RendezvousCreatedListener, MultiResultState> mListeners;

    public RendezvousManager(Transport transport, ExecutorService executor, OnlineChecker onlineChecker, ClientLogger clientLogger) {
        super(executor, onlineChecker);
        mClient = RendezvousLocalService.createClient(transport, clientLogger);
        mListeners = new ConcurrentHashMap<>();
    }

    public RendezvousCreationParams.Builder creationParamsBuilder(String tag) {
        return new RendezvousCreationParams.Builder(tag);
    }

    public RendezvousCreationParams.Builder creationParamsBuilder() {
        // Without a caller-supplied tag, a tag from Utils.randomRendezvousTagString is used.
        return new RendezvousCreationParams.Builder(Utils.randomRendezvousTagString());
    }

    public void create(RendezvousCreationParams params, RendezvousCallback<Rendezvous> rendezvousCreateCallback) {
        // The client call is only scheduled when isOnline returns true; otherwise nothing is
        // executed here.
        if (isOnline(rendezvousCreateCallback)) {
            execute(() -> {
                Result<Set<LocalRendezvous>> result = mClient.create(RendezvousConverter.toLocalParams(params));
                onRendezvous(result, rendezvousCreateCallback, "No rendezvous returned.");
            });
        }
    }

    /**
     * Three outcomes: success with entries gives onSuccess with the first element in the set's
     * iteration order; success with an empty set gives the caller's message; failure gives the
     * error text.
     */
    private void onRendezvous(Result<Set<LocalRendezvous>> result, RendezvousCallback<Rendezvous> callback, String failureMessageOnEmptyResult) {
        if (result.isSuccess() && !result.getResult().isEmpty()) {
            callback.onSuccess(RendezvousConverter.fromLocalRendezvous(result.getResult().iterator().next()));
        } else if (result.isSuccess()) {
            callback.onFailure(failureMessageOnEmptyResult);
        } else {
            callback.onFailure(result.getErrors().toString());
        }
    }

    public void activate(RendezvousRef rendezvousRef, int durationSeconds, RendezvousCallback<Rendezvous> rendezvousActiveCallback) {
        // Only negative values throw, synchronously and before the online check; zero passes and
        // is treated specially below.
        if (durationSeconds < 0) {
            throw new IllegalArgumentException("Renew a rendezvous requires a duration of greater than 0");
        }
        if (isOnline(rendezvousActiveCallback)) {
            execute(() -> {
                // Zero is sent as an empty set, so no duration reaches the service; for example 30
                // is sent as the one-element set {30}.
                final Set<Integer> duration = (durationSeconds == 0) ? Set.empty() : Set.fromNullable(durationSeconds);
                final Result<Set<LocalRendezvous>> result = mClient.activate(new ByteSequence(rendezvousRef.getRef()), duration);
                onRendezvous(result, rendezvousActiveCallback, "No rendezvous returned.");
            });
        }
    }

    public void deactivate(RendezvousRef rendezvousRef, RendezvousCallback<Boolean> rendezvousDeactivateCallback) {
        if (isOnline(rendezvousDeactivateCallback)) {
            execute(() -> {
                final Result<Boolean> result = mClient.deactivate(new ByteSequence(rendezvousRef.getRef()));
                // The Boolean from the service is passed through unchanged on success.
                if (result.isSuccess()) {
                    rendezvousDeactivateCallback.onSuccess(result.getResult());
                } else {
                    rendezvousDeactivateCallback.onFailure(result.getErrors().toString());
                }

            });
        }
    }

    public void list(RendezvousCallback<java.util.Set<Rendezvous>> rendezvousListCallback) {
        // Unlike create or delete, list runs without an isOnline check.
        execute(() -> {
            final Result<Set<LocalRendezvous>> result = mClient.list();
            if (result.isSuccess()) {
                rendezvousListCallback.onSuccess(RendezvousConverter.fromLocalRendezvousSet(result.getResult()));
            } else {
                rendezvousListCallback.onFailure(result.getErrors().toString());
            }
        });
    }

    public void get(RendezvousRef rendezvousRef, RendezvousCallback<Rendezvous> rendezvousGetCallback) {
        // get also skips the online check; an empty result reports the ref's toString in the
        // failure message.
        execute(() -> {
            final Result<Set<LocalRendezvous>> result = mClient.get(new ByteSequence(rendezvousRef.getRef()));
            onRendezvous(result, rendezvousGetCallback, "No rendezvous found for ref: " + rendezvousRef.toString());
        });
    }

    public void respond(String tag, RendezvousCallback<ConversationRef> rendezvousRespondCallback) {
        if (isOnline(rendezvousRespondCallback)) {
            execute(() -> {
                final Result<Set<ByteSequence>> result = mClient.respond(tag);
                // The service answers with a set of byte sequences; the raw bytes of the first one
                // become a ConversationRef through the converter's factory.
                if (result.isSuccess() && !result.getResult().isEmpty()) {
                    rendezvousRespondCallback.onSuccess(ConversationConverter.conversationRefFactory.newRef(result.getResult().iterator().next().getRawByteArray()));
                } else if (result.isSuccess()) {
                    rendezvousRespondCallback.onFailure("No conversation ref returned.");
                } else {
                    rendezvousRespondCallback.onFailure(result.getErrors().toString());
                }
            });
        }
    }

    public void addListener(RendezvousCreatedListener rendezvousCreatedListener) {
        if (isOnline(rendezvousCreatedListener)) {
            execute(() -> {
                // This result callback can fire once per created rendezvous. Successes are
                // re-dispatched through execute before onReceived runs. A failure is reported
                // directly and drops the listener from the map, so a later removeListener finds
                // nothing to cancel.
                MultiResultState state = mClient.addListener((result) -> {
                    if (result.isSuccess()) {
                        execute(() -> {
                            // The untyped result is cast to LocalRendezvous before conversion.
                            rendezvousCreatedListener.onReceived(RendezvousConverter.fromLocalRendezvous((LocalRendezvous) result.getResult()));
                        });
                    } else {
                        rendezvousCreatedListener.onFailure(result.getErrors().toString());
                        mListeners.remove(rendezvousCreatedListener);
                    }
                });
                // Store the state so it can be used to cancel/remove the listener.
                MultiResultState previous = mListeners.put(rendezvousCreatedListener, state);
                // A listener added twice has its older subscription cancelled, so only the newest
                // state stays tracked; a failed cancel reaches the same listener's onFailure.
                if (previous != null) {
                    previous.cancel((errors) -> rendezvousCreatedListener.onFailure(errors.toString()));
                }
            });
        }
    }

    public void removeListener(RendezvousCreatedListener rendezvousCreatedListener) {
        execute(() -> {
            // Removing before cancelling means a second removeListener for the same listener gets
            // null and cancels nothing.
            final MultiResultState state = mListeners.remove(rendezvousCreatedListener);
            if (state != null) {
                state.cancel((errors) -> {
                    // A failed cancel is reported to the listener.
                    rendezvousCreatedListener.onFailure(errors.toString());
                });
            }
        });
    }

    public void delete(RendezvousRef rendezvousRef, RendezvousCallback<Boolean> rendezvousDeleteCallback) {
        if (isOnline(rendezvousDeleteCallback)) {
            execute(() -> {
                // Deletion follows the same pass-through pattern as deactivate, forwarding the
                // service's Boolean on success or the error text on failure.
                final Result<Boolean> result = mClient.delete(new ByteSequence(rendezvousRef.getRef()));
                if (result.isSuccess()) {
                    rendezvousDeleteCallback.onSuccess(result.getResult());
                } else {
                    rendezvousDeleteCallback.onFailure(result.getErrors().toString());
                }
            });
        }
    }
}
