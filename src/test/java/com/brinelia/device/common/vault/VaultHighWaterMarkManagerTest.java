/*
 * Checks how VaultHighWaterMarkManager tracks the highest sequence value seen in each vault
 * sequence, kept in an SQLite key-value store under the user-vault namespace. The one test starts
 * from the initial states, asks whether they are current against a page of query results, merges
 * that page, then records single refs and reads the stored states back.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.EncryptedVaultItemHeader;
import com.brinelia.common.VaultItemQueryResults;
import com.brinelia.common.VaultItemRef;
import com.brinelia.common.VaultSequenceState;
import com.brinelia.device.android.service.data.PersistenceOpenHelper;
import com.brinelia.device.android.service.data.SQLiteKeyValueStore;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The high-water mark that vault synchronization pages from. */
@RunWith(RobolectricTestRunner.class)
public class VaultHighWaterMarkManagerTest {

    private static EncryptedVaultItemHeader header(QUID vaultId, QUID sequenceId, long sequenceValue) {
        // Only the ref's vault, sequence and value matter to these checks; the item id is random
        // and both byte sequences are fixed bytes.
        return new EncryptedVaultItemHeader(new VaultItemRef(vaultId, sequenceId, sequenceValue, QUID.randomQUID()),
                new ByteSequence(new byte[]{1}), new ByteSequence(new byte[32]));
    }

    @Test
    public void statesAdvancePerSequenceAndUnknownSequencesAreQueriedFromZero() {
        QUID vaultId = QUID.randomQUID();
        QUID mine = QUID.randomQUID();
        QUID otherDevice = QUID.randomQUID();
        VaultHighWaterMarkManager hwm = new VaultHighWaterMarkManager(mine,
                new SQLiteKeyValueStore(new PersistenceOpenHelper(RuntimeEnvironment.getApplication())), KeyValueStore.Namespace.USER_VAULT);
        Set<VaultSequenceState> initial = hwm.currentStates();
        // A fresh manager holds one state, its own sequence at 0.
        assertEquals(Set.create(new VaultSequenceState(mine, 0L)), initial);

        VaultItemQueryResults results = new VaultItemQueryResults(Sequence.create(header(vaultId, mine, 1), header(vaultId, mine, 3)),
                true, Set.create(mine, otherDevice));
        // The results name otherDevice as a sequence, but initial has no state for it, so the
        // states are not current yet.
        assertFalse("a sequence that was not queried is still to be fetched", hwm.isCurrent(initial, results));
        Set<VaultSequenceState> next = hwm.maxStates(initial, results);
        // maxStates keeps the largest value per sequence: mine goes from 0 to max(1, 3) = 3, and
        // otherDevice, which has no state and no header, enters at 0.
        assertEquals(Set.create(new VaultSequenceState(mine, 3L), new VaultSequenceState(otherDevice, 0L)), next);
        // With a state for each listed sequence and no new headers, the merged states count as
        // current.
        assertTrue(hwm.isCurrent(next, new VaultItemQueryResults(Sequence.empty(), true, Set.create(mine, otherDevice))));

        hwm.updateCurrentState(new VaultItemRef(vaultId, otherDevice, 7L, QUID.randomQUID()));
        // Each ref's value is stored for its own sequence; otherDevice is written before mine and
        // both survive, so updates to different sequences do not overwrite each other.
        hwm.updateCurrentState(new VaultItemRef(vaultId, mine, 4L, QUID.randomQUID()));
        // currentStates now also holds otherDevice, which the initial states lacked.
        assertEquals(Set.create(new VaultSequenceState(mine, 4L), new VaultSequenceState(otherDevice, 7L)), hwm.currentStates());
    }
}
