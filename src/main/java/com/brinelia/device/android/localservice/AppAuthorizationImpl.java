/*
 * Authorizes an app by consuming the app id registered under a token, initializing an API with
 * SQLite-backed stores and a vault cache, starting index subscriptions on four vault managers and
 * storing the API in the calling thread's container. The outcome is reported through a promise:
 * the app id on success, a general client error on failure. close undoes this for whatever API the
 * current thread's container holds.
 */
package com.brinelia.device.android.localservice;

import android.content.Context;
import android.util.Log;

import com.brinelia.device.android.service.LocalServiceImpl;
import com.brinelia.device.android.service.data.LruVaultCache;
import com.brinelia.device.android.service.data.PersistenceOpenHelper;
import com.brinelia.device.android.service.data.SQLiteBlobStore;
import com.brinelia.device.android.service.data.SQLiteKeyValueStore;
import com.brinelia.device.android.transport.ApiContainer;
import com.brinelia.device.android.transport.PerThreadApi;
import com.brinelia.device.common.AppAuthorizationService;
import com.brinelia.device.common.api.Api;
import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.device.common.user.UserInitialization;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.Failure;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.PromiseResult;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Success;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

/**
 * An implementation of AppAuthorizationService.ServiceInterface
 *
 */
public class AppAuthorizationImpl implements AppAuthorizationService.ServiceInterface {
    private final Logger log = LoggerFactory.getLogger(this.getClass());

    /**
     * Used to open the persistence helper and the LRU vault cache.
     */
    private final Context mContext;

    public AppAuthorizationImpl(Context context) {
        mContext = context;
    }

    @Override
    public Result<String> authorizeApp(final String token, final String appSecret, final String userId, final String userPassword) {
        final PromiseResult<String> promiseResult = new PromiseResult<>();
        // Captured before the asynchronous chain so the API is stored in the caller's container,
        // whichever thread the subscribe callback runs on.
        final ApiContainer apiContainer = PerThreadApi.getApiContainer();
        // remove from token map and use this value
        final String appId = (String) LocalServiceImpl.getTokenMap().remove(token);

        final UserInitialization userInitialization = new UserInitialization(appId, userId, userPassword);
        final PersistenceOpenHelper persistenceOpenHelper = new PersistenceOpenHelper(mContext);

        // The token only starts the chain; initialization uses the appId and secret captured
        // above.
        Observable.just(token)
                .flatMap(mToken ->
                        Api.initForApplication(appId, appSecret, new SQLiteKeyValueStore(persistenceOpenHelper),
                                new SQLiteBlobStore(persistenceOpenHelper), new LruVaultCache(mContext), userInitialization)
                )
                .subscribe(api -> {
                    // The cast assumes initialization emits an AuthorizedApi; anything else fails
                    // here rather than in later calls.
                    final AuthorizedApi authorizedApi = (AuthorizedApi) api;
                    authorizedApi.getUserVaultManager().startSubscribeForIndex();
                    authorizedApi.getRendezvousSystemVaultManager().startSubscribeForIndex();
                    authorizedApi.getConversationSystemVaultManager().startSubscribeForIndex();
                    authorizedApi.getConversationMessageSystemVaultManager().startSubscribeForIndex();
                    // Stored only after all four subscriptions start, and before the promise is
                    // fulfilled, so a waiter that sees success can read the API.
                    apiContainer.setApi(authorizedApi);
                    promiseResult.fulfil(new Success<>(appId));
                }, throwable -> {
                    Log.e("AuthorizeApp", throwable.toString());
                    // The throwable's message becomes the error text under the general client
                    // error code.
                    promiseResult.fulfil(new Failure<>(Sequence.create(new ErrorInfo(ErrorInfo.GENERAL_CLIENT_ERROR, throwable.getMessage()))));
                }
            );
        // May be returned before it is fulfilled if initialization emits later.
        return promiseResult;
    }

    public void close() {
        // Reads the current thread's container, so close must run where authorizeApp stored the
        // API; with no API it does nothing.
        final AuthorizedApi api = PerThreadApi.getApiContainer().getApi();
        if (api != null) {
            api.getUserVaultManager().stopSubscribeForIndex();
            api.getRendezvousSystemVaultManager().stopSubscribeForIndex();
            api.getConversationSystemVaultManager().stopSubscribeForIndex();
            api.getConversationMessageSystemVaultManager().stopSubscribeForIndex();
            // Subscriptions are stopped before the API is closed.
            api.close();
        }
    }

    @Override
    public void _cancelOperation(InterchangeHeader ih) {
        throw new UnsupportedOperationException("Not supported for AppAuthorizationService");
    }

}
