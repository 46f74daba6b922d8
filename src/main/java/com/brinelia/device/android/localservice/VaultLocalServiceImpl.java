/*
 * Exposes the user vault manager's put, get, list, delete and header-stream operations as local
 * service calls, converting between wire types and vault types with VaultConverter. Each request
 * runs through createPromiseResult, which hands over an authorized api and a promise that an rx
 * subscriber later fulfils with a Success or with a failure built by toFailure. Header listeners
 * live in a synchronized map keyed by return channel id, each paired with its header subscription.
 * A successful put also pushes the new header to every registered listener, and _cancelOperation
 * removes a listener by its channel id.
 */
package com.brinelia.device.android.localservice;

import android.content.Context;

import com.brinelia.device.android.vault.VaultConverter;
import com.brinelia.device.common.LocalVaultItem;
import com.brinelia.device.common.LocalVaultItemHeader;
import com.brinelia.device.common.VaultLocalService;
import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;
import com.brinelia.linguafranca.wire.types.PromiseResult;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Success;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import rx.Subscription;

public class VaultLocalServiceImpl extends AbstractLocalService
        implements VaultLocalService.ServiceInterface {
    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private final Context mContext;

    private final Map<ByteSequence, Listener> mListeners;

    public VaultLocalServiceImpl(Context context) {
        mContext = context;

        // Synchronized because entries are added on the addListener path and removed in
        // _cancelOperation, possibly from different threads.
        mListeners = Collections.synchronizedMap(new HashMap<>());
    }

    @Override
    public Result<ByteSequence> put(LocalVaultItem item) {

        return createPromiseResult((api, promise) -> api.getUserVaultManager()
                .put(VaultConverter.toVaultItem(
                        api.getUserVaultManager().createNewVaultItemRef(),
                        item))
                .subscribe(
                        vaultItemRef -> {
                            // The promise is fulfilled before listeners hear of the item, so the
                            // caller gets its reference first.
                            ByteSequence serializedRef = VaultConverter.toSerializedRef(vaultItemRef);

                            promise.fulfil(new Success<>(serializedRef));

                            notifyListenerOnPut(serializedRef, item);
                        },
                        throwable -> promise.fulfil(toFailure(throwable))
                ));
    }

    private void notifyListenerOnPut(ByteSequence vaultItemRef, LocalVaultItem item) {
        // Iterating over a copy keeps the loop stable if _cancelOperation removes an entry
        // meanwhile; with no listeners the loop does nothing.
        for (Listener listener : new ArrayList<>(mListeners.values())) {
            LocalVaultItemHeader header =
                    new LocalVaultItemHeader(vaultItemRef, item.getMetadata());
            listener.channel.accept(new Success<>(header));
        }
    }

    @Override
    public Result<Set<LocalVaultItem>> get(ByteSequence vaultItemRefBs) {
        // Items accumulate across onNext calls and are handed over only on completion. An empty
        // stream yields an empty set, and equal items collapse into one. An error fulfils a
        // failure and drops anything gathered so far.
        final java.util.Set<LocalVaultItem> items = new HashSet<>();

        return createPromiseResult((api, promise) -> api.getUserVaultManager()
                .get(VaultConverter.toVaultItemRef(vaultItemRefBs))
                .subscribe(
                        vaultItem -> items.add(VaultConverter.toLocalItem(vaultItem)),
                        throwable -> promise.fulfil(toFailure(throwable)),
                        () -> promise.fulfil(new Success<>(Set.fromCollection(items)))
                ));
    }

    @Override
    public Result<Set<LocalVaultItemHeader>> listHeaders() {
        // Works the same way as get: collect on each emission, fulfil once on completion.
        final java.util.Set<LocalVaultItemHeader> headers = new HashSet<>();

        return createPromiseResult((api, promise) -> api.getUserVaultManager()
                .listHeader()
                .subscribe(
                        vaultItemHeader -> headers.add(VaultConverter.toLocalHeader(vaultItemHeader)),
                        throwable -> promise.fulfil(toFailure(throwable)),
                        () -> promise.fulfil(new Success<>(Set.fromCollection(headers)))
                )
        );
    }

    @Override
    public void addListener(MultiResultListenerWithChannel<LocalVaultItemHeader> listener) {
        withLock(new VaultLocalServiceImplLambda4(this, listener));
    }

    @Override
    public Result<Boolean> delete(ByteSequence vaultItemRef) {
        return createPromiseResult(new VaultLocalServiceImplLambda5(this, vaultItemRef));
    }

    @Override
    public void _cancelOperation(InterchangeHeader interchangeHeader) {
        ByteSequence channelId = interchangeHeader.getReturnChannelId();
        // An id with no registered listener, or one already cancelled, leaves the map unchanged
        // and nothing is unsubscribed.
        Listener listenerDescriptor = mListeners.remove(channelId);
        if (listenerDescriptor != null) {
            withLock(new VaultLocalServiceImplLambda6(listenerDescriptor.subscription));
        }
    }

    final void deleteItem(
            ByteSequence vaultItemRef,
            AuthorizedApi api,
            PromiseResult<Boolean> promise) {
        api.getUserVaultManager()
                .delete(VaultConverter.toVaultItemRef(vaultItemRef))
                .defaultIfEmpty(false)
                .subscribe(
                        new VaultLocalServiceImplLambda7(promise),
                        new VaultLocalServiceImplLambda8(this, promise)
                );
    }

    final void onDeleteError(PromiseResult<Boolean> promise, Throwable throwable) {
        promise.fulfil(toFailure(throwable));
    }

    static void onDeleted(PromiseResult<Boolean> promise, Boolean deleted) {
        promise.fulfil(new Success<>(deleted));
    }

    // Called under the lock taken in addListener.
    final void subscribeListener(MultiResultListenerWithChannel<LocalVaultItemHeader> listener) {
        // The value returned by withAuthorizedApi is cast to Subscription so it can be stored for
        // cancellation.
        Subscription subscription = (Subscription) withAuthorizedApi(new VaultLocalServiceImplLambda9(this, listener));

        // Keyed by return channel id, so registering the same id again replaces the earlier entry.
        mListeners.put(listener.getReturnChannelId(), new Listener(listener, subscription));
    }

    final Subscription subscribeHeaders(
            MultiResultListenerWithChannel<LocalVaultItemHeader> listener,
            AuthorizedApi api) {
        // Each emitted header is converted and sent straight to the listener, and an error is sent
        // as a failure. The listener is not told when the stream completes.
        return api.getUserVaultManager()
                .headers()
                .subscribe(
                        vaultItemHeader ->
                                listener.accept(new Success<>(VaultConverter.toLocalHeader(vaultItemHeader))),
                        throwable ->
                                listener.accept(toFailure(throwable))
                );
    }

    /**
     * Pairs a listener's channel, which receives header pushes from put, with the subscription
     * that _cancelOperation ends.
     */
    private class Listener {
        public MultiResultListenerWithChannel<LocalVaultItemHeader> channel;
        public Subscription subscription;

        public Listener(MultiResultListenerWithChannel<LocalVaultItemHeader> channelArg,
                        Subscription subscriptionArg) {
            channel = channelArg;
            subscription = subscriptionArg;
        }
    }
}
