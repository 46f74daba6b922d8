/*
 * Saves one sequence value per rendezvous in the high-water-mark namespace of a KeyValueStore,
 * keyed by the rendezvous item id's string form.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.persistence.KeyValueStore;

public class ConversationHighWaterMarkManager {

    private final KeyValueStore store;

    public ConversationHighWaterMarkManager(KeyValueStore store) {

        this.store = store;
    }

    public long currentSequenceValue(VaultItemRef rendezvousRef) {

        // Falls back to 0 through or() when nothing is stored. The stored object is cast to Long.
        return (Long) store.fetch(KeyValueStore.Namespace.CONVERSATION_HIGH_WATER_MARK, rendezvousRef.getItemId().toString()).or(0l);
    }

    public long updateSequenceValue(VaultItemRef rendezvousRef, long sequenceValue) {

        // Overwrites any earlier value without comparing, so a lower number replaces a higher one.
        // It returns the argument unchanged.
        store.store(KeyValueStore.Namespace.CONVERSATION_HIGH_WATER_MARK, rendezvousRef.getItemId().toString(), sequenceValue);

        return sequenceValue;
    }
}
