/*
 * Stand-in for the Brinelia service (which can't be had here): its Vault service, in memory.
 * Items are kept under their VaultItemRef; headers are queried by sequence after the states the
 * client gives, and pushed to the vault's subscribers as items are put.
 */
package com.brinelia.stubs;

import com.brinelia.common.EncryptedVaultItem;
import com.brinelia.common.EncryptedVaultItemHeader;
import com.brinelia.common.OwnershipSignature;
import com.brinelia.common.Vault;
import com.brinelia.common.VaultItemQueryResults;
import com.brinelia.common.VaultItemRef;
import com.brinelia.common.VaultSequenceState;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Success;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

class StandInVault implements Vault.ServiceInterface {

    private final List<EncryptedVaultItem> items = new ArrayList<>();
    private final Subscribers<QUID, EncryptedVaultItemHeader> subscribers = new Subscribers<>();

    public Result<Boolean> putItem(EncryptedVaultItem item, OwnershipSignature signature) {
        synchronized (items) {
            items.removeIf(stored -> stored.getHeader().getRef().equals(item.getHeader().getRef()));
            items.add(item);
        }
        subscribers.push(item.getHeader().getRef().getVaultId(), item.getHeader());
        return new Success<>(true);
    }

    public Result<Set<EncryptedVaultItem>> getItem(QUID vaultId, QUID sequenceId, Set<Long> sequenceValue, QUID itemId, OwnershipSignature signature) {
        return new Success<>(Set.fromNullable(find(vaultId, sequenceId, sequenceValue, itemId)));
    }

    public Result<Set<EncryptedVaultItemHeader>> getItemHeader(QUID vaultId, QUID sequenceId, Set<Long> sequenceValue, QUID itemId, OwnershipSignature signature) {
        EncryptedVaultItem item = find(vaultId, sequenceId, sequenceValue, itemId);
        return new Success<>(Set.fromNullable(item == null ? null : item.getHeader()));
    }

    public Result<VaultItemQueryResults> queryItemHeaders(QUID vaultId, Set<VaultSequenceState> sequenceStates, OwnershipSignature signature) {
        List<EncryptedVaultItemHeader> results = new ArrayList<>();
        TreeSet<QUID> sequenceIds = new TreeSet<>();
        synchronized (items) {
            for (EncryptedVaultItem item : items) {
                VaultItemRef ref = item.getHeader().getRef();
                if (!ref.getVaultId().equals(vaultId)) continue;
                sequenceIds.add(ref.getSequenceId());
                for (VaultSequenceState state : sequenceStates) {
                    if (state.getSequenceId().equals(ref.getSequenceId()) && ref.getSequenceValue() > state.getSequenceValue()) {
                        results.add(item.getHeader());
                    }
                }
            }
        }
        results.sort((a, b) -> Long.compare(a.getRef().getSequenceValue(), b.getRef().getSequenceValue()));
        return new Success<>(new VaultItemQueryResults(new Sequence<>(results), true, new Set<>(sequenceIds)));
    }

    public void subscribeToItemHeaders(QUID vaultId, OwnershipSignature signature, MultiResultListenerWithChannel<EncryptedVaultItemHeader> resultListener) {
        subscribers.add(vaultId, resultListener);
    }

    public void _cancelOperation(InterchangeHeader requestInterchangeHeader) {
        subscribers.cancel(requestInterchangeHeader);
    }

    /** The item at the given sequence value, or else its latest version. */
    private EncryptedVaultItem find(QUID vaultId, QUID sequenceId, Set<Long> sequenceValue, QUID itemId) {
        EncryptedVaultItem found = null;
        synchronized (items) {
            for (EncryptedVaultItem item : items) {
                VaultItemRef ref = item.getHeader().getRef();
                if (ref.getVaultId().equals(vaultId) && ref.getSequenceId().equals(sequenceId) && ref.getItemId().equals(itemId)
                        && (sequenceValue.isEmpty() || sequenceValue.iterator().next() == ref.getSequenceValue())
                        && (found == null || found.getHeader().getRef().getSequenceValue() < ref.getSequenceValue())) {
                    found = item;
                }
            }
        }
        return found;
    }
}
