package com.brinelia.device.android.vault;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.brinelia.device.android.AbstractManager;
import com.brinelia.device.android.OnlineChecker;
import com.brinelia.device.android.vault.callback.VaultCallback;
import com.brinelia.device.android.vault.callback.VaultItemCreatedListener;
import com.brinelia.device.android.vault.callback.VaultItemHeaderMatcher;
import com.brinelia.device.common.LocalVaultItem;
import com.brinelia.device.common.LocalVaultItemHeader;
import com.brinelia.device.common.VaultLocalService;
import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.MultiResultState;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Transport;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;

/**
 * Manages calls to the vault service.
 */
public class VaultManager extends AbstractManager {

    private final VaultLocalService.Interface mClient;
    /**
     * Maps each added listener to its live subscription. It is written from executor tasks and
     * from subscription results, hence a concurrent map.
     */
    private final ConcurrentMap<VaultItemCreatedListener, MultiResultState> mListeners;


    public VaultManager(Transport transport, ExecutorService executorService, OnlineChecker onlineChecker, ClientLogger clientLogger) {
        super(executorService, onlineChecker);
        mClient = VaultLocalService.createClient(transport, clientLogger);
        mListeners = new ConcurrentHashMap<VaultItemCreatedListener, MultiResultState>();
    }

    /**
     * Puts a new item to the vault storage.
     *
     * @param vaultItem The vault item to be put into storage.
     * @param vaultPutCallback A callback which will receive the results of the vault put call.
     *
     * @see com.brinelia.device.android.vault.callback.VaultCallback
     *
     */
    public void put(final VaultItem vaultItem, final VaultCallback<VaultItemRef> vaultPutCallback) {
        // put, addListener and delete only run after isOnline accepts the callback. get,
        // listHeaders and findHeaders are scheduled without that check.
        if (isOnline(vaultPutCallback)) {
            execute(() -> {
                Result<ByteSequence> result = mClient.put(VaultConverter.toLocalVaultItem(vaultItem));
                if (result.isSuccess()) {
                    VaultItemRef vaultItemRef = new VaultItemRef(result.getResult().getRawByteArray());
                    // The ref is set on the caller's item before onSuccess, so the callback
                    // already sees the item carrying its ref.
                    vaultItem.setVaultItemRef(vaultItemRef);
                    vaultPutCallback.onSuccess(vaultItemRef);
                } else {
                    vaultPutCallback.onFailure(result.getErrors().toString());
                }
            });
        }
    }

    /**
     * Gets an item from the vault storage.
     * <p/>
     *
     * @param vaultItemRef The vault item reference for which to obtain the item.
     * @param vaultGetCallback A callback which will receive the results of the vault get call.
     *
     * @see com.brinelia.device.android.vault.callback.VaultCallback
     */
    public void get(final VaultItemRef vaultItemRef, final VaultCallback<VaultItem> vaultGetCallback) {
        execute(() -> {
            Result<com.brinelia.linguafranca.wire.types.Set<LocalVaultItem>> result = mClient.get(new ByteSequence(vaultItemRef.getRef()));
            // Only the first item of the returned set is used. A successful but empty set is
            // reported as a failure.
            if (result.isSuccess() && !result.getResult().isEmpty()) {
                vaultGetCallback.onSuccess(VaultConverter.fromLocalVaultItem((LocalVaultItem) result.getResult().iterator().next()));
            } else if (result.isSuccess()) {
                vaultGetCallback.onFailure("No vault item found for the given ref: " +
                        vaultItemRef);
            } else {
                vaultGetCallback.onFailure(result.getErrors().toString());
            }
        });
    }

    /**
     * Lists headers of all vault items in vault storage.
     * <p/>
     *
     * @param vaultListHeadersCallback A callback which will receive the results of the list headers call.
     *
     * @see com.brinelia.device.android.vault.callback.VaultCallback
     */
    public void listHeaders(final VaultCallback<Set<VaultItemHeader>> vaultListHeadersCallback) {
        execute(() -> {
            Result<com.brinelia.linguafranca.wire.types.Set<LocalVaultItemHeader>> result = mClient.listHeaders();
            if (result.isSuccess()) {
                vaultListHeadersCallback.onSuccess(VaultConverter.fromLocalVaultItemHeaders(result.getResult()));
            } else {
                vaultListHeadersCallback.onFailure(result.getErrors().toString());
            }
        });
    }

    /**
     *
     * Find headers of vault items in vault storage for which content matches an arbitrary condition.
     *
     * @param matcher The condition predicate to match against a header.
     * @param vaultFindHeadersCallback A callback which will receive the results of the find call.
     *
     */
    public void findHeaders(final VaultItemHeaderMatcher matcher,
                            final VaultCallback<Set<VaultItemHeader>> vaultFindHeadersCallback) {
        // listHeaders schedules its own task, so this takes two executor hops, and filtering runs
        // in the listHeaders callback.
        execute(() -> listHeaders(new VaultCallback<Set<VaultItemHeader>>() {

            @Override
            public void onFailure(String reason) {
                vaultFindHeadersCallback.onFailure(reason);
            }

            @Override
            public void onSuccess(Set<VaultItemHeader> vaultItemHeaders) {
                // Sets.filter returns a live view rather than a copy, so the matcher runs again
                // each time the caller iterates or sizes the result.
                Set<VaultItemHeader> results = Sets.filter(vaultItemHeaders, new Predicate<VaultItemHeader>() {
                    @Override
                    public boolean apply(VaultItemHeader vaultItemHeader) {
                        return matcher.match(vaultItemHeader);
                    }
                });
                vaultFindHeadersCallback.onSuccess(results);
            }

        }));
    }


    /**
     * Adds a vault item created listener, which listens for item creation events in vault.
     * @param vaultItemCreatedListener A callback which will receive the results of the vault item
     *                                 created call.
     *
     * @see com.brinelia.device.android.vault.callback.VaultCallback
     */
    public void addListener(final VaultItemCreatedListener vaultItemCreatedListener) {
        if (isOnline(vaultItemCreatedListener)) {
            execute(() -> {
                // The subscription is opened before it is stored in the map, so a result can
                // arrive before the put below.
                MultiResultState resultState = mClient.addListener(result -> {
                    if(result.isSuccess()){
                        // Received headers are handed back through the executor, while onFailure
                        // below is called directly on whichever thread delivers the result.
                        execute(() -> vaultItemCreatedListener.onReceived(VaultConverter.fromLocalVaultItemHeader((LocalVaultItemHeader) result.getResult())));
                    } else {
                        vaultItemCreatedListener.onFailure(result.getErrors().toString());
                        // A failed result ends this subscription's entry, so a later
                        // removeListener finds nothing to cancel.
                        mListeners.remove(vaultItemCreatedListener);
                    }
                });
                // Keeps at most one subscription per listener: adding the same listener again
                // replaces the map entry and cancels the old subscription.
                MultiResultState previous = mListeners.put(vaultItemCreatedListener, resultState);
                if (previous != null) {
                    previous.cancel(error -> vaultItemCreatedListener.onFailure(error.toString()));
                }
            });
        }
    }

    /**
     * Removes an existing vault item created listener.
     * @param vaultItemCreatedListener A listener to be removed (it must have been previously added).
     */
    public void removeListener(final VaultItemCreatedListener vaultItemCreatedListener) {
        execute(() -> {
            // Removing the entry before cancelling means a repeated removeListener for the same
            // listener does nothing.
            MultiResultState resultState = mListeners.remove(vaultItemCreatedListener);
            // the listener may already be gone, e.g. after a failed result
            if (resultState != null) {
                resultState.cancel(error -> vaultItemCreatedListener.onFailure(error.toString()));
            }
        });
    }

    /**
     *  Delete a vault item from vault storage.
     *
     * @param vaultItemRef Reference to the vault item, an object of type {@link com.brinelia.device.android.vault.VaultItemRef}.
     * @param vaultDeleteCallback A callback which will receive the results of the vault delete call.
     *
     * @see com.brinelia.device.android.vault.callback.VaultCallback
     */
    public void delete(final VaultItemRef vaultItemRef, final VaultCallback<Boolean> vaultDeleteCallback) {
        if (isOnline(vaultDeleteCallback)) {
            execute(() -> {
                Result<Boolean> result = mClient.delete(new ByteSequence(vaultItemRef.getRef()));
                if (result.isSuccess()) {
                    // The service's boolean is passed through unchanged, so a successful call that
                    // returns false still reaches onSuccess.
                    vaultDeleteCallback.onSuccess(result.getResult());
                } else {
                    vaultDeleteCallback.onFailure(result.getErrors().toString());
                }
            });
        }
    }

}
