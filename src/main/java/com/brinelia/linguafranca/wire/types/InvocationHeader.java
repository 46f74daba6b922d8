/*
 * Builds an invocation header through two factories, invoke and cancel, which differ only in the
 * flag they set; the private constructor rejects null credentials with IllegalArgumentException,
 * so every instance holds credentials.
 */
package com.brinelia.linguafranca.wire.types;

/**
 * Says whether a message invokes an operation or cancels one, and with which app's credentials.
 */
public class InvocationHeader {

    /**
     * True for an invocation, false for a cancellation; isInvoke reports it.
     */
    private final boolean invoke;
    private final AppCredentials appCredentials;

    private InvocationHeader(boolean invoke, AppCredentials appCredentials) {
        if (appCredentials == null) throw new IllegalArgumentException("appCredentials must not be null");
        this.invoke = invoke;
        this.appCredentials = appCredentials;
    }

    public static InvocationHeader invoke(AppCredentials appCredentials) {
        return new InvocationHeader(true, appCredentials);
    }

    public static InvocationHeader cancel(AppCredentials appCredentials) {
        return new InvocationHeader(false, appCredentials);
    }

    public boolean isInvoke() {
        return invoke;
    }

    public AppCredentials getAppCredentials() {
        return appCredentials;
    }
}
