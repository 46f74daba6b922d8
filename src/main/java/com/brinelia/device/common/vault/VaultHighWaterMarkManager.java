/*
 * Keeps a persisted set of per-sequence high-water marks (sequence id plus value) under a single
 * key in one key-value store namespace. Every public read or update goes through withStates, which
 * loads the set, applies a transform and writes the result back, all inside one lock hold.
 * maxStates merges query results into a state set, and isCurrent checks whether a result stays
 * within the queried sequences.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItemQueryResults;
import com.brinelia.common.VaultItemRef;
import com.brinelia.common.VaultSequenceState;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.device.common.utils.Collections;
import com.brinelia.device.common.utils.Function0;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.LF;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VaultHighWaterMarkManager {

	private static final String CURRENT_HIGH_WATER_MARK = "current-high-water-mark";

	private final KeyValueStore store;

	private final KeyValueStore.Namespace namesapce;
	
	private final QUID applicationSequenceId;

	/**
	 * Serializes the load-transform-save steps of this instance only; other instances that share
	 * the same store and key are not coordinated by it.
	 */
	private final Lock hwmLock = new ReentrantLock();

	public VaultHighWaterMarkManager(
			QUID applicationSequenceId,
			KeyValueStore store,
			KeyValueStore.Namespace namesapce
	) {

		this.store = store;
		
		this.namesapce = namesapce;
		
		this.applicationSequenceId = applicationSequenceId;
	}

	/**
	 * Used when nothing is stored yet: the application's own sequence at value 0.
	 */
	private Set<VaultSequenceState> initialState() {
		return Set.create(
			new VaultSequenceState(
				applicationSequenceId,
				0L
			)
		);
	}
	
	/**
	 * When the store holds no states, the initial state is returned and also saved, so later loads
	 * find it.
	 */
	public Set<VaultSequenceState> currentStates() {
		return withStates(previousStates -> {
			if (!previousStates.isEmpty()) {
				return previousStates;
			}
			return initialState();
		});
	}

	/**
	 * Merges just this ref's sequence value into the stored states; the ref is returned unchanged.
	 */
	public VaultItemRef updateCurrentState(final VaultItemRef ref) {
		withStates(previousStates -> {
			Set<QUID> sequenceIds = Set.create(ref.getSequenceId());
			Sequence<VaultItemRef> refs = Sequence.create(ref);
			return maxStates(previousStates, sequenceIds, refs);
		});
		return ref;
	}

	/**
	 * False if the results name any sequence id missing from the queried states; e.g. queried {A},
	 * received {A,B} gives false even when res.isCurrent() is true.
	 */
	public boolean isCurrent(Set<VaultSequenceState> states, VaultItemQueryResults res) {

		Set<QUID> queried = Collections.map(states, s -> s.getSequenceId());
		Set<QUID> received = res.getSequenceIds();
		Set<QUID> unknown = Collections.subtract(received, queried, (a,b) -> a.equals(b));
		return unknown.isEmpty() && res.isCurrent();
	}

	public Set<VaultSequenceState> maxStates(final Set<VaultSequenceState> states, final VaultItemQueryResults res) {

		final Set<QUID> sequenceIds = res.getSequenceIds();
		final Sequence<VaultItemRef> refs = Collections.map(res.getResults(), r -> r.getRef());
		return maxStates(states, sequenceIds, refs);
	}

	/**
	 * Received values replace stored ones per sequence id, stored ids not received are kept, and
	 * unknown ids start at 0 unless received; e.g. stored {A:5}, ids {A,B,C}, refs [A:7,B:3] gives
	 * {A:7,B:3,C:0}.
	 */
	private Set<VaultSequenceState> maxStates(
		final Set<VaultSequenceState> states,
		final Set<QUID> sequenceIds,
		final Sequence<VaultItemRef> refs
	) {

		Set<QUID> known = Collections.map(states, s -> s.getSequenceId());
		Set<QUID> unknown = Collections.subtract(sequenceIds, known, (a,b) -> a.equals(b));

		Set<Sequence<VaultItemRef>> groupedBySequenceId = Collections.groupBy(refs, (ref) -> ref.getSequenceId());
		// Reduces each group to the single ref that Collections.last picks, so there is one
		// received state per sequence id.
		Set<VaultItemRef> lastPerSequenceId = Collections.last(groupedBySequenceId);
		Set<VaultSequenceState> receivedStates = Collections.map(lastPerSequenceId, (ref) -> new VaultSequenceState(ref.getSequenceId(), ref.getSequenceValue()));
		Set<VaultSequenceState> completedStates = Collections.subtract(states, receivedStates, (s1, s2) -> s1.getSequenceId().equals(s2.getSequenceId()));
		Set<VaultSequenceState> unknownStates = Collections.subtract(Collections.map(unknown, (qid) -> new VaultSequenceState(qid, 0L)),
				receivedStates, (s1, s2) -> s1.getSequenceId().equals(s2.getSequenceId()));

		return Collections.concat(receivedStates, completedStates, unknownStates);
	}

	/**
	 * The transform's output is both saved and returned, so callers see exactly what was stored.
	 */
	private Set<VaultSequenceState> withStates(Function1<Set<VaultSequenceState>,Set<VaultSequenceState>> thunk){

		return withLock(() -> {
			Set<VaultSequenceState> states = loadStates();
			Set<VaultSequenceState> newStates = thunk.apply(states);
			saveStates(newStates);
			return newStates;
		});
	}

	private <T> T withLock(Function0<T> func) {

		T result = null;
		// The finally block releases the lock even when func throws, so a failed update does not
		// block later calls.
		try {
			hwmLock.lock();
			result = func.apply();
		}
		finally {
			hwmLock.unlock();
		}
		return result;
	}

	private Set<VaultSequenceState> loadStates() {

		// A missing key yields an empty set, which currentStates treats as having no prior state.
		return store.<byte[]>fetch(namesapce, CURRENT_HIGH_WATER_MARK)
				.transform((bytes) -> LF.deserialize(bytes, Set.unmarshaller(VaultSequenceState.unmarshaller)))
				.or(Set.empty());
	}

	private void saveStates(final Set<VaultSequenceState> states) {

		byte[] serialized = LF.serialize(states, Set.marshaller(VaultSequenceState.marshaller));
		store.store(namesapce, CURRENT_HIGH_WATER_MARK, serialized);
	}
}
