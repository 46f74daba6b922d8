package com.brinelia.device.android;

public interface DisconnectedCallback {

    /**
     * Method is called when the client is disconnected
     */
    public void onDisconnected();
}
