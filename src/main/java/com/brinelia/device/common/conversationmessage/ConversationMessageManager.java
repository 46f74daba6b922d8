/*
 * Declares the operations on conversation messages: sending a message into a conversation,
 * fetching or deleting one by ref, and listing inbound or outbound messages or getting their
 * streams for a ref, each answered through an RxJava Observable.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.ConversationMessage;
import com.brinelia.common.VaultItemRef;

import rx.Observable;

public interface ConversationMessageManager {

    Observable<VaultItemRef> send(VaultItemRef conversation, ConversationMessage conversationMessage);

    Observable<ConversationMessageDesc> get(VaultItemRef ref);

    Observable<ConversationMessageDesc> listInboundMessages(VaultItemRef conversation);

    Observable<ConversationMessageDesc> listOutboundMessages(VaultItemRef conversation);

    Observable<Boolean> delete(VaultItemRef ref);


    Observable<ConversationMessageDesc> inboundMessages(VaultItemRef ref);

    Observable<ConversationMessageDesc> outboundMessages(VaultItemRef refObservable);

}
