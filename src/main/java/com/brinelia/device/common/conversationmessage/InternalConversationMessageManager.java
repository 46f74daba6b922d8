/*
 * Sends, fetches, deletes and lists the encrypted messages of a conversation, and keeps a local
 * vault copy of each one. Every queue path first loads the conversation from the conversation
 * vault and turns it into a descriptor. It then derives the conversation keys from the peer's
 * public key, its own key and the rendezvous-owner flag; those keys pick the inbound or outbound
 * queue, sign each request and encrypt or decrypt items. Sending publishes to the outbound queue,
 * listing pulls any missed queue pages before reading the vault index, and streaming subscribes to
 * one queue. A high water mark per conversation and queue records how far that queue has been
 * stored, and one shared map of cached store results keeps a single vault item per message ID
 * across all these paths.
 */
package com.brinelia.device.common.conversationmessage;

import com.brinelia.common.ConversationItemWithSequenceValue;
import com.brinelia.common.ConversationMessage;
import com.brinelia.common.Conversations;
import com.brinelia.common.EncryptedConversationItem;
import com.brinelia.common.OwnershipSignature;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.api.BrineliaContext;
import com.brinelia.device.common.conversation.ConversationConverter;
import com.brinelia.device.common.conversation.ConversationCrypto;
import com.brinelia.device.common.conversation.ConversationKeys;
import com.brinelia.device.common.index.VaultIndexHelper;
import com.brinelia.device.common.persistence.BlobStore;
import com.brinelia.device.common.rx.MultiResultStateObservable;
import com.brinelia.device.common.rx.PairObservable;
import com.brinelia.device.common.rx.RepeatUntilObservable;
import com.brinelia.device.common.rx.ResultObservable;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.Function2;
import com.brinelia.device.common.utils.Pair;
import com.brinelia.device.common.vault.ConversationMessageSystemVaultManager;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;
import com.brinelia.device.common.vault.VaultItemHeader;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.MultiResultListener;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Set;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

/**
 * Each public method builds its pipeline from Observable.just, so the lookups, network calls and
 * vault writes run only when the returned Observable is subscribed.
 */
public class InternalConversationMessageManager implements ConversationMessageManager {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private final Conversations.Interface conversationsClient;
    private final ConversationCrypto conversationCrypto;
    private final ConversationSystemVaultManager conversationSystemVaultManager;
    private final ConversationMessageSystemVaultManager conversationMessageSystemVaultManager;
    /**
     * Holds the last stored sequence value per conversation and queue in the context's key-value
     * store; synchronization starts from it and every storing path moves it forward.
     */
    private final ConversationMassageHighWaterMarkManager hwmManager;
    /**
     * Maps a message ID to the cached Observable of its vault write. Entries stay after success,
     * so later calls for the same ID reuse the first vault ref, and they are removed on error so a
     * later attempt writes again.
     */
    private final Map<QUID, Observable<VaultItemRef>> stored = new ConcurrentHashMap<>();

    /**
     * Builds its own crypto helper from the context's keychain and its own high water mark manager
     * from the context's key-value store; the queue client and both vault managers are passed in.
     */
    public InternalConversationMessageManager(BrineliaContext context, Conversations.Interface conversationsClient, ConversationSystemVaultManager conversationSystemVaultManager, ConversationMessageSystemVaultManager conversationMessageSystemVaultManager) {
        this.conversationsClient = conversationsClient;
        this.conversationCrypto = new ConversationCrypto(context.getKeychain());
        this.conversationSystemVaultManager = conversationSystemVaultManager;
        this.conversationMessageSystemVaultManager = conversationMessageSystemVaultManager;
        this.hwmManager = new ConversationMassageHighWaterMarkManager(context.getKeyValueStore());
    }

    @Override
    public Observable<VaultItemRef> send(VaultItemRef conversationRef, ConversationMessage conversationMessage) {
        // Carries the message alongside the conversation as a pair. The first slot goes from vault
        // ref to loaded item, descriptor and keys, then the second slot becomes the encrypted
        // item, so both keys and ciphertext reach publish. The sequence value in the publish
        // result moves the outbound mark before the message is stored with sentByMe true. Because
        // store dedupes by message ID, if the outbound stream already stored this message this
        // step returns that same ref.
        return Observable.just(Pair.create(conversationRef, conversationMessage))
                .map(p -> p.apply1(conversationSystemVaultManager::get))
                .flatMap(p -> PairObservable.lift1(p, x -> x).zip())
                .map(p -> p.apply1(ConversationConverter::toConversationDescriptor))
                .map(p -> p.apply1(descriptor -> conversationCrypto.generateConversationKeys(
                        descriptor.getYourPublicKey().getBytes().getRawByteArray(),
                        descriptor.getMyKey(),
                        descriptor.isRendezvousOwner())))
                .map(keysAndMessage -> keysAndMessage.apply2(message -> conversationCrypto.encryptMessage(keysAndMessage.first, message)))
                .flatMap(keysAndEncrypted -> ResultObservable.from(conversationsClient.publish(keysAndEncrypted.first.getOutboundQueueId(),
                        keysAndEncrypted.second,
                        conversationCrypto.getPublishOwnershipSignature(keysAndEncrypted.first, keysAndEncrypted.second)))
                        .map(conversationPublishResult -> hwmManager.updateSequenceValue(conversationRef,
                                keysAndEncrypted.first.getOutboundQueueId(), conversationPublishResult.getSequenceValue())))
                .flatMap(ref -> store(conversationRef, conversationMessage, true));
    }

    @Override
    public Observable<ConversationMessageDesc> get(VaultItemRef conversationMessageRef) {
        // Uses the ref carried by the loaded vault item for the returned descriptor, alongside the
        // message decoded from that item.
        return Observable.just(conversationMessageRef)
                .flatMap(conversationMessageSystemVaultManager::get)
                .map(vaultItem -> Pair.create(vaultItem.getRef(), vaultItem))
                .map(p -> p.apply2(ConversationMessageConverter::toConversationMessage))
                .map(refAndMessage -> new ConversationMessageDesc(refAndMessage.first, refAndMessage.second));
    }

    @Override
    public Observable<Boolean> delete(VaultItemRef conversationMessageRef) {
        // Delegates the removal to the message vault manager and emits its result; no queue is
        // contacted.
        return Observable.just(conversationMessageRef)
                .flatMap(conversationMessageSystemVaultManager::delete);
    }

    @Override
    public Observable<ConversationMessageDesc> listInboundMessages(VaultItemRef conversationRef) {
        // Brings the vault up to date with the inbound queue, storing with sentByMe false, then
        // reads everything indexed under the conversation and keeps only messages not marked as
        // sent by me.
        return synchronize(conversationRef, ConversationKeys::getInboundQueueId,
                (conversationKeys, after) -> conversationCrypto.getQueryInboundOwnershipSignature(conversationKeys, after, Set.empty()),
                conversationCrypto::decryptInboundMessage, false)
                .flatMap(done -> listIndexed(conversationRef, message -> !message.getMetadata().isSentByMe()));
    }

    @Override
    public Observable<ConversationMessageDesc> listOutboundMessages(VaultItemRef conversationRef) {
        // Same as the inbound listing but for the outbound queue: it stores with sentByMe true and
        // keeps only messages marked as sent by me.
        return synchronize(conversationRef, ConversationKeys::getOutboundQueueId,
                (conversationKeys, after) -> conversationCrypto.getQueryOutboundOwnershipSignature(conversationKeys, after, Set.empty()),
                conversationCrypto::decryptOutboundMessage, true)
                .flatMap(done -> listIndexed(conversationRef, message -> message.getMetadata().isSentByMe()));
    }

    @Override
    public Observable<ConversationMessageDesc> inboundMessages(VaultItemRef conversationRef) {
        // Streams live items from a subscription to the inbound queue; each item is decrypted and
        // stored before it is emitted.
        return messages(conversationRef, ConversationKeys::getInboundQueueId,
                conversationCrypto::getSubscribeInboundOwnershipSignature,
                conversationCrypto::decryptInboundMessage, false);
    }

    @Override
    public Observable<ConversationMessageDesc> outboundMessages(VaultItemRef conversationRef) {
        // Streams the outbound queue the same way, storing each item with sentByMe true.
        return messages(conversationRef, ConversationKeys::getOutboundQueueId, conversationCrypto::getSubscribeOutboundOwnershipSignature, conversationCrypto::decryptOutboundMessage, true);
    }

    // Queries the queue page by page from the stored high water mark until the result is current,
    // storing every received message in the vault.
    private Observable<Boolean> synchronize(VaultItemRef conversationRef,
                                           Function1<ConversationKeys, QUID> queueId,
                                           Function2<ConversationKeys, Set<ByteSequence>, OwnershipSignature> querySignature,
                                           Function2<ConversationKeys, EncryptedConversationItem, ConversationMessage> decrypt,
                                           boolean sentByMe) {
        // The loop starts from the stored mark for this queue. Each step queries items after the
        // current value with a signature over that value, the next value is a one-element set
        // holding the page's max sequence value, and the loop stops once a page reports itself
        // current. For example, with a mark at 10 and pages ending at 20 and 25, it queries after
        // 10, then after 20, and stops when the page ending at 25 says it is current.
        return Observable.just(conversationRef)
                .flatMap(conversationSystemVaultManager::get)
                .map(ConversationConverter::toConversationDescriptor)
                .map(descriptor -> conversationCrypto.generateConversationKeys(
                        descriptor.getYourPublicKey().getBytes().getRawByteArray(),
                        descriptor.getMyKey(),
                        descriptor.isRendezvousOwner()))
                .map(keys -> Pair.create(keys, conversationRef))
                .map(p -> p.apply2(ref -> RepeatUntilObservable.doUntil(hwmManager.currentSequenceValue(ref, queueId.apply(p.first)),
                        currentSequenceValue -> Observable.just(currentSequenceValue)
                                .map(after -> conversationsClient.queryItems(queueId.apply(p.first), after, Set.empty(),
                                        querySignature.apply(p.first, after)))
                                .flatMap(ResultObservable::from),
                        (ignored, itemsResult) -> Set.create(new ByteSequence[]{itemsResult.getMaxSequenceValue()}),
                        (ignored, itemsResult) -> itemsResult.isCurrent())))
                .flatMap(p -> PairObservable.lift2(p, x -> x).zip())
                .concatMap(keysAndItems -> {
                    // concatMap handles one page at a time in query order, so the mark can advance
                    // to a page's max only after every earlier page has been handled.
                    QUID queue = queueId.apply(keysAndItems.first);
                    ByteSequence maxSequenceValue = keysAndItems.second.getMaxSequenceValue();
                    // An empty page has nothing to store, so its max is recorded at once; the
                    // single TRUE it emits, like the per-message TRUEs below, is reduced by last()
                    // to one completion signal for the list methods.
                    if (keysAndItems.second.getItems().isEmpty()) {
                        hwmManager.updateSequenceValue(conversationRef, queue, maxSequenceValue);
                        return Observable.just(Boolean.TRUE);
                    }
                    // A page's messages are stored concurrently, and the mark advances only when
                    // all of them complete. If any decrypt or store fails, the mark stays where it
                    // was and the whole page is queried again next time; items this instance
                    // already stored reuse their cached ref.
                    return Observable.from(keysAndItems.second.getItems())
                            .map(item -> decrypt.apply(keysAndItems.first, item.getItem()))
                            .flatMap(message -> store(conversationRef, message, sentByMe))
                            .map(ref -> Boolean.TRUE)
                            .doOnCompleted(() -> hwmManager.updateSequenceValue(conversationRef, queue, maxSequenceValue));
                })
                .last();
    }

    /**
     * Reads the message vault's index namespace for this conversation, loads each listed item,
     * skips items that are not conversation messages and applies the caller's predicate to the
     * decoded message. flatMap merges the loads, so output order follows when each load emits, not
     * the header order.
     */
    private Observable<ConversationMessageDesc> listIndexed(VaultItemRef conversationRef, Function1<ConversationMessage, Boolean> predicate) {
        BlobStore.Namespace namespace = VaultIndexHelper.getNamespace(conversationRef);
        return conversationMessageSystemVaultManager.listNamespaceHeader(namespace)
                .map(VaultItemHeader::getVaultItemRef)
                .flatMap(conversationMessageSystemVaultManager::get)
                .filter(ConversationMessageConverter::isConversationMessage)
                .map(item -> Pair.create(item.getRef(), ConversationMessageConverter.toConversationMessage(item)))
                .filter(refAndMessage -> predicate.apply(refAndMessage.second))
                .map(refAndMessage -> new ConversationMessageDesc(refAndMessage.first, refAndMessage.second));
    }

    /**
     * Unlike synchronize, the subscription call takes no high water mark: it is signed from the
     * keys alone, and each received item stays paired with the keys that decrypt it.
     */
    private Observable<ConversationMessageDesc> messages(VaultItemRef conversationRef,
                                                        Function1<ConversationKeys, QUID> queueId,
                                                        Function1<ConversationKeys, OwnershipSignature> querySignature,
                                                        Function2<ConversationKeys, EncryptedConversationItem, ConversationMessage> decrypt,
                                                        boolean sentByMe) {
        return Observable.just(conversationRef)
                .flatMap(conversationSystemVaultManager::get)
                .map(ConversationConverter::toConversationDescriptor)
                .map(descriptor -> conversationCrypto.generateConversationKeys(
                        descriptor.getYourPublicKey().getBytes().getRawByteArray(),
                        descriptor.getMyKey(),
                        descriptor.isRendezvousOwner()))
                .flatMap(conversationKeys -> MultiResultStateObservable.fromPair(conversationKeys,
                        (MultiResultListener<ConversationItemWithSequenceValue> listener) -> conversationsClient.subscribe(queueId.apply(conversationKeys),
                                querySignature.apply(conversationKeys), listener)))
                .flatMap(p -> PairObservable.lift2(p).zip())
                .concatMap(keyAndMessage -> {
                    // once the stream has stored what it hears, the next synchronization starts after it
                    ConversationMessage message = decrypt.apply(keyAndMessage.first, keyAndMessage.second.getItem());
                    // concatMap stores and emits items in arrival order. The mark moves to an
                    // item's sequence value only after its store emits a ref, so a failed store
                    // leaves the mark before that item.
                    return store(conversationRef, message, sentByMe)
                            .doOnNext(ref -> hwmManager.updateSequenceValue(conversationRef, queueId.apply(keyAndMessage.first), keyAndMessage.second.getSequenceValue()))
                            .map(ref -> new ConversationMessageDesc(ref, message));
                });
    }

    // Stores each message once, whichever of send, a stream or a synchronization meets it first
    // (this app's own message reaches the outbound stream before its publish is answered).
    private Observable<VaultItemRef> store(VaultItemRef conversationRef, ConversationMessage message, boolean sentByMe) {
        // cache() makes every subscriber share one vault write and its ref, and a new vault ref is
        // created only when an ID is first seen. On failure the entry is removed so the next call
        // for that ID builds a fresh write, while subscribers to the failed Observable still
        // receive the error.
        return stored.computeIfAbsent(message.getMetadata().getID(), id -> conversationMessageSystemVaultManager.put(
                ConversationMessageConverter.toVaultItem(conversationRef, conversationMessageSystemVaultManager.createNewVaultItemRef(),
                        message, sentByMe)).doOnError(e -> stored.remove(id)).cache());
    }
}
