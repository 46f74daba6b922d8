/*
 * Holds the AuthorizedApi for one connection thread and marks it authorized on the first setApi
 * call; nothing ever clears the flag, even setApi(null).
 */
package com.brinelia.device.android.transport;

import com.brinelia.device.common.api.AuthorizedApi;

/**
 * Container for API object
 */
public class ApiContainer {

    private AuthorizedApi mApi;
    private boolean isAuthorized = false;

    public boolean isAuthorized() {
        return isAuthorized;
    }

    public AuthorizedApi getApi() {
        return mApi;
    }

    public void setApi(AuthorizedApi api) {
        mApi = api;
        isAuthorized = true;
    }
}
