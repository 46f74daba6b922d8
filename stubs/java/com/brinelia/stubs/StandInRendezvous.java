/*
 * Stand-in for the Brinelia service (which can't be had here): its Rendezvous service, in memory.
 * A rendezvous is created under its hashed tag, collects responses with rising sequence values while
 * it is active, within its duration and its response count limit, and pushes each to its subscribers.
 */
package com.brinelia.stubs;

import com.brinelia.common.OwnershipSignature;
import com.brinelia.common.Rendezvous;
import com.brinelia.common.RendezvousActivated;
import com.brinelia.common.RendezvousAlreadyExists;
import com.brinelia.common.RendezvousCreateResult;
import com.brinelia.common.RendezvousCreated;
import com.brinelia.common.RendezvousCreationInfo;
import com.brinelia.common.RendezvousDeactivated;
import com.brinelia.common.RendezvousInfo;
import com.brinelia.common.RendezvousRespondResult;
import com.brinelia.common.RendezvousResponse;
import com.brinelia.common.RendezvousResponseDurationElapsed;
import com.brinelia.common.RendezvousResponseMaxResponseCountReached;
import com.brinelia.common.RendezvousResponseRegistered;
import com.brinelia.common.RendezvousResponseRejected;
import com.brinelia.common.RendezvousResponseUnknownTag;
import com.brinelia.common.RendezvousResponseWithSequenceValue;
import com.brinelia.common.RendezvousResponsesResult;
import com.brinelia.common.RendezvousSingleResponse;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.Failure;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Success;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class StandInRendezvous implements Rendezvous.ServiceInterface {

    private static final class Entry {
        final RendezvousCreationInfo creationInfo;
        final List<RendezvousResponse> responses = new ArrayList<>();
        Set<UtcDateTime> expiresAt;
        Set<UtcDateTime> deactivatedAt = Set.empty();

        Entry(RendezvousCreationInfo creationInfo) {
            this.creationInfo = creationInfo;
            this.expiresAt = expiry(creationInfo.getDurationSeconds());
        }
    }

    private final Map<QUID, Entry> rendezvous = new ConcurrentHashMap<>();
    private final Subscribers<QUID, RendezvousResponseWithSequenceValue> subscribers = new Subscribers<>();

    public Result<RendezvousCreateResult> create(RendezvousCreationInfo creationInfo) {
        Entry entry = new Entry(creationInfo);
        if (rendezvous.putIfAbsent(creationInfo.getHashedTag(), entry) != null) {
            return new Success<>(RendezvousAlreadyExists.instance);
        }
        return new Success<>(new RendezvousCreated(entry.expiresAt));
    }

    public Result<RendezvousActivated> activate(QUID hashedTag, Set<Integer> durationSeconds, OwnershipSignature signature) {
        Entry entry = rendezvous.get(hashedTag);
        if (entry == null) return unknown(hashedTag);
        synchronized (entry) {
            entry.expiresAt = expiry(durationSeconds);
            entry.deactivatedAt = Set.empty();
            return new Success<>(new RendezvousActivated(entry.expiresAt));
        }
    }

    public Result<RendezvousInfo> getInfo(QUID hashedTag, OwnershipSignature signature) {
        Entry entry = rendezvous.get(hashedTag);
        if (entry == null) return unknown(hashedTag);
        synchronized (entry) {
            return new Success<>(new RendezvousInfo(entry.responses.size(), entry.creationInfo.getResponseCountLimit(),
                    entry.expiresAt, entry.deactivatedAt));
        }
    }

    public Result<RendezvousRespondResult> respond(RendezvousResponse response) {
        Entry entry = rendezvous.get(response.getHashedTag());
        if (entry == null) return new Success<>(RendezvousResponseUnknownTag.instance);
        RendezvousResponseWithSequenceValue registered;
        synchronized (entry) {
            boolean expired = !entry.expiresAt.isEmpty() && entry.expiresAt.iterator().next().compareTo(UtcDateTime.now()) < 0;
            if (!entry.deactivatedAt.isEmpty() || expired) {
                return new Success<>(new RendezvousResponseRejected(RendezvousResponseDurationElapsed.instance));
            }
            if (entry.creationInfo.getResponseCountLimit() instanceof RendezvousSingleResponse && !entry.responses.isEmpty()) {
                return new Success<>(new RendezvousResponseRejected(RendezvousResponseMaxResponseCountReached.instance));
            }
            entry.responses.add(response);
            registered = new RendezvousResponseWithSequenceValue(response, entry.responses.size());
        }
        subscribers.push(response.getHashedTag(), registered);
        return new Success<>(new RendezvousResponseRegistered(entry.creationInfo.getEncryptedResponderInfo()));
    }

    public Result<RendezvousResponsesResult> getResponses(QUID hashedTag, long after, OwnershipSignature signature) {
        Entry entry = rendezvous.get(hashedTag);
        if (entry == null) return unknown(hashedTag);
        synchronized (entry) {
            int from = (int) Math.min(Math.max(after, 0), entry.responses.size());
            return new Success<>(new RendezvousResponsesResult(
                    new Sequence<>(entry.responses.subList(from, entry.responses.size())), entry.responses.size()));
        }
    }

    public void subscribeToResponses(QUID hashedTag, OwnershipSignature signature, MultiResultListenerWithChannel<RendezvousResponseWithSequenceValue> _resultListener) {
        subscribers.add(hashedTag, _resultListener);
    }

    public Result<RendezvousDeactivated> deactivate(QUID hashedTag, OwnershipSignature signature) {
        Entry entry = rendezvous.get(hashedTag);
        if (entry == null) return unknown(hashedTag);
        synchronized (entry) {
            entry.deactivatedAt = Set.create(UtcDateTime.now());
        }
        return new Success<>(RendezvousDeactivated.instance);
    }

    public void _cancelOperation(InterchangeHeader header) {
        subscribers.cancel(header);
    }

    private static Set<UtcDateTime> expiry(Set<Integer> durationSeconds) {
        if (durationSeconds.isEmpty()) return Set.empty();
        long millis = System.currentTimeMillis() + 1000L * durationSeconds.iterator().next();
        return Set.create(UtcDateTime.fromJavaDate(new java.util.Date(millis)));
    }

    private static <T> Result<T> unknown(QUID hashedTag) {
        return new Failure<>(Sequence.create(new ErrorInfo(ErrorInfo.INVALID_OPERATION_ARGUMENTS, "Unknown rendezvous: " + hashedTag)));
    }
}
