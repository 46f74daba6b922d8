/*
 * Callback that receives each raw message payload as bytes.
 */
package com.brinelia.linguafranca.wire.types;

public interface MessageListener {
    void onMessage(byte[] payload);
}
