/*
 * Exposes conversation listing, lookup, leave, delete and live updates to local clients by
 * forwarding each request to the conversation manager of an authorized API. Each one-shot request
 * wraps a lambda in createPromiseResult, which hands it an AuthorizedApi and a PromiseResult; the
 * lambda subscribes to a manager observable and fulfils the result once, with Success or
 * toFailure(error). Listing requests collect emitted descriptors into a per-call HashSet and
 * publish it on completion. Live listeners hold two subscriptions per return channel in two maps,
 * which are only changed under withLock, so registering and cancelling must both go through that
 * lock.
 */
package com.brinelia.device.android.localservice;

import android.content.Context;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.android.conversation.ConversationConverter;
import com.brinelia.device.android.vault.VaultConverter;
import com.brinelia.device.common.ConversationLocalService;
import com.brinelia.device.common.LocalConversation;
import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.device.common.conversation.ConversationDesc;
import com.brinelia.device.common.utils.LF;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;
import com.brinelia.linguafranca.wire.types.PromiseResult;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Success;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * Bridges the local service interface to the authorized conversation manager, turning Rx streams
 * into promise results or listener callbacks.
 */
public class ConversationLocalServiceImpl
    extends AbstractLocalService
    implements ConversationLocalService.ServiceInterface
{
    /**
     * Holds the conversation-stream subscription for each listener's return channel id;
     * registerListener fills it together with mResponsesListeners, so both maps share the same
     * keys.
     */
    private final Map<ByteSequence, Subscription> mConversationsListeners;
    private final Map<ByteSequence, Subscription> mResponsesListeners;
    /**
     * Kept from construction; none of the methods below read it.
     */
    private final Context mContext;


    public ConversationLocalServiceImpl(Context context) {
        super();
        mContext = context;
        mConversationsListeners = new HashMap<>();
        mResponsesListeners = new HashMap<>();
    }

    /**
     * A new accumulator per call keeps concurrent list requests from sharing results; for example,
     * three emitted descriptors where two convert to equal conversations complete with a
     * two-element set.
     */
    @Override
    public Result<Set<LocalConversation>> list(ByteSequence rendezvousRef) {
        final java.util.Set<LocalConversation> accumulator = new HashSet<>();
        return createPromiseResult((api, result) ->
                api.getConversationManager().list(VaultConverter.toVaultItemRef(rendezvousRef))
                        .subscribe(
                                conversationDesc -> listAccumulate(accumulator, conversationDesc),
                                error -> listFailed(result, error),
                                () -> listCompleted(result, accumulator)
                        )
        );
    }

    /**
     * Same accumulate-then-complete flow as list, but over every conversation rather than one
     * rendezvous.
     */
    @Override
    public Result<Set<LocalConversation>> listAll() {
        final java.util.Set<LocalConversation> accumulator = new HashSet<>();
        return createPromiseResult((api, result) ->
                listAllConversations(accumulator, api, result)
        );
    }

    /**
     * Filters by rendezvous tag string instead of a reference, with the same per-call accumulator.
     */
    @Override
    public Result<Set<LocalConversation>> listByTag(String rendezvousTag) {
        final java.util.Set<LocalConversation> accumulator = new HashSet<>();
        return createPromiseResult((api, result) ->
                listConversationsByTag(rendezvousTag, accumulator, api, result)
        );
    }

    /**
     * Returns a set even for a single lookup, since getConversation collects all emissions with
     * toList.
     */
    @Override
    public Result<Set<LocalConversation>> get(ByteSequence conversationRef) {
        return createPromiseResult((api, result) ->
                getConversation(conversationRef, api, result)
        );
    }

    /**
     * Registration runs under the service lock so it cannot interleave with _cancelOperation's
     * removal of the same channel's entries.
     */
    @Override
    public void addListener(ByteSequence rendezvousRef, MultiResultListenerWithChannel<LocalConversation> listener) {
        withLock(() ->
                registerListener(rendezvousRef, listener)
        );
    }

    @Override
    public Result<Boolean> leave(ByteSequence conversationRef) {
        return createPromiseResult((api, result) ->
                leaveConversation(conversationRef, api, result)
        );
    }

    @Override
    public Result<Boolean> delete(ByteSequence conversationRef) {
        return createPromiseResult((api, result) ->
                deleteConversation(conversationRef, api, result)
        );
    }

    /**
     * Cancellation is keyed by the header's return channel id, matching the key registerListener
     * used, and runs under the same lock.
     */
    @Override
    public void _cancelOperation(InterchangeHeader header) {
        withLock(() ->
                removeListeners(header)
        );
    }

    // Unsubscribes both listeners registered for the header's return channel.
    final void removeListeners(InterchangeHeader header) {
        // The early return covers channels with no listener; checking one map is enough because
        // registerListener populates both maps for the same key.
        if (!mResponsesListeners.containsKey(header.getReturnChannelId())) return; // no listener on this channel
        mResponsesListeners.remove(header.getReturnChannelId()).unsubscribe();
        mConversationsListeners.remove(header.getReturnChannelId()).unsubscribe();
    }
    /**
     * defaultIfEmpty(false) makes a stream that completes without emitting resolve to
     * Success(false) rather than leaving the promise unfulfilled.
     */
    final void deleteConversation(ByteSequence conversationRef, AuthorizedApi api, PromiseResult result) {
        api.getConversationManager().delete(VaultConverter.toVaultItemRef(conversationRef)).defaultIfEmpty(false)
                .subscribe(
                        deleted -> result.fulfil(new Success<>(deleted)),
                        error ->  result.fulfil(toFailure(error))
                );
    }

    /**
     * Same pattern as deleteConversation: an empty stream yields false, an error yields a failure
     * result.
     */
    final void leaveConversation(ByteSequence conversationRef, AuthorizedApi api, PromiseResult result) {
        api.getConversationManager().leave(VaultConverter.toVaultItemRef(conversationRef)).defaultIfEmpty(false)
                .subscribe(
                        leaved -> result.fulfil(new Success<>(leaved)),
                        error ->  result.fulfil(toFailure(error))
                );
    }


    // Subscribes to responses and conversations of the rendezvous, keyed by the listener's return channel.
    final void registerListener(ByteSequence rendezvousRef, MultiResultListenerWithChannel<LocalConversation> listener) {
        // The raw bytes are unmarshalled once and the resulting reference is shared by both
        // subscriptions below.
        final VaultItemRef rendezvous = LF.deserialize(
                rendezvousRef.getRawByteArray(), VaultItemRef.unmarshaller);

        // withAuthorizedApi returns the Subscription that is stored here so _cancelOperation can
        // later unsubscribe it; each response is converted and pushed to the listener as a
        // Success.
        mResponsesListeners.put(
                listener.getReturnChannelId(),
                withAuthorizedApi(api ->
                        api.getConversationManager().responses(rendezvous)
                        .subscribe(
                                conversationDesc -> listener.accept(
                                        new Success<>(ConversationConverter.toLocalConversation(conversationDesc))
                                ),
                                error -> listener.accept(toFailure(error))
                        )));

        // A second subscription feeds conversation updates for the same rendezvous into the same
        // listener, so the client receives both streams on one channel.
        mConversationsListeners.put(
                listener.getReturnChannelId(),
                withAuthorizedApi(api ->
                        api.getConversationManager().conversations(rendezvous)
                                .subscribe(
                                        conversationDesc -> listener.accept(
                                                new Success<>(ConversationConverter.toLocalConversation(conversationDesc))
                                        ),
                                        error -> listener.accept(toFailure(error))
                                )));
    }


    /**
     * Each descriptor is converted, then toList gathers them into one emission; zero matches give
     * an empty list and thus Success with an empty set.
     */
    final void getConversation(ByteSequence conversationRef, AuthorizedApi api, PromiseResult result) {
        api.getConversationManager().get(VaultConverter.toVaultItemRef(conversationRef))
                .map(ConversationConverter::toLocalConversation).toList()
                .subscribe(
                        conversations -> getConversationSucceeded(result, conversations),
                        error -> getConversationFailed(result, error)
                );
    }

    final void getConversationFailed(PromiseResult result, Throwable error) {
        result.fulfil(toFailure(error));
    }

    /**
     * Static because it needs no instance state, unlike the failure handlers, which call
     * toFailure.
     */
    final static void getConversationSucceeded(PromiseResult result, List<LocalConversation> conversations) {
        result.fulfil(new Success<>(
                Set.fromCollection(conversations)));
    }

    /**
     * onError and onCompleted are mutually exclusive in Rx, so exactly one of the two handlers
     * fulfils the result.
     */
    final void listConversationsByTag(String rendezvousTag, java.util.Set accumulator, AuthorizedApi api, PromiseResult result) {
        api.getConversationManager().list(rendezvousTag)
                .subscribe(
                        conversationDesc -> listByTagAccumulate(accumulator, conversationDesc),
                        error -> listByTagFailed(result, error),
                        () -> listByTagCompleted(result, accumulator)
                );
    }


    /**
     * Runs only after the stream completes, so the accumulator already holds every converted
     * descriptor.
     */
    final static void listByTagCompleted(PromiseResult result, java.util.Set accumulator) {
        result.fulfil(new Success<>(Set.fromCollection(accumulator)));
    }

    final void listByTagFailed(PromiseResult result, Throwable error) {
        result.fulfil(toFailure(error));
    }

    /**
     * Conversion happens per emission; duplicates collapse according to LocalConversation's
     * equality in the HashSet.
     */
    final static void listByTagAccumulate(java.util.Set accumulator, ConversationDesc conversationDesc) {
        accumulator.add(ConversationConverter.toLocalConversation(conversationDesc));
    }


    /**
     * Like listConversationsByTag, but subscribes to listAll with no filter.
     */
    final void listAllConversations(java.util.Set accumulator, AuthorizedApi api, PromiseResult result) {
        api.getConversationManager().listAll()
                .subscribe(
                        conversationDesc -> listAllAccumulate(accumulator, conversationDesc),
                        error -> listAllFailed(result, error),
                        () -> listAllCompleted(result, accumulator)
                );
    }


    /**
     * Publishes the collected set; if nothing was emitted, the set is empty but still a Success.
     */
    final static void listAllCompleted(PromiseResult result, java.util.Set accumulator) {
        result.fulfil(new Success<>(Set.fromCollection(accumulator)));
    }

    final void listAllFailed(PromiseResult result, Throwable error) {
        result.fulfil(toFailure(error));
    }

    final static void listAllAccumulate(java.util.Set accumulator, ConversationDesc conversationDesc) {
        accumulator.add(ConversationConverter.toLocalConversation(conversationDesc));
    }




    /**
     * Completion handler for list(rendezvousRef); it fulfils with whatever the accumulator
     * gathered.
     */
    final static void listCompleted(PromiseResult result, java.util.Set accumulator) {
        result.fulfil(new Success<>(Set.fromCollection(accumulator)));
    }

    /**
     * An error ends the stream before completion, so partially accumulated conversations are
     * discarded.
     */
    final void listFailed(PromiseResult result, Throwable error) {
        result.fulfil(toFailure(error));
    }

    /**
     * Adds one converted descriptor per onNext call, on the same accumulator listCompleted later
     * publishes.
     */
    final static void listAccumulate(java.util.Set accumulator, ConversationDesc conversationDesc) {
        accumulator.add(ConversationConverter.toLocalConversation(conversationDesc));
    }

}
