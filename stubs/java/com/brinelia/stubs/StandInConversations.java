/*
 * Stand-in for the Brinelia service (which can't be had here): its Conversations service, in memory.
 * Each queue orders its items by sequence values (8-byte big-endian counters), answers queries after
 * a value, and pushes each published item to the queue's subscribers.
 */
package com.brinelia.stubs;

import com.brinelia.common.ConversationAckResult;
import com.brinelia.common.ConversationItemWithSequenceValue;
import com.brinelia.common.ConversationPublishResult;
import com.brinelia.common.ConversationQueryItemsResult;
import com.brinelia.common.Conversations;
import com.brinelia.common.EncryptedConversationItem;
import com.brinelia.common.OwnershipSignature;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Success;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class StandInConversations implements Conversations.ServiceInterface {

    private final Map<QUID, List<ConversationItemWithSequenceValue>> queues = new ConcurrentHashMap<>();
    private final Subscribers<QUID, ConversationItemWithSequenceValue> subscribers = new Subscribers<>();

    public Result<ConversationPublishResult> publish(QUID queueId, EncryptedConversationItem item, OwnershipSignature signature) {
        List<ConversationItemWithSequenceValue> queue = queues.computeIfAbsent(queueId, id -> new ArrayList<>());
        ConversationItemWithSequenceValue published;
        synchronized (queue) {
            published = new ConversationItemWithSequenceValue(item, sequenceValue(queue.size() + 1));
            queue.add(published);
        }
        subscribers.push(queueId, published);
        return new Success<>(new ConversationPublishResult(published.getSequenceValue()));
    }

    public Result<ConversationQueryItemsResult> queryItems(QUID queueId, Set<ByteSequence> after, Set<Integer> fetchSize, OwnershipSignature signature) {
        List<ConversationItemWithSequenceValue> queue = queues.computeIfAbsent(queueId, id -> new ArrayList<>());
        synchronized (queue) {
            int from = after.isEmpty() ? 0 : (int) Math.min(position(after.iterator().next()), queue.size());
            int to = fetchSize.isEmpty() ? queue.size() : Math.min(queue.size(), from + fetchSize.iterator().next());
            ByteSequence max = to > 0 ? queue.get(to - 1).getSequenceValue() : sequenceValue(0);
            return new Success<>(new ConversationQueryItemsResult(new Sequence<>(queue.subList(from, to)), max, to == queue.size()));
        }
    }

    public Result<ConversationAckResult> acknowledgeReceipt(QUID queueId, ByteSequence upTo, OwnershipSignature signature) {
        return new Success<>(ConversationAckResult.instance);
    }

    public void subscribe(QUID queueId, OwnershipSignature signature, MultiResultListenerWithChannel<ConversationItemWithSequenceValue> _resultListener) {
        subscribers.add(queueId, _resultListener);
    }

    public void _cancelOperation(InterchangeHeader _ih) {
        subscribers.cancel(_ih);
    }

    private static ByteSequence sequenceValue(long position) {
        return new ByteSequence(ByteBuffer.allocate(8).putLong(0, position));
    }

    private static long position(ByteSequence sequenceValue) {
        return sequenceValue.size() == 8 ? sequenceValue.getBytes().getLong() : 0;
    }
}
