package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.device.common.utils.LF;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;

public class ConversationMassageHighWaterMarkManager {

    private final KeyValueStore store;

    public ConversationMassageHighWaterMarkManager(KeyValueStore store){
        this.store = store;
    }

    /**
     * Stores new sequence value for given conversation's queue. This method is blocking.
     * @return reference for conversation
     */
    public VaultItemRef updateSequenceValue(VaultItemRef ref, QUID queueId, ByteSequence sequenceValue){


        store.store(KeyValueStore.Namespace.CONVERSATION_MESSAGE_HIGH_WATER_MARK, key(ref, queueId), LF.serialize(sequenceValue, ByteSequence.marshaller));
        return ref;
    }

    /**
     * Returns current sequence value from store
     */
    public Set<ByteSequence> currentSequenceValue(VaultItemRef ref, QUID queueId){

        return store.<byte[]>fetch(KeyValueStore.Namespace.CONVERSATION_MESSAGE_HIGH_WATER_MARK, key(ref, queueId))
                .transform(seqBytes -> Set.<ByteSequence>fromNullable(LF.deserialize(seqBytes, ByteSequence.unmarshaller)))
                .or(Set.<ByteSequence>empty());
    }

    // each queue of a conversation has a high-water mark of its own
    private static String key(VaultItemRef ref, QUID queueId) {
        return ref + "/" + queueId;
    }
}
