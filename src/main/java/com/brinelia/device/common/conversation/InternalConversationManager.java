/*
 * Manages conversations created from rendezvous responses: it reads, lists and deletes
 * conversation items in the conversation system vault, and turns verified responder responses into
 * new stored conversations. The listing calls first synchronize, which asks the rendezvous client
 * for one rendezvous's responses after a per-rendezvous high-water mark kept in the key-value
 * store. It verifies those responses against the requester keys, stores a conversation for each
 * verified one, and then records the returned sequence value as the new mark. responses instead
 * subscribes to live results, and moves the mark only when a result directly follows it. The
 * pipelines carry Pair, Triple and Quadruple values, often duplicating one value so that applyN
 * transforms one copy while the other keeps the original, and liftN with zip turns an observable
 * slot back into a plain tuple.
 */
package com.brinelia.device.common.conversation;

import com.brinelia.common.ConversationDescriptor;
import com.brinelia.common.ConversationMessage;
import com.brinelia.common.ConversationMessageMetadata;
import com.brinelia.common.Indexable;
import com.brinelia.common.Rendezvous;
import com.brinelia.common.RendezvousDescriptor;
import com.brinelia.common.RendezvousResponse;
import com.brinelia.common.RendezvousResponseWithSequenceValue;
import com.brinelia.common.SString;
import com.brinelia.common.VaultItem;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.api.BrineliaContext;
import com.brinelia.device.common.conversationmessage.ConversationMessageManager;
import com.brinelia.device.common.rendezvous.RendezvousConverter;
import com.brinelia.device.common.rendezvous.RendezvousCrypto;
import com.brinelia.device.common.rendezvous.RendezvousDesc;
import com.brinelia.device.common.rendezvous.RequesterKeys;
import com.brinelia.device.common.rx.MultiResultStateObservable;
import com.brinelia.device.common.rx.PairObservable;
import com.brinelia.device.common.rx.QuadrupleObservable;
import com.brinelia.device.common.rx.TripleObservable;
import com.brinelia.device.common.utils.Pair;
import com.brinelia.device.common.utils.Quadruple;
import com.brinelia.device.common.utils.Triple;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;
import com.brinelia.device.common.vault.RendezvousSystemVaultManager;
import com.brinelia.device.common.vault.VaultItemHeader;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.MultiResultListener;
import com.brinelia.linguafranca.wire.types.MultiResultState;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

/**
 * Public methods build Rx pipelines. Most of the work, such as vault reads and rendezvous client
 * calls, runs only when the returned Observable is subscribed.
 */
public class InternalConversationManager implements ConversationManager {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private final Rendezvous.Interface rendezvousClient;
    private final BrineliaContext context;
    private final RendezvousSystemVaultManager rendezvousSystemVaultManager;
    private final ConversationSystemVaultManager conversationSystemVaultManager;
    private final RendezvousCrypto rendezvousCrypto;
    private final ConversationCrypto conversationCrypto;
    /**
     * Holds the last processed response sequence value for each rendezvous ref. createTriple and
     * advance read it; withSequenceUpdate and advance write it.
     */
    private final ConversationHighWaterMarkManager hwmManager;
    private final ConversationMessageManager conversationMessageManager;

    public InternalConversationManager(BrineliaContext context,
                                       Rendezvous.Interface rendezvousClient,
                                       RendezvousSystemVaultManager rendezvousSystemVaultManager,
                                       ConversationSystemVaultManager conversationSystemVaultManager,
                                       ConversationMessageManager conversationMessageManager) {
        this.context = context;
        this.rendezvousClient = rendezvousClient;
        this.rendezvousSystemVaultManager = rendezvousSystemVaultManager;
        this.conversationSystemVaultManager = conversationSystemVaultManager;
        // Both crypto helpers and the high-water mark manager are built here from the context, so
        // the context must already provide its keychain and key-value store.
        this.rendezvousCrypto = new RendezvousCrypto(context.getKeychain());
        this.conversationCrypto = new ConversationCrypto(context.getKeychain());
        this.hwmManager = new ConversationHighWaterMarkManager(context.getKeyValueStore());
        this.conversationMessageManager = conversationMessageManager;
    }

    /**
     * Reads one stored conversation item and converts it. No synchronization runs first, so
     * responses not yet fetched do not appear.
     */
    @Override
    public Observable<ConversationDesc> get(VaultItemRef conversationRef) {
        return Observable.just(conversationRef)
                .flatMap(conversationSystemVaultManager::get)
                .map(ConversationConverter::toConversationDesc);
    }

    /**
     * Runs a full synchronization before listing, so conversations created from newly fetched
     * responses are included. The header list is read only after synchronizeAll emits its final
     * value.
     */
    @Override
    public Observable<ConversationDesc> listAll() {
        return synchronizeAll()
                .flatMap(this::listAllConversationHeaders)
                .map(VaultItemHeader::getVaultItemRef)
                .flatMap(conversationSystemVaultManager::get)
                .map(ConversationConverter::toConversationDesc);
    }

    /**
     * Synchronizes only the given rendezvous, then finds its header among all rendezvous headers
     * and lists the conversation headers that share its tag. If no rendezvous header has this ref,
     * the filter passes nothing and the result is empty.
     */
    @Override
    public Observable<ConversationDesc> list(VaultItemRef rendezvousRef) {
        return synchronize(rendezvousRef)
                .flatMap(this::listRendezvousHeaders)
                .filter((VaultItemHeader header) -> isRendezvousRef(rendezvousRef, header))
                .flatMap(this::listMatchingHeaders)
                .map(VaultItemHeader::getVaultItemRef)
                .flatMap(conversationSystemVaultManager::get)
                .map(ConversationConverter::toConversationDesc);
    }

    /**
     * Filters all conversation headers by the given rendezvous tag after a full synchronization.
     * The tag comparison itself is done by ConversationConverter.isConversationWithSameTag.
     */
    @Override
    public Observable<ConversationDesc> list(String rendezvousTag) {
        return synchronizeAll()
                .flatMap(this::listAllConversationHeaders)
                .filter((VaultItemHeader header) -> isConversationWithTag(rendezvousTag, header))
                .map(VaultItemHeader::getVaultItemRef)
                .flatMap(conversationSystemVaultManager::get)
                .map(ConversationConverter::toConversationDesc);
    }

    /**
     * Collects all rendezvous headers into a list and synchronizes each one. It uses last() to
     * wait for all of them before synchronizing the conversation vault once. last() would fail on
     * an empty stream, but synchronizeRendezvousAll emits true for an empty list and synchronize
     * ends with lastOrDefault, so a value arrives unless an error is raised.
     */
    private Observable<Boolean> synchronizeAll() {
        return rendezvousSystemVaultManager.listHeader()
                .toList()
                .flatMap(this::synchronizeRendezvousAll)
                .last()
                .flatMap(this::synchronizeConversationVault);
    }

    /**
     * Fetches and stores the responses for one rendezvous. Items that are not rendezvous are
     * filtered out, and lastOrDefault(true) still emits true in that case. Example: with a stored
     * mark of 5, responses after 5 are requested. If the server returns two responses with
     * sequence value 7, both are verified and stored, and only then is the mark set to 7.
     */
    private Observable<Boolean> synchronize(VaultItemRef rendezvousRef) {
        return Observable.just(rendezvousRef)
                .flatMap(rendezvousSystemVaultManager::get)
                .filter(RendezvousConverter::isRendezvous)
                .map(RendezvousConverter::toRendezvousDescriptor)
                .map(this::pairWithKeys)
                .map(pair -> this.createTriple(rendezvousRef, pair))
                // fetch the responses received after the stored high-water mark
                .map(descriptor_keys_ -> descriptor_keys_.apply3(after -> rendezvousClient.getResponses(
                        descriptor_keys_.first.getHashedTag(),
                        after,
                        rendezvousCrypto.getResponseOwnershipSignature(
                                descriptor_keys_.first.getHashedTag(),
                                after,
                                descriptor_keys_.second.getRendezvousOwnershipKeyPair()))))
                .flatMap(triple -> TripleObservable.lift3(triple).zip())
                .map(triple -> Quadruple.create(triple.first, triple.second, triple.third, triple.third))
                .map(quadruple -> quadruple.apply4(responses -> responses.getSequenceValue()))
                .flatMap(quadruple -> this.synchronizeConversations(quadruple.drop4().apply3(responses -> responses.getResponses()))
                        .toList()
                        .map(stored -> this.withSequenceUpdate(rendezvousRef, quadruple)))
                .map(quadruple -> true)
                .lastOrDefault(true);
    }

    /**
     * Lists stored conversations tied to a rendezvous without synchronizing. The rendezvous is
     * paired with every conversation header, and items from this application's own sequence and
     * non-conversation headers are dropped. Each remaining item is then read and kept only if its
     * rendezvous tag equals the rendezvous descriptor's tag.
     */
    @Override
    public Observable<ConversationDesc> conversations(VaultItemRef rendezvousRef) {
        return Observable.just(rendezvousRef)
                .flatMap(rendezvousSystemVaultManager::get)
                .map(RendezvousConverter::toRendezvousDesc)
                .map(InternalConversationManager::pairRendezvousDesc)
                .flatMap(this::zipWithHeaders)
                .filter(this::isNotOwnSequence)
                .filter(InternalConversationManager::isConversation)
                .map(InternalConversationManager::mapSecondPair)
                .flatMap(this::liftPairWithItems)
                .map(InternalConversationManager::convertSecondPair)
                .filter(InternalConversationManager::isSameRendezvousTag)
                .map(InternalConversationManager::secondConversationDesc);
    }

    /**
     * Subscribes to live responses for a rendezvous and turns each verified one into a stored
     * conversation. Each result first passes advance, which may move the high-water mark, and is
     * then verified against the requester keys. An unverified result raises an error, which ends
     * the returned stream, whereas synchronizeConversations skips such a response.
     */
    @Override
    public Observable<ConversationDesc> responses(VaultItemRef rendezvousRef) {
        return Observable.just(rendezvousRef)
                .flatMap(rendezvousSystemVaultManager::get)
                .map(RendezvousConverter::toRendezvousDescriptor)
                .map(InternalConversationManager::pairRendezvousDescriptor)
                .map(this::withRequesterKeys)
                .flatMap(keys_descriptor -> MultiResultStateObservable.fromQuadruple(
                        keys_descriptor.first,
                        keys_descriptor.first,
                        keys_descriptor.second,
                        (MultiResultListener<RendezvousResponseWithSequenceValue> listener) -> subscribeResponses(keys_descriptor, listener)))
                .flatMap(quadruple -> QuadrupleObservable.lift4(quadruple).zip())
                .map(quadruple -> quadruple.apply4(result -> advance(rendezvousRef, result)))
                .map(this::verifyResponse)
                .flatMap(InternalConversationManager::requireVerified)
                .map(this::withConversationKeys)
                .map(InternalConversationManager::toConversationDescriptor)
                .map(InternalConversationManager::pairConversationDescriptor)
                .map(this::toVaultItemPair)
                .flatMap(this::storeConversation)
                .map(InternalConversationManager::toConversationDesc);
    }

    @Override
    public Observable<Boolean> leave(VaultItemRef conversationRef) {
        // tells the counterpart through the conversation, with a message marked as the counterpart having left
        ConversationMessageMetadata metadata = new ConversationMessageMetadata(QUID.randomQUID(), Set.empty(), ByteSequence.EMPTY, true,
                UtcDateTime.now(), COUNTERPART_LEFT, Set.create(new Indexable(COUNTERPART_LEFT, new SString(Boolean.TRUE.toString()))));
        // The message body is empty, and the leave signal is carried only by the metadata. Each
        // value emitted by send becomes true.
        return conversationMessageManager.send(conversationRef, new ConversationMessage(metadata, ByteSequence.EMPTY)).map(sent -> true);
    }

    /**
     * Only the conversation vault item is deleted; the rendezvous item and its high-water mark
     * stay as they are.
     */
    @Override
    public Observable<Boolean> delete(VaultItemRef conversationRef) {
        return Observable.just(conversationRef)
                .flatMap(conversationSystemVaultManager::delete);
    }

    /**
     * Builds the public description from the ref that put emitted and the descriptor that was
     * stored.
     */
    private static ConversationDesc toConversationDesc(Pair<VaultItemRef, ConversationDescriptor> pair) {
        return ConversationConverter.toConversationDesc(pair.first, pair.second);
    }

    /**
     * Replaces the vault item with the ref that put emits, keeping the descriptor beside it.
     */
    private Observable<Pair<VaultItemRef, ConversationDescriptor>> storeConversation(Pair<VaultItem, ConversationDescriptor> pair) {
        return PairObservable
                .lift1(pair, conversationSystemVaultManager::put)
                .zip();
    }

    private Pair<VaultItem, ConversationDescriptor> toVaultItemPair(Pair<ConversationDescriptor, ConversationDescriptor> pair) {
        return pair.apply1(this::toResponseVaultItem);
    }

    /**
     * Each call creates a new vault item ref, so every accepted live response is stored as a
     * separate item.
     */
    private VaultItem toResponseVaultItem(ConversationDescriptor descriptor) {
        return ConversationConverter.toVaultItem(
                this.conversationSystemVaultManager.createNewVaultItemRef(),
                descriptor
        );
    }


    /**
     * Duplicates the descriptor for toVaultItemPair, which converts only the first copy.
     */
    private static Pair<ConversationDescriptor, ConversationDescriptor> pairConversationDescriptor(ConversationDescriptor descriptor) {
        return Pair.create(descriptor, descriptor);
    }

    /**
     * Converts using the derived conversation keys, the rendezvous descriptor and the responder's
     * response.
     */
    private static ConversationDescriptor toConversationDescriptor(Triple<ConversationKeys, RendezvousDescriptor, RendezvousResponse> triple) {
        return ConversationConverter.toConversationDescriptor(triple.first, triple.second, triple.third);
    }

    private Triple<ConversationKeys, RendezvousDescriptor, RendezvousResponse> withConversationKeys(Triple<RequesterKeys, RendezvousDescriptor, RendezvousResponse> rendezvousDescriptorRendezvousResponseTriple) {
        return rendezvousDescriptorRendezvousResponseTriple.apply1((requesterKeys) -> generateConversationKeys(rendezvousDescriptorRendezvousResponseTriple, requesterKeys));
    }



    /**
     * Derives the conversation keys from this side's requester key pair and the responder's raw
     * public key. The literal true is passed to ConversationCrypto as it stands, unlike the
     * overload used in buildConversationDescriptor.
     */
    private ConversationKeys generateConversationKeys(Triple<RequesterKeys, RendezvousDescriptor, RendezvousResponse> descriptorResponse, RequesterKeys requesterKeys) {
        return conversationCrypto.generateConversationKeys(
                requesterKeys.getRequesterKeyPair(),
                descriptorResponse.third.getResponderPublicKey().getRawByteArray(), true);
    }



    /**
     * Passes the remaining triple on only when the first slot is true; otherwise the stream fails
     * with a RuntimeException.
     */
    private static Observable<Triple<RequesterKeys, RendezvousDescriptor, RendezvousResponse>> requireVerified(Quadruple<Boolean, RequesterKeys, RendezvousDescriptor, RendezvousResponse> verified_) {
        return verified_.first ? Observable.just(verified_.drop1()) : Observable.error(new RuntimeException("Responder response is not verified"));
    }

    /**
     * Replaces the first copy of the keys with the verification result and keeps the second copy
     * for the later steps.
     */
    private Quadruple<Boolean, RequesterKeys, RendezvousDescriptor, RendezvousResponse> verifyResponse(Quadruple<RequesterKeys, RequesterKeys, RendezvousDescriptor, RendezvousResponse> _response) {
        return _response.apply1(requesterKeys -> this.verifyResponderResponse(_response, requesterKeys));
    }

    /**
     * Checks the responder's authentication code over the requester's hashed bytes and the
     * responder public key, using the authentication key of the tag key pair.
     */
    private Boolean verifyResponderResponse(Quadruple<RequesterKeys, RequesterKeys, RendezvousDescriptor, RendezvousResponse> _response, RequesterKeys requesterKeys) {
        return rendezvousCrypto.verifyResponderResponse(
                requesterKeys.getHashedBytes(),
                _response.fourth.getResponderPublicKey().getRawByteArray(),
                _response.fourth.getResponderAuthenticationCode().getRawByteArray(),
                requesterKeys.getTagKeyPair().getAuthenticationKeyRef()
        );
    }

    /**
     * Opens the live subscription on the hashed tag, signed with the rendezvous ownership key
     * pair. The returned MultiResultState is passed to MultiResultStateObservable.
     */
    private MultiResultState subscribeResponses(Pair<RequesterKeys, RendezvousDescriptor> pair, MultiResultListener multiResultListener) {
        return rendezvousClient.subscribeToResponses(
                pair.first.getHashedTag(),
                rendezvousCrypto.getSubscribeOwnershipSignature(pair.first.getHashedTag(), pair.first.getRendezvousOwnershipKeyPair()),
                multiResultListener
        );
    }

    private Pair<RequesterKeys, RendezvousDescriptor> withRequesterKeys(Pair<RendezvousDescriptor, RendezvousDescriptor> pair) {
        return pair.apply1(this::retrieveKeys);
    }

    /**
     * Derives the requester keys in the same way as pairWithKeys does for synchronize.
     */
    private RequesterKeys retrieveKeys(RendezvousDescriptor descriptor) {
        return rendezvousCrypto.retrieveRequesterKeys(
                descriptor.getTag(),
                descriptor.getRequesterKeyPair(),
                descriptor.getOwnershipKeyPair()
        );
    }

    private static Pair<RendezvousDescriptor, RendezvousDescriptor> pairRendezvousDescriptor(RendezvousDescriptor descriptor) {
        return Pair.create(descriptor, descriptor);
    }

    private static ConversationDesc secondConversationDesc(Pair<RendezvousDesc, ConversationDesc> pair) {
        return pair.second;
    }

    /**
     * Compares the rendezvous descriptor's tag with the rendezvous tag recorded in the
     * conversation descriptor. This check is what ties a conversation to its rendezvous in
     * conversations.
     */
    private static Boolean isSameRendezvousTag(Pair<RendezvousDesc, ConversationDesc> pair) {
        return pair.first.getDescriptor().getTag().equals(pair.second.getDescriptor().getRendezvousTag());
    }

    private static Pair<RendezvousDesc, ConversationDesc> convertSecondPair(Pair<RendezvousDesc, VaultItem> pair) {
        return pair.apply2(ConversationConverter::toConversationDesc);
    }

    /**
     * Reads the conversation item for the ref while keeping the rendezvous description in the
     * first slot.
     */
    private Observable<Pair<RendezvousDesc, VaultItem>> liftPairWithItems(Pair<RendezvousDesc, VaultItemRef> pair) {
        return PairObservable
                .lift2(pair, conversationSystemVaultManager::get)
                .zip();
    }

    private static Pair<RendezvousDesc, VaultItemRef> mapSecondPair(Pair<RendezvousDesc, VaultItemHeader> pair) {
        return pair.apply2(VaultItemHeader::getVaultItemRef);
    }

    private static Boolean isConversation(Pair<RendezvousDesc, VaultItemHeader> pair) {
        return ConversationConverter.isConversation(pair.second);
    }

    // skips items written by this application's own sequence
    private Boolean isNotOwnSequence(Pair<RendezvousDesc, VaultItemHeader> pair) {
        return !pair.second.getVaultItemRef().getSequenceId().equals(context.getApplication().getSequenceId());
    }

    private Observable<Pair<RendezvousDesc, VaultItemHeader>> zipWithHeaders(Pair<RendezvousDesc, RendezvousDesc> pair) {
        return PairObservable
                .lift2(pair, this::headersOf)
                .zip();
    }

    /**
     * Ignores its argument and returns all conversation headers. Every rendezvous is therefore
     * paired with every header, and the tag check after reading each item does the narrowing.
     */
    private Observable<VaultItemHeader> headersOf(RendezvousDesc rdvDesc) {
        return this.conversationSystemVaultManager.headers();
    }

    private static Pair<RendezvousDesc, RendezvousDesc> pairRendezvousDesc(RendezvousDesc desc) {
        return Pair.create(desc, desc);
    }

    /**
     * Stores one conversation for each verified response, and each stored item emits true through
     * alwaysTrue. An empty list yields a single true, so toList in synchronize still completes and
     * the mark is still updated to the returned sequence value.
     */
    private Observable<Boolean> synchronizeConversations(Triple<RendezvousDescriptor, RequesterKeys, Sequence<RendezvousResponse>> responsesHeader) {
        return responsesHeader.third.isEmpty() ?
                Observable.just(true) :
                Observable.from(responsesHeader.third)
                        .map(response -> toQuadruple(responsesHeader, response))
                        .map(this::verifyQuadruple)
                        .flatMap(InternalConversationManager::requireVerifiedResponse)
                        .map(this::buildConversationDescriptor)
                        .map(this::toSyncVaultItem)
                        .flatMap(conversationSystemVaultManager::put)
                        .map(InternalConversationManager::alwaysTrue);
    }

    private static Boolean alwaysTrue(VaultItemRef unused) {
        return true;
    }



    private VaultItem toSyncVaultItem(ConversationDescriptor conversationDescriptor) {
        return ConversationConverter.toVaultItem(
                conversationSystemVaultManager.createNewVaultItemRef(),
                conversationDescriptor
        );
    }

    /**
     * Builds the descriptor from the rendezvous tag, the conversation and authentication types,
     * the requester key pair exported from the keychain, and the raw response. It adds
     * conversation keys derived from the responder public key and the requester keys.
     */
    private ConversationDescriptor buildConversationDescriptor(Triple<RendezvousDescriptor, RequesterKeys, RendezvousResponse> descriptorRequesterKeysRendezvousResponseTriple) {
        return ConversationConverter.toConversationDescriptor(
                descriptorRequesterKeysRendezvousResponseTriple.first.getTag(),
                descriptorRequesterKeysRendezvousResponseTriple.first.getConversationType(),
                descriptorRequesterKeysRendezvousResponseTriple.first.getAuthenticationType(),
                context.getKeychain().exportKeyPairToLF(descriptorRequesterKeysRendezvousResponseTriple.second.getRequesterKeyPair()),
                descriptorRequesterKeysRendezvousResponseTriple.third,
                conversationCrypto.generateConversationKeys(
                        descriptorRequesterKeysRendezvousResponseTriple.third.getResponderPublicKey().getRawByteArray(),
                        descriptorRequesterKeysRendezvousResponseTriple.second)
        );
    }

    private static Observable<Triple<RendezvousDescriptor, RequesterKeys, RendezvousResponse>> requireVerifiedResponse(Quadruple<RendezvousDescriptor, RequesterKeys, RendezvousResponse, Boolean> _verified) {
        // an unverified response is skipped, so the valid ones are stored and the mark moves past it
        return _verified.fourth ? Observable.just(_verified.drop4()) : Observable.empty();
    }

    /**
     * toQuadruple duplicated the response, so the fourth slot can hold its verification result
     * while the third keeps the response itself.
     */
    private Quadruple<RendezvousDescriptor, RequesterKeys, RendezvousResponse, Boolean> verifyQuadruple(Quadruple<RendezvousDescriptor, RequesterKeys, RendezvousResponse, RendezvousResponse> _keys_) {
        return _keys_.apply4(response -> verifyResponse(_keys_, response));
    }

    private Boolean verifyResponse(Quadruple<RendezvousDescriptor, RequesterKeys, RendezvousResponse, RendezvousResponse> _keys_, RendezvousResponse responderResponse) {
        return rendezvousCrypto.verifyResponderResponse(
                _keys_.second.getHashedBytes(),
                responderResponse.getResponderPublicKey().getRawByteArray(),
                responderResponse.getResponderAuthenticationCode().getRawByteArray(),
                _keys_.second.getTagKeyPair().getAuthenticationKeyRef()
        );
    }

    private static Quadruple<RendezvousDescriptor, RequesterKeys, RendezvousResponse, RendezvousResponse> toQuadruple(Triple<RendezvousDescriptor, RequesterKeys, Sequence<RendezvousResponse>> responses,
                                                                    RendezvousResponse response) {
        return Quadruple.create(responses.first, responses.second, response, response);
    }

    /**
     * Writes the sequence value returned with the responses as the new mark. Whatever
     * updateSequenceValue returns becomes the fourth slot.
     */
    private <T> Quadruple<RendezvousDescriptor, RequesterKeys, T, Long> withSequenceUpdate(VaultItemRef rendezvousRef, Quadruple<RendezvousDescriptor, RequesterKeys, T, Long> quadruple) {
        return quadruple.apply4(sequenceValue -> this.updateSequence(rendezvousRef, sequenceValue));
    }

    // the stream stores each response it hears, so synchronizing starts after it unless an earlier one was missed
    private RendezvousResponse advance(VaultItemRef rendezvousRef, RendezvousResponseWithSequenceValue result) {
        // The mark moves only for the next value in order. Example: with the mark at 5, a result
        // with value 6 sets it to 6, while a result with value 8 leaves it at 5, so the next
        // synchronize requests responses after 5 again. The response is returned in every case.
        if (result.getSequenceValue() == hwmManager.currentSequenceValue(rendezvousRef) + 1) {
            hwmManager.updateSequenceValue(rendezvousRef, result.getSequenceValue());
        }
        return result.getResponse();
    }

    private Long updateSequence(VaultItemRef rendezvousRef, Long sequenceValue) {
        return hwmManager.updateSequenceValue(rendezvousRef, sequenceValue);
    }

    private Triple<RendezvousDescriptor, RequesterKeys, Long> createTriple(VaultItemRef rendezvousRef, Pair<RendezvousDescriptor, RequesterKeys> requesterKeysRendezvousDescriptorPair) {
        // Reads the mark when this step runs, not when synchronize is called.
        return Triple.create(requesterKeysRendezvousDescriptorPair.first, requesterKeysRendezvousDescriptorPair.second, hwmManager.currentSequenceValue(rendezvousRef));
    }

    private Pair<RendezvousDescriptor, RequesterKeys> pairWithKeys(RendezvousDescriptor descriptor) {
        return Pair.create(descriptor, rendezvousCrypto.retrieveRequesterKeys(
                descriptor.getTag(),
                descriptor.getRequesterKeyPair(),
                descriptor.getOwnershipKeyPair()));
    }

    /**
     * The argument is the value from last(); it only makes the vault synchronization wait until
     * all rendezvous are done.
     */
    private Observable<Boolean> synchronizeConversationVault(Boolean unused) {
        return conversationSystemVaultManager.synchronize();
    }

    private Observable<Boolean> synchronizeRendezvousAll(List<VaultItemHeader> headers) {
        // Every header's ref goes through synchronize, including headers that are not rendezvous
        // items; synchronize filters those out itself.
        return headers.isEmpty() ? Observable.just(true) :
                Observable.<VaultItemHeader>from(headers)
                .map(VaultItemHeader::getVaultItemRef)
                .flatMap(this::synchronize);
    }

    private static Boolean isConversationWithTag(final String tag, VaultItemHeader header) {
        return ConversationConverter.isConversationWithSameTag(header, tag);
    }

    /**
     * The Boolean from synchronization is ignored; it only makes the header listing wait until
     * synchronization is done.
     */
    private Observable<VaultItemHeader> listAllConversationHeaders(Boolean unused) {
        return this.conversationSystemVaultManager.listHeader();
    }

    /**
     * Lists all conversation headers again for each rendezvous header and keeps those whose tag
     * matches it.
     */
    private Observable<VaultItemHeader> listMatchingHeaders(VaultItemHeader rendezvousHeader) {
        return this.conversationSystemVaultManager.listHeader()
                .filter((VaultItemHeader conversationHeader) -> isSameTag(rendezvousHeader, conversationHeader));
    }

    private static Boolean isSameTag(VaultItemHeader rendezvousHeader, VaultItemHeader conversationHeader) {
        return ConversationConverter.isConversationWithSameTag(rendezvousHeader, conversationHeader);
    }

    private static Boolean isRendezvousRef(VaultItemRef rendezvousRef, VaultItemHeader header) {
        return rendezvousRef.equals(header.getVaultItemRef());
    }

    private Observable<VaultItemHeader> listRendezvousHeaders(Boolean unused) {
        return this.rendezvousSystemVaultManager.listHeader();
    }
}
