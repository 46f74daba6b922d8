/*
 * Adapts the rendezvous manager's RxJava observables to the local-service interface, which reports
 * through promises and per-channel listeners. Each request method passes createPromiseResult a
 * lambda that receives an authorized API and a promise, and then delegates to a matching
 * ...WithApi helper. That helper subscribes to one manager call, converts each RendezvousDesc or
 * vault reference to a wire type, and fulfils the promise with a Success or with toFailure(err).
 * Streaming listeners are held as subscriptions keyed by return channel id, so that
 * _cancelOperation can later find and unsubscribe them.
 */
package com.brinelia.device.android.localservice;

import android.content.Context;

import com.brinelia.common.RendezvousSingleResponse;
import com.brinelia.common.RendezvousUnlimitedResponses;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.android.rendezvous.RendezvousConverter;
import com.brinelia.device.android.vault.VaultConverter;
import com.brinelia.device.common.LocalRendezvous;
import com.brinelia.device.common.LocalRendezvousCreationParams;
import com.brinelia.device.common.RendezvousLocalService;
import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.device.common.rendezvous.RendezvousDesc;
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

public class RendezvousLocalServiceImpl extends AbstractLocalService implements RendezvousLocalService.ServiceInterface {

    /**
     * Passed as the third argument of every create call, together with the literal "Unused Field"
     * as the second.
     */
    public static final String UNAUTHENTICATED = "UNAUTHENTICATED";
    private final Context mContext;
    /**
     * Keyed by the listener's return channel id; subscribeListener adds entries and
     * _cancelOperation removes them.
     */
    private final Map<ByteSequence, Subscription> mListeners;

    public RendezvousLocalServiceImpl(final Context ctx) {
        mContext = ctx;
        mListeners = new HashMap<>();
    }

    @Override
    public Result<Set<LocalRendezvous>> create(final LocalRendezvousCreationParams creation) {
        return createPromiseResult((api, promise) -> {
            // The responses-limited flag picks the single-response marker when true and the
            // unlimited marker otherwise. Each emitted descriptor is converted and wrapped as a
            // one-element set before fulfilling the promise.
            api.getRendezvousManager().create(creation.getTag(), "Unused Field", UNAUTHENTICATED, creation.getDuration(),
                    creation.isResponsesLimitedToOne() ? RendezvousSingleResponse.instance : RendezvousUnlimitedResponses.instance)
                    .subscribe((RendezvousDesc rendezvousDesc) -> promise.fulfil(new Success<>(
                                    Set.create(RendezvousConverter.toLocalRendezvous(rendezvousDesc)))),
                            err -> promise.fulfil(toFailure(err)));
        });
    }

    @Override
    public Result<Set<LocalRendezvous>> activate(final ByteSequence rendezvousRef, final Set<Integer> duration) {
        return createPromiseResult((api, promise) ->
                activateWithApi(rendezvousRef, duration, api, promise));
    }

    @Override
    public Result<Boolean> deactivate(final ByteSequence rendezvousRef) {
        return createPromiseResult((api, promise) -> deactivateWithApi(rendezvousRef, api, promise));
    }

    @Override
    public Result<Set<LocalRendezvous>> list() {
        // A fresh accumulator is made on each list() call, so separate calls never add into the
        // same set.
        final java.util.Set<LocalRendezvous> accumulator = new HashSet<>();
        return createPromiseResult((api, promise) -> listWithApi(accumulator, api, promise));
    }

    @Override
    public Result<Set<LocalRendezvous>> get(final ByteSequence rendezvousRef) {
        return createPromiseResult((api, promise) -> getWithApi(rendezvousRef, api, promise));
    }

    @Override
    public Result<Set<ByteSequence>> respond(final String tag) {
        return createPromiseResult((api, promise) -> respondWithApi(tag, api, promise));
    }

    @Override
    public void addListener(final MultiResultListenerWithChannel<LocalRendezvous> listener) {
        withLock(() -> subscribeListener(listener));
    }

    @Override
    public Result<Boolean> delete(final ByteSequence rendezvousRef) {
        return createPromiseResult((api, promise) -> deleteWithApi(rendezvousRef, api, promise));
    }

    @Override
    public void _cancelOperation(final InterchangeHeader header) {
        // The entry is removed before unsubscribing. A channel id with no stored subscription
        // gives null, and the cancel then does nothing.
        final Subscription subscription = mListeners.remove(header.getReturnChannelId());
        if (subscription != null) {
            withLock(subscription::unsubscribe);
        }
    }

    void activateWithApi(final ByteSequence rendezvousRef, final Set<Integer>duration, final AuthorizedApi api, final PromiseResult promise) {
        // toList gathers every activated rendezvous into one list, so the promise is fulfilled
        // once with all of them; a stream with no items gives an empty set.
        api.getRendezvousManager().activate(VaultConverter.toVaultItemRef(rendezvousRef), duration)
                .map(RendezvousConverter::toLocalRendezvous).toList()
                .subscribe((List<LocalRendezvous> rendezvous) -> fulfilActivate(promise, rendezvous),
                        (Throwable err) -> failActivate(promise, err));
    }

    static void fulfilActivate(final PromiseResult promise, final List<LocalRendezvous> rendezvous) {
        promise.fulfil(new Success<>(
                Set.fromCollection(rendezvous)));
    }

    void failActivate(final PromiseResult promise, final Throwable err) {
        promise.fulfil(toFailure(err));
    }

    void deactivateWithApi(final ByteSequence rendezvousRef, final AuthorizedApi api, final PromiseResult promise) {
        // defaultIfEmpty(false) makes a stream that completes without a value still fulfil the
        // promise, with false.
        api.getRendezvousManager().deactivate(VaultConverter.toVaultItemRef(rendezvousRef)).defaultIfEmpty(false)
                .subscribe((Boolean deleted) -> fulfilDeactivate(promise, deleted),
                        (Throwable err) -> failDeactivate(promise, err));
    }

    static void fulfilDeactivate(final PromiseResult promise, Boolean deleted) {
        promise.fulfil(new Success<>(deleted));
    }

    void failDeactivate(final PromiseResult promise, Throwable err) {
        promise.fulfil(toFailure(err));
    }

    void listWithApi(final java.util.Set<LocalRendezvous> accumulator, final AuthorizedApi api, final PromiseResult promise) {
        // Descriptors are added to the accumulator as they arrive, and the promise is fulfilled
        // only in the completion callback. Under the RxJava contract, completion does not follow
        // an error, so the promise gets either the failure or the full set.
        api.getRendezvousManager().list()
                .subscribe((RendezvousDesc rendezvousDesc) -> accumulator.add(RendezvousConverter.toLocalRendezvous(rendezvousDesc)),
                        err -> failList(promise, err),
                        () -> fulfilList(promise, accumulator));
    }

    /**
     * Wraps the accumulated set once the stream completes; if the manager listed nothing, this is
     * an empty set.
     */
    static void fulfilList(final PromiseResult promise, final java.util.Set<LocalRendezvous> accumulator) {
        promise.fulfil(new Success<>(Set.fromCollection(accumulator)));
    }

    void failList(final PromiseResult promise, final Throwable err) {
        promise.fulfil(toFailure(err));
    }

    void getWithApi(final ByteSequence rendezvousRef, final AuthorizedApi api, final PromiseResult promise) {
        // Uses the same collect-then-fulfil shape as activateWithApi: all matching descriptors
        // become one set, possibly empty.
        api.getRendezvousManager().get(VaultConverter.toVaultItemRef(rendezvousRef))
                .map(RendezvousConverter::toLocalRendezvous).toList()
                .subscribe((List<LocalRendezvous> rendezvous) ->
                        promise.fulfil(new Success<>(Set.fromCollection(rendezvous))),
                        (Throwable err) -> promise.fulfil(toFailure(err)));
    }

    void respondWithApi(final String tag, final AuthorizedApi api, final PromiseResult promise) {
        // Each vault reference the manager emits is serialized to a ByteSequence and delivered as
        // a one-element set.
        api.getRendezvousManager().respond(tag)
                .subscribe((VaultItemRef vaultItemRef) ->
                        promise.fulfil(new Success<>(Set.create(VaultConverter.toSerializedRef(vaultItemRef)))),
                        (Throwable err) -> promise.fulfil(toFailure(err)));
    }

    void subscribeListener(final MultiResultListenerWithChannel<LocalRendezvous> listener) {
        // Unlike the promise methods, every descriptor emitted by rendezvouses() is pushed to the
        // listener as its own Success, and an error reaches it as a failure.
        final Subscription subscription = withAuthorizedApi(api -> api.getRendezvousManager().rendezvouses()
                .subscribe((RendezvousDesc rendezvousDesc) ->
                        listener.accept(new Success<>(RendezvousConverter.toLocalRendezvous(rendezvousDesc))),
                        (Throwable err) -> listener.accept(toFailure(err))));
        // Stored under the channel id so that a later _cancelOperation with the same id can
        // unsubscribe it.
        mListeners.put(listener.getReturnChannelId(), subscription);
    }

    void deleteWithApi(final ByteSequence rendezvousRef, final AuthorizedApi api, final PromiseResult promise) {
        // As in deactivateWithApi, defaultIfEmpty(false) turns a completion with no value into a
        // false result.
        api.getRendezvousManager().delete(VaultConverter.toVaultItemRef(rendezvousRef)).defaultIfEmpty(false)
                .subscribe((Boolean deleted) -> promise.fulfil(new Success<>(deleted)),
                        (Throwable err) -> promise.fulfil(toFailure(err)));
    }
}
