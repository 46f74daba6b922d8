/*
 * Function1 that maps an AuthorizedApi to whatever the service's subscribeHeaders returns for the
 * stored listener. The header subscription is set up by whoever later supplies the API. The
 * argument is cast to AuthorizedApi, so any other type fails with ClassCastException, and the
 * result comes back untyped as Object.
 */
package com.brinelia.device.android.localservice;

import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;

final class VaultLocalServiceImplLambda9 implements Function1 {
    private final VaultLocalServiceImpl service;
    private final MultiResultListenerWithChannel listener;

    VaultLocalServiceImplLambda9(VaultLocalServiceImpl vaultLocalServiceImpl, MultiResultListenerWithChannel multiResultListenerWithChannel) {
        this.service = vaultLocalServiceImpl;
        this.listener = multiResultListenerWithChannel;
    }

    private static Function1 get$Lambda(VaultLocalServiceImpl vaultLocalServiceImpl, MultiResultListenerWithChannel multiResultListenerWithChannel) {
        return new VaultLocalServiceImplLambda9(vaultLocalServiceImpl, multiResultListenerWithChannel);
    }

    @Override
    public Object apply(Object obj) {
        // Each apply issues a new subscribeHeaders call, reusing the same listener every time.
        return this.service.subscribeHeaders(this.listener, (AuthorizedApi) obj);
    }

    public static Function1 lambdaFactory$(VaultLocalServiceImpl vaultLocalServiceImpl, MultiResultListenerWithChannel multiResultListenerWithChannel) {
        return new VaultLocalServiceImplLambda9(vaultLocalServiceImpl, multiResultListenerWithChannel);
    }
}
