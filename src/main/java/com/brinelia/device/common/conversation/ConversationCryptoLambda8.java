/*
 * Writer callback for ownership signing that delegates to
 * ConversationCrypto.writeSubscribeInboundArgs with the writer it is given.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.signing.OwnershipSigningHelper;
import com.brinelia.linguafranca.wire.WireFormatWriter;

import java.io.IOException;

final class ConversationCryptoLambda8 implements OwnershipSigningHelper.WireFormatWriterConsumer {

    @Override
    public void accept(WireFormatWriter w) throws IOException {
        ConversationCrypto.writeSubscribeInboundArgs(w);
    }
}
