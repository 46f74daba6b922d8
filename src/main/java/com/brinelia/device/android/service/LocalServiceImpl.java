/*
 * Android service that, when created, registers the local service implementations in a
 * ServiceRegistry and starts an AndroidSdkListener thread serving that registry at SERVER_ADDRESS.
 * Clients that bind get a QredoserviceImpl binder, which hands out access tokens and records each
 * one in the static token map created here. onCreate must run before any token is issued or
 * getTokenMap is read, since the map only exists after it. onDestroy closes the authorization
 * implementation and the listener thread.
 */
package com.brinelia.device.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.brinelia.device.android.localservice.AppAuthorizationImpl;
import com.brinelia.device.android.localservice.ConversationLocalServiceImpl;
import com.brinelia.device.android.localservice.ConversationMessageLocalServiceImpl;
import com.brinelia.device.android.localservice.RendezvousLocalServiceImpl;
import com.brinelia.device.android.localservice.VaultLocalServiceImpl;
import com.brinelia.device.android.transport.AndroidInvocationLogger;
import com.brinelia.device.android.transport.AndroidSdkListener;
import com.brinelia.device.android.transport.NoOpMetricsCollector;
import com.brinelia.device.common.AppAuthorizationService;
import com.brinelia.device.common.ConversationLocalService;
import com.brinelia.device.common.ConversationMessageLocalService;
import com.brinelia.device.common.RendezvousLocalService;
import com.brinelia.device.common.VaultLocalService;
import com.brinelia.linguafranca.wire.service.ServiceRegistry;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalServiceImpl extends Service {
    private final Logger log = LoggerFactory.getLogger(getClass());
    public static final String SERVER_ADDRESS = "com.brinelia.device.android.lf";
    private AndroidSdkListener mServerListenerThread;
    private ServiceRegistry mRegistry;
    /**
     * Static, so QredoserviceImpl can reach it without a service reference; each onCreate replaces
     * it with a fresh empty map, so tokens from an earlier service instance are dropped.
     */
    private static ConcurrentHashMap<String, String> tokenMap;

    private QredoserviceImpl qredoserviceImpl;

    private AppAuthorizationImpl appAuthorizationImpl;

    public LocalServiceImpl() {
    }

    /**
     * Every bind gets the same binder instance, whatever the intent holds.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return qredoserviceImpl;
    }

    @Override
    public void onCreate() {
        log.debug("Creating Local service.");
        Context context = getApplicationContext();
        qredoserviceImpl = new QredoserviceImpl(context);


        // Made before registration and before the listener starts, so the map exists before any
        // token can be issued.
        tokenMap = new ConcurrentHashMap<>();
        try {
            // Asks Google Play services to update the security provider; either failure is only
            // printed, and start-up goes on with the provider it has.
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        log.debug("Register Local services.");
        // Each ServiceInterface class maps to one implementation, and all of them share the
        // application context.
        mRegistry = new ServiceRegistry(new AndroidInvocationLogger(), new NoOpMetricsCollector());
        appAuthorizationImpl = new AppAuthorizationImpl(context);
        mRegistry.register(AppAuthorizationService.ServiceInterface.class, appAuthorizationImpl);
        mRegistry.register(VaultLocalService.ServiceInterface.class, new VaultLocalServiceImpl(context));
        mRegistry.register(RendezvousLocalService.ServiceInterface.class, new RendezvousLocalServiceImpl(context));
        mRegistry.register(ConversationLocalService.ServiceInterface.class, new ConversationLocalServiceImpl(context));
        mRegistry.register(ConversationMessageLocalService.ServiceInterface.class, new ConversationMessageLocalServiceImpl(context));


        log.debug("Firing up the listener.");
        mServerListenerThread = new AndroidSdkListener(SERVER_ADDRESS, mRegistry, getApplicationContext());
        mServerListenerThread.start();
        // onCreate does not return until the listener's ready object releases, so the service
        // counts as created only once the listener is up.
        mServerListenerThread.ready.block();
    }

    @Override
    public void onDestroy() {
        log.debug("Stop Local service");
        // Runs before the listener is closed; closeQuietly then swallows any IOException from the
        // listener.
        appAuthorizationImpl.close();
        IOUtils.closeQuietly(mServerListenerThread);
        super.onDestroy();
    }

    /**
     * Returns null until onCreate has run, and the raw map type leaves callers unchecked.
     */
    public static ConcurrentHashMap getTokenMap() {
        return tokenMap;
    }
}
