package com.brinelia.device.android.vault.util;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.brinelia.device.android.vault.VaultItem;

import java.util.List;

/**
 * This is a simple AsyncTaskLoader implementation specifically for use with Brinelia Vault Items
 * This loader will retrieve and keep an active update listener for Vault Items.
 * Simple usage example: <p>
 *     public Loader<List<VaultItem>> onCreateLoader(int id, Bundle args) {
 *         return new VaultItemLoader(mAppSecret, mUserId, mUserSecret, getApplicationContext());
 *     }
 *     onLoadFinished(Loader<List<VaultItem>> loader, List<VaultItem> list) {
 *          // Do something
 *     }
 *     onLoadReset(Loader<List<VaultItem>> loader)
 * </p>
 */
public class VaultItemLoader extends AsyncTaskLoader<List<VaultItem>> implements VaultContentChangedObserver  {
    private static final String TAG = VaultItemLoader.class.getSimpleName();


    private List<VaultItem> mVaultItems;
    private final VaultItemLoaderHelper mVaultItemLoaderHelper;

    /**
     * See BrineliaClient.bind() for details on why these parameters are needed.
     * @param appSecret an application secret supplied to you when you configured your app.
     * @param userId the user ID which you can use the client to act on behalf of - allows you to
     *               maintain separate namespaces.
     * @param userSecret a secure secret value which only the owner of this userID knows.
     * @param context is used to bind to the BrineliaService
     */
    public VaultItemLoader(String appSecret, String userId, String userSecret, Context context) {
        super(context);
        mVaultItemLoaderHelper = new VaultItemLoaderHelper(appSecret, userId, userSecret, context, this);
    }

    /**
     * Implement {@link android.content.AsyncTaskLoader#loadInBackground}
     * @return list of VaultItems
     */
    @Override
    public List<VaultItem> loadInBackground() {
        return mVaultItemLoaderHelper.loadInBackground();
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(List<VaultItem> vaultItems) {
        if (isReset()) {
            // An async query came in while the loader is stopped
            mVaultItemLoaderHelper.onCleanup();
        }
        mVaultItems = vaultItems;

        if (isStarted()) {
            super.deliverResult(vaultItems);
        }
    }

    /* Runs on the UI thread */
    @Override
    protected void onStartLoading() {
        if (mVaultItems != null) {
            deliverResult(mVaultItems);
        }

        if (takeContentChanged() || mVaultItems == null) {
            forceLoad();
        }
    }

    /* Runs on the UI thread */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /* Runs on the UI thread */
    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources held by the helper.
        mVaultItemLoaderHelper.onCleanup();
    }

    /**
     * This implements the VaultContentChangedObserver
     */
    public void onVaultContentChanged() {
        onContentChanged();
    }

}
