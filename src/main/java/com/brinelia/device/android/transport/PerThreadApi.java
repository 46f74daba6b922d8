/*
 * Lazily creates one ApiContainer per calling thread from a single static instance; repeated calls
 * from the same thread always return that thread's container.
 */
package com.brinelia.device.android.transport;

/**
 * Separate Api objects per thread
 */
public class PerThreadApi {

    private static final PerThreadApi perThreadApi = new PerThreadApi();
    private ThreadLocal<ApiContainer> apiContainerThreadLocal = new ThreadLocal<>();

    private PerThreadApi() {}

    public static synchronized ApiContainer getApiContainer() {
        ThreadLocal<ApiContainer> thisThreadApi = perThreadApi.apiContainerThreadLocal;
        if ( thisThreadApi.get() == null ) {
            thisThreadApi.set( new ApiContainer() );
        }
        return thisThreadApi.get();
    }
}
