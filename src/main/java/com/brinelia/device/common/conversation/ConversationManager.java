package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;

import rx.Observable;

public interface ConversationManager {

    /** Marks (as a metadata key, and as its data type) the message that leave sends to the counterpart. */
    String COUNTERPART_LEFT = "counterpartLeft";

    Observable<ConversationDesc> get(VaultItemRef conversationRef);

    Observable<ConversationDesc> listAll();

    Observable<ConversationDesc> list(String tag);

    Observable<ConversationDesc> list(VaultItemRef rendezvousRef);

    Observable<ConversationDesc> conversations(VaultItemRef description);

    Observable<ConversationDesc> responses(VaultItemRef description);

    Observable<Boolean> leave(VaultItemRef conversationRef);

    Observable<Boolean> delete(VaultItemRef conversationRef);
}
