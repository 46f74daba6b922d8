/*
 * Keeps one process-wide client that every caller shares. bind registers a caller's connection
 * object and, if no client exists yet, binds to a local Android service. When the service
 * connects, its callback fetches an access token and hands authorization to a background task. On
 * success that task builds the client, whose four managers share one socket transport, executor,
 * online checker and logger, and reports it to every registered connection; on failure it closes
 * the transport and reports failure. The set of registered connections works as a reference count:
 * unbind removes one, and when none remain a delayed unbind is posted, which a later bind cancels.
 * A service disconnect notifies every connection and clears the client, so the next bind starts
 * over.
 */
package com.brinelia.device.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.brinelia.android.BrineliaServiceInterface;
import com.brinelia.device.android.conversation.ConversationManager;
import com.brinelia.device.android.conversationmessage.ConversationMessageManager;
import com.brinelia.device.android.rendezvous.RendezvousManager;
import com.brinelia.device.android.service.LocalServiceImpl;
import com.brinelia.device.android.transport.LocalSocketTransport;
import com.brinelia.device.android.vault.VaultManager;
import com.brinelia.device.common.AppAuthorizationService;
import com.brinelia.linguafranca.client.DefaultClientLogger;
import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Transport;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BrineliaClient {

    private static final String TAG = "BrineliaClient";

    private final Transport mTransport;

    private final VaultManager mVaultManager;

    private final RendezvousManager mRendezvousManager;

    private final ConversationManager mConversationManager;

    private final ConversationMessageManager mConversationMessageManager;

    /**
     * A shared cached pool: the authorizer runs here, and so does the work of every manager of
     * every client instance.
     */
    private static final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    /**
     * The no-argument Handler uses the looper of the thread that first initializes this class, so
     * the delayed unbind runs on that thread.
     */
    private static final Handler mUnbindHandler = new Handler();

    /**
     * Sixty seconds in milliseconds. Unbinding waits this long after the last connection leaves,
     * so a quick rebind reuses the live client.
     */
    private final static long DEFAULT_UNBIND_DELAY = 60000L;

    /**
     * Registered callers. Its size is the reference count, and connections that are equal by
     * equals and hashCode count once.
     */
    private final static HashSet<BrineliaConnection> mBrineliaConnectionSet = new HashSet<BrineliaConnection>();
    //create the global service binder
    private static final LocalServiceBinder mServiceBinder = new LocalServiceBinder();
    //In Memory logging of errors etc.
    private static final ClientLogger clientLogger = new DefaultClientLogger();

    /**
     * The current binding, replaced on each fresh bind and cleared by the delayed unbind.
     * Disconnect events from any other connection object are ignored.
     */
    private static LocalServiceConnection mLocalServiceConnection;
    /**
     * Non-null while an authorization is running or after one has succeeded, which stops repeated
     * service-connected callbacks from authorizing again.
     */
    private static ApplicationAuthorizer mApplicationAuthorizer;
    /**
     * The shared client: null until authorization succeeds, and null again after cleanup.
     */
    private static BrineliaClient mInstance;
    private static Application mApplication;
    private static String mPackageName;

    /**
     * Asynchronous connection method.
     */
    synchronized public static void bind(String appSecret, String userId, String userSecret, Context context, BrineliaConnection brineliaConnection)
    {
        // Registering first puts this caller in the later success or failure broadcast.
        // Registering the same connection twice throws a RuntimeException before anything else
        // happens.
        putInSetWithCheck(brineliaConnection);
        // Cancels any pending delayed unbind, so the live client survives.
        cancelDelayedUnbind();
        // With an existing client, the callback fires at once on the caller's thread.
        if (null != mInstance)
        {
            //return ref count instance if it exists
            brineliaConnection.onSuccess(mInstance);
        } else {
            //get the app
            mApplication = ((Application) context.getApplicationContext());
            // This package name limits the bind intent to the app's own package.
            mPackageName = context.getPackageName();
            //bind to the service, then release the previous binding
            LocalServiceConnection previous = mLocalServiceConnection;
            // The credentials stay on the connection until the service connects and authorization
            // starts.
            mLocalServiceConnection = new LocalServiceConnection(appSecret, userId, userSecret);
            // If bindService returns false, only this caller is told of the failure, and it stays
            // in the set.
            if (!mServiceBinder.bindToService(mApplication, mLocalServiceConnection))
                brineliaConnection.onFailure("Binding to Brinelia Service Failed");
            // The old binding is released only after the new one has been requested. Its later
            // disconnect callback is ignored because it no longer matches mLocalServiceConnection.
            if (null != previous)
                mServiceBinder.unbindFromService(mApplication, previous);
        }
    }

    /**
     * Throws if this connection was never bound. The client is torn down only after the delay, and
     * only if no connection is registered by then.
     */
    synchronized public static void unbind(BrineliaConnection brineliaConnection)  {
        removeFromSetWithCheck(brineliaConnection);
        postDelayedUnbind();
    }

    public VaultManager getVaultManager() {
        return mVaultManager;
    }

    public RendezvousManager getRendezvousManager() {
        return mRendezvousManager;
    }

    public ConversationManager getConversationManager() {
        return mConversationManager;
    }

    public ConversationMessageManager getConversationMessageManager() {
        return mConversationMessageManager;
    }

    /**
     * All four managers share this one transport, the static executor, a single online checker and
     * the static logger.
     */
    private BrineliaClient(Application applicationContext, Transport transport) {
        OnlineChecker onlineChecker = new OnlineChecker(applicationContext);
        mTransport = transport;
        mVaultManager = new VaultManager(mTransport, mExecutorService, onlineChecker, clientLogger);
        mRendezvousManager = new RendezvousManager(mTransport, mExecutorService, onlineChecker, clientLogger);
        mConversationManager = new ConversationManager(mTransport, mExecutorService, onlineChecker, clientLogger);
        mConversationMessageManager = new ConversationMessageManager(mTransport, mExecutorService, onlineChecker, clientLogger);
    }

    synchronized private static int getRefCount() {
        return mBrineliaConnectionSet.size();
    }

    synchronized private static void putInSetWithCheck(BrineliaConnection brineliaConnection) {
        if (!mBrineliaConnectionSet.add(brineliaConnection)) {
            throw new RuntimeException("You can only bind to a BrineliaClient once per BrineliaConnection");
        }
    }

    synchronized private static void removeFromSetWithCheck(BrineliaConnection brineliaConnection) {
        if (!mBrineliaConnectionSet.remove(brineliaConnection)) {
            throw new RuntimeException("You never previously bound from this BrineliaConnection");
        }
    }

    synchronized private static void postDelayedUnbind() {
        // Example: two binds and then one unbind leave a count of 1, so nothing is posted.
        if (getRefCount() < 1) {
            mUnbindHandler.postDelayed(mUnbindRunnable, DEFAULT_UNBIND_DELAY);
        }
    }

    synchronized private static void cancelDelayedUnbind() {
        mUnbindHandler.removeCallbacks(mUnbindRunnable);
    }

    /**
     * An IOException from close is only logged.
     */
    synchronized private void closeTransport() {
        if (null != mTransport) {
            try {
                mTransport.close();
            } catch (IOException ex) {
                Log.e(TAG, "Error closing transport: " + ex.getMessage());
            }
        }
    }

    /**
     * On success each caller receives whatever mInstance holds at that moment.
     */
    synchronized private static void invokeAllConnections(boolean isSuccess) {
        for (BrineliaConnection brineliaConnection : mBrineliaConnectionSet) {
            if (isSuccess) {
                brineliaConnection.onSuccess(mInstance);
            } else {
                brineliaConnection.onFailure("Connection Failure");
            }
        }
    }

    private static class LocalServiceConnection implements ServiceConnection {

        private final String mUserId;
        private final String mAppSecret;
        private final String mUserSecret;

        public LocalServiceConnection(String appSecret, String userId, String userSecret) {
                this.mAppSecret = appSecret;
                this.mUserId = userId;
                this.mUserSecret = userSecret;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "Binder connected " + name);
            // The check is on the authorizer, not the client, so a reconnect of the same binding
            // does not re-authorize until cleanup or a failed attempt clears it.
            if (null == mApplicationAuthorizer) {
                BrineliaServiceInterface brineliaServiceInterface = BrineliaServiceInterface.Stub.asInterface(service);
                try {
                    // A remote call. On RemoteException it is only logged; the authorizer stays
                    // null, so a later service connection tries again.
                    String token = brineliaServiceInterface.getAccessToken();
                    mApplicationAuthorizer = new ApplicationAuthorizer(mUserId, mUserSecret, token, mAppSecret);
                    // The blocking authorization runs on the shared executor, not on the callback
                    // thread.
                    mExecutorService.submit(mApplicationAuthorizer);
                } catch (RemoteException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Binder disconnected " + name);
            // Stops after logging for bindings that have already been replaced.
            if (this != mLocalServiceConnection) return; //a released binding
            //cancel any possible deferred unbind
            mUnbindHandler.removeCallbacks(mUnbindRunnable);
            //call all interested clients and inform the service has disconnected
            for (BrineliaConnection brineliaConnection : mBrineliaConnectionSet) {
                brineliaConnection.onDisconnected();
            }
            //clean up the client, ready for rebinding
            cleanupClient();
        }
    }

    private static class LocalServiceBinder {

        public LocalServiceBinder() {
        }

        public boolean bindToService(Context context, LocalServiceConnection localServiceConnection) {
            Intent mIntent;
            mIntent = new Intent(context.getApplicationContext(), LocalServiceImpl.class);
            // The intent resolves only within this application's own package.
            mIntent.setPackage(mPackageName);
            // BIND_AUTO_CREATE starts the service if it is not already running.
            return context.bindService(mIntent, localServiceConnection, Context.BIND_AUTO_CREATE);
        }

        public void unbindFromService(Context context, LocalServiceConnection localServiceConnection) {
                context.unbindService(localServiceConnection);
        }
    }

    private static class ApplicationAuthorizer implements Runnable {
        /**
         * The local socket name the authorizer's transport connects to. After a successful
         * authorization the client reuses this same transport.
         */
        private static final String SERVER_ADDRESS = "com.brinelia.device.android.lf";
        private final Transport mTransport;
        private final String mToken;
        private final String mUserId;
        private final String mAppSecret;
        private final String mUserSecret;
        private final AppAuthorizationService.Interface mAuthClient;

        public ApplicationAuthorizer(String userId, String userSecret, String token, String appSecret) {
            mTransport = new LocalSocketTransport(SERVER_ADDRESS);
            mAuthClient = AppAuthorizationService.createClient(mTransport, clientLogger);
            mToken = token;
            mUserId = userId;
            mUserSecret = userSecret;
            mAppSecret = appSecret;
        }

        @Override
        public void run() {
            // Blocks the executor thread until the authorization service answers.
            Result<String> authResult = mAuthClient.authorizeApp(mToken, mAppSecret, mUserId, mUserSecret);
            // A client is built only when none exists and authorization succeeded. If a client
            // already exists, even a successful result takes the else branch, closing this new
            // transport and broadcasting failure.
            if (null == mInstance && authResult.isSuccess()) {
                mInstance = new BrineliaClient(mApplication, mTransport);
                invokeAllConnections(true);
            } else {
                closeTransport();
                if (null == mInstance) mApplicationAuthorizer = null; // a later bind authorizes again
                invokeAllConnections(false);
            }
        }

        private void closeTransport() {
            if (null != mTransport) {
                try {
                    mTransport.close();
                } catch (IOException ex) {
                    Log.e(TAG, "Error closing transport: " + ex.getMessage());
                }
            }
        }
    }

    private static Runnable mUnbindRunnable = new Runnable() {
        @Override
        public void run() {
            // Checks again at run time, so it does nothing if no client was built or a connection
            // has since been registered.
            if (null != mInstance && getRefCount() < 1) {
                synchronized (mInstance) {
                    //unbind from the service
                    mServiceBinder.unbindFromService(mApplication, mLocalServiceConnection);
                    // Clearing the field makes the coming disconnect callback of this binding be
                    // ignored.
                    mLocalServiceConnection = null;
                    //reset, ready for another bind
                    cleanupClient();
                }
            }
        }
    };


    /**
     * Closes the client's transport and clears both the authorizer and the instance, so the next
     * bind performs a fresh service bind and authorization.
     */
    private static void cleanupClient() {
        //clean up
        if (null != mInstance) {
            mInstance.closeTransport();
        }
        mApplicationAuthorizer = null;
        mInstance = null;
    }


}
