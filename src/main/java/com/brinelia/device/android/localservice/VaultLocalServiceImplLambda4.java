/*
 * Bundles a vault service and a multi-result listener into a Runnable whose run subscribes that
 * listener on the service. Code that only accepts a plain task can then perform the subscription
 * whenever it chooses to run it. Both references are stored at construction and only read
 * afterwards.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;

final class VaultLocalServiceImplLambda4 implements Runnable {
    private final VaultLocalServiceImpl service;
    private final MultiResultListenerWithChannel listener;

    VaultLocalServiceImplLambda4(VaultLocalServiceImpl vaultLocalServiceImpl, MultiResultListenerWithChannel multiResultListenerWithChannel) {
        this.service = vaultLocalServiceImpl;
        this.listener = multiResultListenerWithChannel;
    }

    private static Runnable get$Lambda(VaultLocalServiceImpl vaultLocalServiceImpl, MultiResultListenerWithChannel multiResultListenerWithChannel) {
        return new VaultLocalServiceImplLambda4(vaultLocalServiceImpl, multiResultListenerWithChannel);
    }

    @Override
    public void run() {
        this.service.subscribeListener(this.listener);
    }

    /**
     * Builds a new instance on every call, and nothing is cached or shared between the returned
     * runnables.
     */
    public static Runnable lambdaFactory$(VaultLocalServiceImpl vaultLocalServiceImpl, MultiResultListenerWithChannel multiResultListenerWithChannel) {
        return new VaultLocalServiceImplLambda4(vaultLocalServiceImpl, multiResultListenerWithChannel);
    }
}
