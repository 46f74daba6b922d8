/*
 * Loads a user's vault items through a bound BrineliaClient by blocking the calling thread on
 * CountDownLatch waits, which the asynchronous client callbacks release, each capped at 30
 * seconds. loadInBackground binds once and waits for the connection. On the first load it lists
 * every header and fetches each item in turn into a shared list, and when a content observer was
 * supplied it also registers a listener that fetches newly created items and notifies the
 * observer. Each load returns a snapshot copy of that list, and onCleanup removes the listener,
 * unbinds and resets state so the next load starts over with a fresh bind and listing.
 */
package com.brinelia.device.android.vault.util;

import android.content.Context;
import android.util.Log;

import com.brinelia.device.android.BrineliaClient;
import com.brinelia.device.android.BrineliaConnection;
import com.brinelia.device.android.vault.VaultItem;
import com.brinelia.device.android.vault.VaultItemHeader;
import com.brinelia.device.android.vault.callback.VaultCallback;
import com.brinelia.device.android.vault.callback.VaultItemCreatedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * For use by VaultItemLoader
 */
public class VaultItemLoaderHelper {

    private static final String TAG = VaultItemLoaderHelper.class.getSimpleName();
    private static final int DEFAULT_TIMEOUT_SECONDS = 30;
    private final String mAppSecret;
    private final String mUserId;
    private final String mUserSecret;
    private final ArrayList<VaultItem> mVaultItems;
    private final Context mContext;
    private final VaultContentChangedObserver mContentChangedObserver;
    private BrineliaClient mClient;

    /**
     * Set once bind is requested and cleared by onCleanup, so repeated loads reuse one binding
     * instead of binding again.
     */
    private boolean mCalledBind;
    /**
     * Created for each bind and released only by onSuccess, so a failed or unanswered bind leaves
     * waiters to run out the 30-second timeout.
     */
    private CountDownLatch mBrineliaClientLatch;
    /**
     * True only when an observer was given to the constructor; it decides whether the first load
     * also listens for newly created items.
     */
    private boolean mAllFuture;
    /**
     * Tracks listener registration so onCleanup removes the listener only when it was added.
     */
    private boolean mIsListening;
    private boolean mIsFirstTimeLoad = true;

    public VaultItemLoaderHelper(String appSecret, String userId, String userSecret, Context context,
                                 VaultContentChangedObserver contentChangedObserver) {
        mAppSecret = appSecret;
        mUserId = userId;
        mUserSecret = userSecret;
        mContext = context;
        mContentChangedObserver = contentChangedObserver;
        if (mContentChangedObserver != null) {
            mAllFuture = true;
        }
        mVaultItems = new ArrayList<VaultItem>();
    }

    //this event handler is called when the BrineliaClient has been bound successfully.
    private BrineliaConnection mConnection = new BrineliaConnection() {

        @Override
        public void onDisconnected() {
            Log.d(TAG, "Client disconnected");
        }

        @Override
        public void onFailure(String s) {
            Log.d(TAG, "Failed to get client: " + s);
        }

        @Override
        public void onSuccess(BrineliaClient brineliaClient) {
            // Assigned before countDown so the thread returning from await in waitForCountdown
            // sees the client set.
            mClient = brineliaClient;
            mBrineliaClientLatch.countDown();
        }
    };

    public List<VaultItem> loadInBackground() {

        // Returns null rather than an empty list when no client arrives within 30 seconds, so
        // callers must handle null.
        if (!waitForClient()) {
            Log.e(TAG, "Timeout waiting for brinelia client");
            return null;
        }

        if (mIsFirstTimeLoad) {
            return firstTimeLoad();
        }
        // Must be a subsequent load
        return subsequentLoad();
    }

    public void onCleanup() {
        mVaultItems.clear();
        // mIsListening becomes true only after a client was obtained, so mClient is set when the
        // listener is removed here, before unbinding.
        if (mIsListening) {
            mIsListening = false;
            mClient.getVaultManager().removeListener(mVaultItemCreatedListener);
        }
        // Unbinding here, together with resetting mIsFirstTimeLoad, makes the next
        // loadInBackground bind again and redo the full listing.
        if (mCalledBind) {
            BrineliaClient.unbind(mConnection);
            mCalledBind = false;
        }
        mIsFirstTimeLoad = true;
    }

    private List<VaultItem> firstTimeLoad() {
        // Cleared before listing, so a listing that fails or times out is not retried by later
        // loads; only onCleanup re-enables it.
        mIsFirstTimeLoad = false;
        listVaultItems();
        if (mAllFuture) {
            listenVaultItems();
        }
        return copyVaultItems();
    }

    private List<VaultItem> subsequentLoad() {
        return copyVaultItems();
    }

    /**
     * Returns a new list so the caller's result does not change as the listener adds items later;
     * it shares its lock with getVaultItem, so a copy is not taken while a fetch holds the lock.
     */
    private synchronized List<VaultItem> copyVaultItems() {
        List<VaultItem> vaultItems = new ArrayList<>();
        vaultItems.addAll(mVaultItems);
        return vaultItems;
    }

    private void listVaultItems() {
        final CountDownLatch waitForResults = new CountDownLatch(1);

        final VaultCallback<Set<VaultItemHeader>> vaultCallback = new VaultCallback<Set<VaultItemHeader>>() {
            @Override
            public void onSuccess(Set<VaultItemHeader> vaultItemHeaders) {
                if (vaultItemHeaders.size() == 0) {
                    waitForResults.countDown();
                } else {
                    // Item fetches run inside this callback, so the latch is released only after
                    // every header's item has been fetched or has timed out, and the outer
                    // 30-second wait spans the listing plus all those fetches.
                    getVaultItems(vaultItemHeaders);
                    waitForResults.countDown();
                }
            }

            @Override
            public void onFailure(String s) {
                Log.e(TAG, "Failure in listVaultItems(): " + s);
                // Failures still release the latch, so the load goes on with whatever items were
                // gathered instead of waiting out the timeout.
                waitForResults.countDown();
            }
        };

        mClient.getVaultManager().listHeaders(vaultCallback);
        if (!waitForCountdown(waitForResults)) {
            Log.e(TAG, "Timeout in listVaultItems()");
        }
    }

    private void getVaultItems(Set<VaultItemHeader> vaultItemHeaders){
        for (VaultItemHeader vaultItemHeader : vaultItemHeaders) {
            getVaultItem(vaultItemHeader);
        }
    }

    /**
     * Synchronized so fetches from the initial listing and from the creation listener run one at a
     * time; a failed or timed-out fetch only logs, and that item is left out of the list.
     */
    synchronized private void getVaultItem(VaultItemHeader vaultItemHeader) {
        final CountDownLatch waitForResults = new CountDownLatch(1);
        VaultCallback<VaultItem> vaultCallback = new VaultCallback<VaultItem>() {
            @Override
            public void onSuccess(VaultItem vaultItem) {
                mVaultItems.add(vaultItem);
                waitForResults.countDown();
            }

            @Override
            public void onFailure(String s) {
                Log.e(TAG, "Failure in getVaultItems(): " + s);
                waitForResults.countDown();
            }
        };
        mClient.getVaultManager().get(vaultItemHeader.getRef(), vaultCallback);
        if (!waitForCountdown(waitForResults)) {
            Log.e(TAG, "Timeout in getVaultItem()");
        }
    }

    private void listenVaultItems() {
        mClient.getVaultManager().addListener(mVaultItemCreatedListener);
        mIsListening = true;
    }

    //this event handler is called when a new item is added to the vault.
    private VaultItemCreatedListener mVaultItemCreatedListener = new VaultItemCreatedListener() {
        @Override
        public void onReceived(VaultItemHeader vaultItemHeader) {
            // The new item is fetched before the observer is told, so it is already in the list
            // when the observer is notified.
            getVaultItem(vaultItemHeader);
            if (mContentChangedObserver != null) {
                mContentChangedObserver.onVaultContentChanged();
            }
        }

        @Override
        public void onFailure(String s) {
            Log.e(TAG, "Error listening on vault: " + s);
        }
    };

    private boolean waitForClient() {
        // Binds only once per cleanup cycle; after a success the latch is already at zero, so
        // later calls return at once, while after a timeout later calls wait again on the same
        // latch without rebinding.
        if (!mCalledBind) {
            mBrineliaClientLatch = new CountDownLatch(1);
            mCalledBind = true;
            BrineliaClient.bind(mAppSecret, mUserId, mUserSecret, mContext, mConnection );
        }
        return waitForCountdown(mBrineliaClientLatch);
    }


    /**
     * Returns false on timeout or on interruption, and every caller treats the two alike.
     */
    private boolean waitForCountdown(CountDownLatch countDownLatch) {
        try {
            return countDownLatch.await(DEFAULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }
}
