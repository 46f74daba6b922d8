/*
 * Manages rendezvous: a short-lived, server-registered meeting point identified by a hashed tag,
 * through which a requester and a responder exchange keys to start a conversation. Each public
 * method is one reactive pipeline that threads a Pair, Triple or Quadruple of state through
 * private steps. One slot is transformed with apply1/apply2/apply3 while the other slots carry
 * keys or descriptors forward. Server calls return Result values, which lift/zip helpers turn into
 * plain values before the next step. Created and activated rendezvous are persisted in the
 * rendezvous system vault; responding stores a new conversation in the conversation system vault.
 */
package com.brinelia.device.common.rendezvous;

import com.brinelia.common.ConversationDescriptor;
import com.brinelia.common.EncryptedResponderInfo;
import com.brinelia.common.KeyPairLF;
import com.brinelia.common.Rendezvous;
import com.brinelia.common.RendezvousActivated;
import com.brinelia.common.RendezvousAuthType;
import com.brinelia.common.RendezvousCreateResult;
import com.brinelia.common.RendezvousCreationInfo;
import com.brinelia.common.RendezvousDeactivated;
import com.brinelia.common.RendezvousDescriptor;
import com.brinelia.common.RendezvousRespondResult;
import com.brinelia.common.RendezvousResponderInfo;
import com.brinelia.common.RendezvousResponse;
import com.brinelia.common.RendezvousResponseCountLimit;
import com.brinelia.common.VaultItem;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.api.BrineliaContext;
import com.brinelia.device.common.conversation.ConversationConverter;
import com.brinelia.device.common.conversation.ConversationCrypto;
import com.brinelia.device.common.conversation.ConversationKeys;
import com.brinelia.device.common.keychain.KeyConverter;
import com.brinelia.device.common.rx.ObservableError;
import com.brinelia.device.common.rx.PairObservable;
import com.brinelia.device.common.rx.ResultObservable;
import com.brinelia.device.common.rx.TripleObservable;
import com.brinelia.device.common.utils.Pair;
import com.brinelia.device.common.utils.Quadruple;
import com.brinelia.device.common.utils.Triple;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;
import com.brinelia.device.common.vault.RendezvousSystemVaultManager;
import com.brinelia.device.common.vault.VaultItemHeader;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

/**
 * Provides interface for Brinelia rendezvous related functions.
 * The following operations are allowed:
 * <ul>
 * <li>create a rendezvous</li>
 * <li>activate a rendezvous</li>
 * <li>respond to a rendezvous</li>
 * <li>list stored rendezvous</li>
 * <li>delete a rendezvous</li>
 * </ul>
 */
public class InternalRendezvousManager implements RendezvousManager {

    /**
     * Declared for this class's logging.
     */
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Supplies the keychain used to export key material and the current application, whose
     * sequence id decides which vault headers count as this application's own.
     */
    private final BrineliaContext context;
    /**
     * Rendezvous Server client; create, activate, deactivate and respond each return a Result that
     * is unwrapped through the rx helpers.
     */
    private final Rendezvous.Interface rendezvousClient;
    private final RendezvousSystemVaultManager rendezvousSystemVaultManager;
    private final ConversationSystemVaultManager conversationSystemVaultManager;
    private final RendezvousCrypto rendezvousCrypto;
    private final ConversationCrypto conversationCrypto;

    /**
     * Creates a new Brinelia rendezvous manager.
     *
     * @param brineliaContext rendezvous manager context.
     * @param rendezvousClient client for the Rendezvous Server.
     * @param rendezvousSystemVaultManager rendezvous system vault manager.
     * @param conversationSystemVaultManager   conversation system vault manager.
     */
    public InternalRendezvousManager(BrineliaContext brineliaContext,
                                     Rendezvous.Interface rendezvousClient,
                                     RendezvousSystemVaultManager rendezvousSystemVaultManager,
                                     ConversationSystemVaultManager conversationSystemVaultManager) {
        // Only the keychain and application are read from the context afterwards, so it is kept
        // whole rather than copying the keychain.
        this.context = brineliaContext;
        this.rendezvousClient = rendezvousClient;
        // Both crypto helpers are built over the same context keychain, so key pairs they generate
        // can later be exported through context.getKeychain() when descriptors are built.
        this.rendezvousCrypto = new RendezvousCrypto(brineliaContext.getKeychain());
        this.conversationCrypto = new ConversationCrypto(brineliaContext.getKeychain());
        // Persists rendezvous descriptors; create and activate write to it, and every read path
        // (get, list, rendezvouses, deactivate) loads from it.
        this.rendezvousSystemVaultManager = rendezvousSystemVaultManager;
        // Used only by respond, which stores the conversation that results from answering someone
        // else's rendezvous.
        this.conversationSystemVaultManager = conversationSystemVaultManager;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Observable<RendezvousDesc> create(String tag,
                                             String conversationType,
                                             String authenticationType,
                                             Set<Integer> duration,
                                             RendezvousResponseCountLimit rendezvousResponseCountLimit) {

        /**
         Create:
         - Create Rendezvous requestor key pairs
            - rendezvous key tag key pair
            - rendezvous ownership key pair
            - rendezvous hashed tag
         - Bundle the keys
         - Send the rendezvous to the server and store it
         */

        return  Observable.just(tag)
                .map(rendezvousCrypto::generateRequesterKeys)                                   // generate requester keys
                .map(InternalRendezvousManager::pairRequesterKeys)                              // create state pair
                .map(pair -> pairResponderInfo(conversationType, pair))                         // add responder info to pair
                .map(pair -> encryptResponderInfo(authenticationType, pair))                    // encrypt responder info
                .map(pair -> createRequestPair(duration, rendezvousResponseCountLimit, pair))    // add creation info to pair
                .map(this::sendRequest)                                                         // send create rendezvous request to the Rendezvous Server
                .flatMap(InternalRendezvousManager::zipPairOfKeys)                              // pass to zippable observable
                .map(InternalRendezvousManager::toKeysPair)                                     // wrap expiry into an observable
                .flatMap(InternalRendezvousManager::liftKeysWithExpiry)                         // pass to zippable observable
                .map(InternalRendezvousManager::toQuadruple)                                    // create new state type
                .map(this::applyRequesterKeyPair)                                               // add requester key pair
                .map(this::applyKeyPairs)                                                       // add ownership key pair
                .map(quad -> toRendezvousDescriptor(                                            // pass to convert
                        tag, conversationType, authenticationType, duration,
                        rendezvousResponseCountLimit, quad))
                .map(this::pairNewRef)                                                          // create new vault item ref
                .map(InternalRendezvousManager::pairVaultItem)                                  // create new vault item
                .map(this::storeVaultItem)                                                      // store the rendezvous
                .flatMap(InternalRendezvousManager::liftRefAndDescriptor)                       // pass to zippable observable
                .map(InternalRendezvousManager::createRendezvousDesc);                          // create rendezvous instance
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Observable<RendezvousDesc> activate(VaultItemRef rendezvousRef,
                                               Set<Integer> duration) {

        /**
         Activate:
         - Read the stored rendezvous
         - Get crypto keys for the rendezvous
         - Sign request for activation
         - Send request for activation
         - Update descriptor with session expiry time
         - Update rendezvous vault item with new reference and descriptor
         - Store new rendezvous vault item
         */

        return  Observable.just(rendezvousRef)
                .flatMap(rendezvousSystemVaultManager::get)                                     // read the stored rendezvous
                .map(RendezvousConverter::toRendezvousDescriptor)                               // get descriptor from vault item
                .map(InternalRendezvousManager::pairDescriptor)                                 // create state pair
                .map(pair -> activatePair(duration, pair))                                      // activate ownership on server
                .flatMap(InternalRendezvousManager::zipActivation)                              // pass to zippable observable
                .map(pair -> updateDescriptorPair(duration, pair))                              // update descriptor with expiry time
                .map(pair -> updateRefInPair(rendezvousRef, pair))                              // add rendezvous updated ref to state
                .map(InternalRendezvousManager::activatedRendezvousDesc)                        // rendezvous instance with update reference
                .map(InternalRendezvousManager::pairDesc)                                       // create state pair
                .map(InternalRendezvousManager::toVaultItemPair)                                // create generic vault item
                .flatMap(this::liftStoredVaultItem)                                             // store the updated rendezvous
                .map(InternalRendezvousManager::extractDesc);                                   // get rendezvous instance from state
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Observable<Boolean> deactivate(VaultItemRef rendezvousRef) {

        /**
         Deactivate a valid or expired rendezvous request.
         - Read rendezvous from system vault
         - Get ownership keys for the rendezvous
         - Sign request for deactivation
         */

        return Observable.just(rendezvousRef)
                .flatMap(rendezvousSystemVaultManager::get)                                     // read from vault
                .map(RendezvousConverter::toRendezvousDescriptor)                               // get descriptor from vault item
                .map(this::deactivateRendezvous)                                                // send deactivate request
                .flatMap(ResultObservable::from)                                                // get server response
                .map(InternalRendezvousManager::toTrue);                                        // report success
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Observable<RendezvousDesc> get(VaultItemRef rendezvousRef) {
        // The stored vault item is converted straight into a RendezvousDesc; no server call is
        // made, so the result reflects the last stored state, including any expiry set by
        // activate.
        return  Observable.just(rendezvousRef)
                .flatMap(rendezvousSystemVaultManager::get)
                .map(RendezvousConverter::toRendezvousDesc);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Observable<VaultItemRef> respond(String rendezvousTag) {

        /**
         Respond to a rendezvous request.
         - Generate responder keys
         - Create a rendezvous response
         - Send rendezvous response to the server
         - Verify and decrypt the responder info
         - Create conversation keys from the responder and requester keys
         - Create conversation descriptor
         - Store created conversation
         */

        return Observable.just(rendezvousTag)                                                   // create state
                .map(rendezvousCrypto::generateResponderKeys)                                   // create responder keys
                .map(InternalRendezvousManager::pairKeysWithSelf)                               // create state pair
                .map(this::createResponsePair)                                                  // create rendezvous response
                .map(this::sendResponse)                                                        // send response to the server
                .flatMap(InternalRendezvousManager::zipPairAsObservable)                        // pass to zippable observable
                .flatMap(InternalRendezvousManager::liftAndZipPair)                             // pass to zippable observable
                .map(InternalRendezvousManager::toResponderTriple)                              // make state triple
                .flatMap(this::zipDecryptedResponderInfo)                                       // verify and decrypt responder info
                .map(this::withGeneratedKeys)                                                   // generate conversation keys
                .map(state -> toConversationDescriptor(rendezvousTag, state))                   // create conversation descriptor
                .map(this::toConversationVaultItem)                                             // convert descriptor to vault item
                .flatMap(conversationSystemVaultManager::put);                                  // store new conversation
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Observable<RendezvousDesc> list() {

        /**
         Convert the vault item headers to a rendezvous list
         */

        return rendezvousSystemVaultManager.listHeader()                                        // query for all header
                .map(VaultItemHeader::getVaultItemRef)                                          // create ref list
                .flatMap(rendezvousSystemVaultManager::get)                                     // query for items presented by the ref list
                .map(RendezvousConverter::toRendezvousDesc);                                    // convert items to descriptions
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Observable<Boolean> delete(VaultItemRef rendezvousRef) {

        /**
         Deactivate the rendezvous and delete it from the vault
         if the deactivation was successful.
         */

        return deactivate(rendezvousRef)
                .flatMap(deactivated -> deleteIfDeactivated(rendezvousRef, deactivated));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Observable<RendezvousDesc> rendezvouses() {
        // Unlike list, which starts from listHeader, this starts from headers() and keeps only
        // headers whose ref sequence id differs from this application's own.
        return rendezvousSystemVaultManager.headers()                                           // read all header from vault
                .filter(this::isNotOwnRendezvous)                                               // filter rendezvouses belonging to other apps
                .map(VaultItemHeader::getVaultItemRef)                                          // convert the filtered headers to item reference
                .flatMap(rendezvousSystemVaultManager::get)                                     // read item
                .map(RendezvousConverter::toRendezvousDesc);                                    // convert items to descriptions
    }

    /*
     *
     * Implementation
     *
     */

    private Boolean isNotOwnRendezvous(VaultItemHeader header) {
        // Compares the header's vault item ref sequence id with the application's sequence id;
        // equal ids mean the rendezvous is this application's own and is filtered out.
        return !header.getVaultItemRef()
                           .getSequenceId()
                           .equals(context.getApplication().getSequenceId());
    }

    /**
     * Chains after deactivate so the vault entry is removed only once the server-side deactivation
     * has produced a value; deleting first could leave an active rendezvous on the server with no
     * stored ownership key to deactivate it later.
     */
    private Observable<Boolean> deleteIfDeactivated(VaultItemRef rendezvousRef, Boolean deactivated) {
        // A false flag short-circuits to false without touching the vault; otherwise the result of
        // the vault delete becomes the outcome of delete.
        return (deactivated == false) ?
                Observable.just(false) :
                rendezvousSystemVaultManager.delete(rendezvousRef);
    }

    /**
     * The conversation gets a fresh ref from the conversation vault, so each successful respond
     * produces a new stored item rather than updating an existing one.
     */
    private VaultItem toConversationVaultItem(ConversationDescriptor descriptor) {
        return ConversationConverter.toVaultItem(
                conversationSystemVaultManager.createNewVaultItemRef(), descriptor);
    }

    /**
     * Builds the stored conversation from the respond state: first holds the generated
     * ConversationKeys, second the decrypted responder info, third the authentication type taken
     * from the encrypted responder info.
     */
    private ConversationDescriptor toConversationDescriptor(String rendezvousTag, Triple<ConversationKeys, RendezvousResponderInfo, RendezvousAuthType> state) {

        // The local key pair is passed as two suppliers that export from the keychain, and the
        // peer's key comes from getInboundPublicKey, so the descriptor holds exported bytes rather
        // than keychain handles.
        return RendezvousConverter.toConversationDescriptor(
                rendezvousTag,
                state.third,
                state.first,
                state.second,
                KeyConverter.toKeyPair(
                    () -> exportPrivateKeyOf(state),
                    () -> exportRawPublicKeyOf(state)),
                KeyConverter.toKey(
                    state.first::getInboundPublicKey));
    }

    /**
     * Exports the private half of the responder's own conversation key pair from the shared
     * keychain for storage in the conversation descriptor.
     */
    private byte[] exportPrivateKeyOf(Triple<ConversationKeys, RendezvousResponderInfo, RendezvousAuthType> state) {
        return context.getKeychain().exportPrivateKey(state.first.getMyKeyPair());
    }

    /**
     * Exports the raw public half of the same key pair; it pairs with exportPrivateKeyOf when
     * KeyConverter builds the stored key pair.
     */
    private byte[] exportRawPublicKeyOf(Triple<ConversationKeys, RendezvousResponderInfo, RendezvousAuthType> state) {
        return context.getKeychain().exportRawPublicKey(state.first.getMyKeyPair());
    }

    /**
     * Replaces the ResponderKeys in slot one with ConversationKeys while keeping the responder
     * info and auth type, which toConversationDescriptor still needs.
     */
    private Triple<ConversationKeys, RendezvousResponderInfo, RendezvousAuthType>
    withGeneratedKeys(Triple<ResponderKeys, RendezvousResponderInfo, RendezvousAuthType> state) {
        return state.apply1(keys -> generateKeys(state, keys));
    }

    /**
     * Derives conversation keys from the requester's public key, read from the decrypted responder
     * info, and the responder's own keys; decryption must therefore happen before this step.
     */
    private ConversationKeys
    generateKeys(Triple<ResponderKeys, RendezvousResponderInfo, RendezvousAuthType> state, ResponderKeys responderKeys) {
        return conversationCrypto.generateConversationKeys(
                state.second.getRequesterPublicKey().getRawByteArray(),
                responderKeys);
    }

    /**
     * Slot two is replaced by an Observable of the decrypted info and zip flattens it back into a
     * Triple, so a failed verification ends the respond pipeline before any keys are generated or
     * stored.
     */
    private Observable<Triple<ResponderKeys, RendezvousResponderInfo, RendezvousAuthType>>
    zipDecryptedResponderInfo(Triple<ResponderKeys, EncryptedResponderInfo, RendezvousAuthType> state) {
        return TripleObservable.lift2(
                    state,
                    encrypted -> responderInfoErrorTrap(state, encrypted))
                .zip();
    }

    /**
     * Uses the responder keys, which were derived from the rendezvous tag, to verify and decrypt
     * what the requester encrypted during create; only a responder who knows the tag can do this.
     */
    private RendezvousResponderInfo
    verifyAndDecryptResponderInfo(Triple<ResponderKeys, EncryptedResponderInfo, RendezvousAuthType> state,
                                  EncryptedResponderInfo encrypted) {
        return rendezvousCrypto.verifyAndDecryptResponderInfo(state.first, encrypted);
    }

    /**
     * Runs verification through ObservableError.trapError so its outcome travels as an Observable
     * the zip in zipDecryptedResponderInfo can consume, instead of being called directly inside a
     * map.
     */
    private Observable<RendezvousResponderInfo>
    responderInfoErrorTrap(Triple<ResponderKeys, EncryptedResponderInfo, RendezvousAuthType> state,
                           EncryptedResponderInfo encrypted) {
        return ObservableError.trapError(() -> verifyAndDecryptResponderInfo(state, encrypted));
    }

    /**
     * The authentication type is copied out of the encrypted responder info into its own slot, so
     * it stays available after slot two is replaced by the decrypted info.
     */
    private static Triple<ResponderKeys, EncryptedResponderInfo, RendezvousAuthType>
    toResponderTriple(Pair<ResponderKeys, EncryptedResponderInfo> state) {
        return Triple.create(
                state.first,
                state.second,
                state.second.getAuthenticationType());
    }

    /**
     * RendezvousRespondValidator.validateRespond turns the server's respond result into an
     * Observable of the encrypted responder info, and zip pairs it back with the responder keys.
     */
    private static Observable<Pair<ResponderKeys, EncryptedResponderInfo>>
    liftAndZipPair(Pair<ResponderKeys, RendezvousRespondResult> state) {
        return PairObservable.lift2(state, RendezvousRespondValidator::validateRespond)
                .zip();
    }

    /**
     * Converts the Result in slot two into its value, so later steps work with
     * RendezvousRespondResult rather than the wire Result wrapper.
     */
    private static Observable<Pair<ResponderKeys, RendezvousRespondResult>>
    zipPairAsObservable(Pair<ResponderKeys, Result<RendezvousRespondResult>> state) {
        return PairObservable.lift2(state)
                .zip();
    }

    /**
     * Sends the response and keeps the responder keys in slot one; they are needed after the
     * server replies to decrypt the responder info.
     */
    private Pair<ResponderKeys, Result<RendezvousRespondResult>>
    sendResponse(Pair<ResponderKeys, RendezvousResponse> state) {
        return state.apply2(rendezvousClient::respond);
    }

    /**
     * Both slots initially hold the same ResponderKeys; slot two becomes the outgoing response
     * while slot one keeps the keys for later steps.
     */
    private Pair<ResponderKeys, RendezvousResponse>
    createResponsePair(Pair<ResponderKeys, ResponderKeys> state) {
        return state.apply2(this::createRendezvousResponse);
    }

    /**
     * The response carries the hashed tag the server indexes by, the responder public key, and a
     * signed authentication code wrapped as a ByteSequence for the wire.
     */
    private RendezvousResponse createRendezvousResponse(ResponderKeys responderKeys) {
        return new RendezvousResponse(
                responderKeys.getHashedTag(),
                responderKeys.getResponderPublicKey(),
                new ByteSequence(rendezvousCrypto.signResponderAuthenticationCode(responderKeys)));
    }

    /**
     * Duplicates the keys so one copy can be consumed by createResponsePair while the other
     * survives in the pair.
     */
    private static Pair<ResponderKeys, ResponderKeys>
    pairKeysWithSelf(ResponderKeys responderKeys) {
        return Pair.create(responderKeys, responderKeys);
    }

    /**
     * Maps any RendezvousDeactivated value to true, so deactivate emits true whenever the server
     * call yields a value.
     */
    private static Boolean toTrue(RendezvousDeactivated ignored) {
        return true;
    }

    /**
     * Proves ownership by signing the hashed tag with the ownership key pair stored in the
     * descriptor at creation; the same descriptor supplies both the tag sent and the key used.
     */
    private Result<RendezvousDeactivated> deactivateRendezvous(RendezvousDescriptor descriptor) {
        return rendezvousClient.deactivate(
                descriptor.getHashedTag(),
                rendezvousCrypto.getDeactivateOwnershipSignature(
                        descriptor.getHashedTag(),
                        descriptor.getOwnershipKeyPair()));
    }

    /**
     * Drops the ref returned by the vault put and returns the RendezvousDesc, which already
     * carries the updated ref it was stored under.
     */
    private static RendezvousDesc extractDesc(Pair<RendezvousDesc, VaultItemRef> desc_) {
        return desc_.first;
    }

    /**
     * Stores the vault item and zips the returned ref into slot two, so the pipeline waits for the
     * put to complete before activate emits.
     */
    private Observable<Pair<RendezvousDesc, VaultItemRef>>
    liftStoredVaultItem(Pair<RendezvousDesc, VaultItem> state) {
        return PairObservable.lift2(
                state,
                rendezvousSystemVaultManager::put)
                .zip();
    }

    /**
     * Slot one keeps the RendezvousDesc to return to the caller; slot two becomes the VaultItem to
     * write.
     */
    private static Pair<RendezvousDesc, VaultItem>
    toVaultItemPair(Pair<RendezvousDesc, RendezvousDesc> state) {
        return state.apply2(InternalRendezvousManager::toVaultItem);
    }

    /**
     * Converts using the ref and descriptor held inside the desc, so the item is written under the
     * updated ref from updateRefInPair.
     */
    private static VaultItem
    toVaultItem(RendezvousDesc desc) {
        return RendezvousConverter.toVaultItem(desc.getRef(), desc.getDescriptor());
    }

    /**
     * Duplicates the desc so one copy becomes a vault item while the other is returned after
     * storing.
     */
    private static Pair<RendezvousDesc, RendezvousDesc>
    pairDesc(RendezvousDesc desc) {
        return Pair.create(desc, desc);
    }

    /**
     * Combines the updated ref and the expiry-updated descriptor into the value activate returns
     * and stores.
     */
    private static RendezvousDesc
    activatedRendezvousDesc(Pair<VaultItemRef, RendezvousDescriptor> updatedRefDescriptor) {
        return new RendezvousDesc(updatedRefDescriptor.first, updatedRefDescriptor.second);
    }

    /**
     * Replaces the server activation result with a new vault item ref; the activation value is
     * discarded because its expiry was already copied into the descriptor.
     */
    private Pair<VaultItemRef, RendezvousDescriptor>
    updateRefInPair(VaultItemRef ref, Pair<RendezvousActivated, RendezvousDescriptor> state) {
        return state.apply1(activated -> updateVaultItemRef(ref, activated));
    }

    /**
     * The activation value is taken only so this runs after a successful server activation; the
     * vault manager derives the new ref from the existing one.
     */
    private VaultItemRef
    updateVaultItemRef(VaultItemRef vaultItemRef, RendezvousActivated ignored) {
        return rendezvousSystemVaultManager.updateVaultItemRef(vaultItemRef);
    }

    /**
     * Keeps the activation result in slot one and rewrites the descriptor in slot two, since
     * updateDescriptor reads the expiry from slot one.
     */
    private static Pair<RendezvousActivated, RendezvousDescriptor>
    updateDescriptorPair(Set<Integer> duration, Pair<RendezvousActivated, RendezvousDescriptor> state) {
        return state.apply2(desc -> updateDescriptor(duration, state, desc));
    }

    /**
     * Records the requested duration and the server's expiresAt in the descriptor, so stored
     * rendezvous show the expiry the server actually granted.
     */
    private static RendezvousDescriptor updateDescriptor(Set<Integer> duration, Pair<RendezvousActivated, RendezvousDescriptor> state, RendezvousDescriptor desc) {
        return RendezvousConverter.updateDescriptor(
                desc, duration, state.first.getExpiresAt());
    }

    /**
     * Unwraps the Result in slot one into its RendezvousActivated value while keeping the
     * descriptor in slot two.
     */
    private static Observable<Pair<RendezvousActivated, RendezvousDescriptor>>
    zipActivation(Pair<Result<RendezvousActivated>, RendezvousDescriptor> state) {
        return PairObservable.lift1(state)
                .zip();
    }

    /**
     * Slot one becomes the server activation result; slot two keeps the original descriptor, which
     * the following steps update and store.
     */
    private Pair<Result<RendezvousActivated>, RendezvousDescriptor>
    activatePair(Set<Integer> duration, Pair<RendezvousDescriptor, RendezvousDescriptor> state) {
        return state.apply1(desc -> activateOnServer(duration, desc));
    }

    /**
     * Sends the hashed tag and duration with an ownership signature computed over the same tag and
     * duration, so the duration sent must be the one signed.
     */
    private Result<RendezvousActivated>
    activateOnServer(Set<Integer> duration, RendezvousDescriptor descriptor) {
        return rendezvousClient.activate(
                descriptor.getHashedTag(),
                duration,
                rendezvousCrypto.getActiveOwnershipSignature(
                    descriptor.getHashedTag(),
                    duration,
                    descriptor.getOwnershipKeyPair()));
    }

    /**
     * Duplicates the descriptor so one copy drives the server call and the other is carried
     * forward for updating.
     */
    private static Pair<RendezvousDescriptor, RendezvousDescriptor>
    pairDescriptor(RendezvousDescriptor descriptor) {
        return Pair.create(descriptor, descriptor);
    }

    /**
     * Final create step: pairs the ref the item was stored under with its descriptor into the
     * RendezvousDesc returned to the caller.
     */
    private static RendezvousDesc
    createRendezvousDesc(Pair<VaultItemRef, RendezvousDescriptor> pair) {
        return RendezvousConverter.toRendezvousDesc(pair.first, pair.second);
    }

    /**
     * Slot one already holds an Observable ref from the vault put; passing it through unchanged
     * lets zip wait for the store and pair its ref with the descriptor.
     */
    private static Observable<Pair<VaultItemRef, RendezvousDescriptor>>
    liftRefAndDescriptor(Pair<Observable<VaultItemRef>, RendezvousDescriptor> state) {
        return PairObservable.lift1(state, InternalRendezvousManager::identityObservable)
                .zip();
    }

    /**
     * Returns its argument as-is; it exists only to match the function parameter
     * PairObservable.lift1 expects.
     */
    private static Observable<VaultItemRef>
    identityObservable(Observable<VaultItemRef> param) {
        return param;
    }

    /**
     * Writes the vault item and replaces it with the put's Observable ref; the descriptor stays in
     * slot two for the returned RendezvousDesc.
     */
    private Pair<Observable<VaultItemRef>, RendezvousDescriptor>
    storeVaultItem(Pair<VaultItem, RendezvousDescriptor> state) {
        return state.apply1(rendezvousSystemVaultManager::put);
    }

    /**
     * Builds the storable vault item from the new ref in slot one and the descriptor in slot two,
     * replacing the ref in slot one.
     */
    private static Pair<VaultItem, RendezvousDescriptor>
    pairVaultItem(Pair<VaultItemRef, RendezvousDescriptor> state) {
        return state.apply1(ref -> toVaultItemFromPair(state, ref));
    }

    /**
     * Reads the descriptor from the pair rather than a parameter, which is why the whole state is
     * passed in.
     */
    private static VaultItem toVaultItemFromPair(Pair<VaultItemRef, RendezvousDescriptor> state, VaultItemRef ref) {
        return RendezvousConverter.toVaultItem(ref, state.second);
    }

    /**
     * A fresh ref is requested for every create, so creating with the same tag twice yields
     * separate vault items.
     */
    private Pair<VaultItemRef, RendezvousDescriptor>
    pairNewRef(RendezvousDescriptor desc) {
        return Pair.create(rendezvousSystemVaultManager.createNewVaultItemRef(), desc);
    }

    /**
     * Assembles the stored descriptor from the caller's parameters plus pipeline state: the hashed
     * tag from the requester keys, the server expiry in slot four, and the requester and ownership
     * key pairs in slots two and three.
     */
    private static RendezvousDescriptor
    toRendezvousDescriptor(String tag,
                           String conversationType,
                           String authenticationType,
                           Set<Integer> duration,
                           RendezvousResponseCountLimit rendezvousResponseCountLimit,
                           Quadruple<RequesterKeys, KeyPairLF, KeyPairLF, Set<UtcDateTime>> state) {
        return RendezvousConverter.toRendezvousDescriptor(
                tag,
                state.first.getHashedTag(),
                conversationType,
                authenticationType,
                duration,
                state.fourth,
                rendezvousResponseCountLimit,
                state.second,
                state.third);
    }

    /**
     * Converts slot three from RequesterKeys into the exported ownership KeyPairLF; this must
     * follow applyRequesterKeyPair, whose output type this method's parameter expects.
     */
    private Quadruple<RequesterKeys, KeyPairLF, KeyPairLF, Set<UtcDateTime>>
    applyKeyPairs(Quadruple<RequesterKeys, KeyPairLF, RequesterKeys, Set<UtcDateTime>> state) {
        return state.apply3(requesterKeys -> toOwnershipKeyPair(requesterKeys));
    }

    // wraps the ownership key pair as a KeyPairLF
    private KeyPairLF
    toOwnershipKeyPair(RequesterKeys requesterKeys) {
        // Export is supplied as two lambdas reading from the keychain; deactivate and activate
        // later sign with this stored ownership key pair.
        return KeyConverter.toKeyPair(
                () -> exportOwnershipPrivateKey(requesterKeys),
                () -> exportOwnershipPublicKey(requesterKeys));
    }

    /**
     * Exports the private half of the ownership key pair generated with the requester keys.
     */
    private byte[] exportOwnershipPrivateKey(RequesterKeys requesterKeys) {
        return context.getKeychain()
                .exportPrivateKey(requesterKeys.getRendezvousOwnershipKeyPair());
    }

    /**
     * Exports the raw public half of the ownership key pair; its public key was also sent to the
     * server in the creation info.
     */
    private byte[] exportOwnershipPublicKey(RequesterKeys requesterKeys) {
        return context.getKeychain()
                .exportRawPublicKey(requesterKeys.getRendezvousOwnershipKeyPair());
    }

    /**
     * Converts slot two from RequesterKeys into the exported requester KeyPairLF, leaving slot
     * three for applyKeyPairs.
     */
    private Quadruple<RequesterKeys, KeyPairLF, RequesterKeys, Set<UtcDateTime>>
    applyRequesterKeyPair(Quadruple<RequesterKeys, RequesterKeys, RequesterKeys, Set<UtcDateTime>> state) {
        return state.apply2(requesterKeys -> toRequesterKeyPair(requesterKeys));
    }

    // wraps the requester key pair as a KeyPairLF
    private KeyPairLF
    toRequesterKeyPair(RequesterKeys requesterKeys) {
        // The requester key pair's public half was placed in the responder info, so storing the
        // full pair keeps the requester side of the key exchange.
        return KeyConverter.toKeyPair(
                () -> exportRequesterPrivateKey(requesterKeys),
                () -> exportRequesterPublicKey(requesterKeys));
    }

    /**
     * Exports the private half of the requester key pair from the shared keychain.
     */
    private byte[] exportRequesterPrivateKey(RequesterKeys requesterKeys) {
        return context.getKeychain()
                .exportPrivateKey(requesterKeys.getRequesterKeyPair());
    }

    /**
     * Exports the raw public half of the requester key pair.
     */
    private byte[] exportRequesterPublicKey(RequesterKeys requesterKeys) {
        return context.getKeychain()
                .exportRawPublicKey(requesterKeys.getRequesterKeyPair());
    }

    /**
     * Copies the requester keys into three slots because slots two and three are each converted
     * into a different exported key pair while slot one keeps the hashed tag source; slot four
     * holds the server expiry.
     */
    private static Quadruple<RequesterKeys, RequesterKeys, RequesterKeys, Set<UtcDateTime>>
    toQuadruple(Pair<RequesterKeys, Set<UtcDateTime>> keysExpiresAt) {
        return Quadruple.create(
                keysExpiresAt.first,
                keysExpiresAt.first,
                keysExpiresAt.first,
                keysExpiresAt.second);
    }

    /**
     * Slot two holds the Observable produced by validateCreate; passing it through and zipping
     * yields the expiry value paired with the keys.
     */
    private static Observable<Pair<RequesterKeys, Set<UtcDateTime>>>
    liftKeysWithExpiry(Pair<RequesterKeys, Observable<Set<UtcDateTime>>> state) {
        return PairObservable.lift2(state, InternalRendezvousManager::passObservable)
                .zip();
    }

    /**
     * Returns its argument unchanged; it only satisfies the function parameter of
     * PairObservable.lift2.
     */
    private static Observable<Set<UtcDateTime>>
    passObservable(Observable<Set<UtcDateTime>> expiresAt) {
        return expiresAt;
    }

    /**
     * RendezvousCreateValidator.validateCreate turns the server's create result into an Observable
     * of the expiry set, replacing the result in slot two.
     */
    private static Pair<RequesterKeys, Observable<Set<UtcDateTime>>>
    toKeysPair(Pair<RequesterKeys, RendezvousCreateResult> state) {
        return state.apply2(RendezvousCreateValidator::validateCreate);
    }

    /**
     * Unwraps the Result from the create call into its value, keeping the requester keys alongside
     * for the remaining create steps.
     */
    private static Observable<Pair<RequesterKeys, RendezvousCreateResult>>
    zipPairOfKeys(Pair<RequesterKeys, Result<RendezvousCreateResult>> state) {
        return PairObservable.lift2(state)
                .zip();
    }

    /**
     * Sends the creation info to the server; the requester keys stay in slot one because they are
     * needed to build the stored descriptor.
     */
    private Pair<RequesterKeys, Result<RendezvousCreateResult>>
    sendRequest(Pair<RequesterKeys, RendezvousCreationInfo> state) {
        return state.apply2(rendezvousClient::create);
    }

    /**
     * Replaces the encrypted responder info with the full creation request, reading the hashed tag
     * and ownership public key from the keys in slot one.
     */
    private static Pair<RequesterKeys, RendezvousCreationInfo>
    createRequestPair(Set<Integer> duration,
                      RendezvousResponseCountLimit rendezvousResponseCountLimit,
                      Pair<RequesterKeys, EncryptedResponderInfo> state) {
        return state.apply2(encryptedInfo -> newCreationInfo(
                state, duration, rendezvousResponseCountLimit, encryptedInfo));
    }

    /**
     * The server receives the hashed tag, duration, response count limit, ownership public key and
     * encrypted responder info; the ownership public key lets it check later activate and
     * deactivate signatures.
     */
    private static RendezvousCreationInfo
    newCreationInfo(Pair<RequesterKeys, EncryptedResponderInfo> state,
                    Set<Integer> duration,
                    RendezvousResponseCountLimit rendezvousResponseCountLimit,
                    EncryptedResponderInfo encryptedInfo) {
        return new RendezvousCreationInfo(
                state.first.getHashedTag(),
                duration,
                rendezvousResponseCountLimit,
                state.first.getOwnershipPublicKey(),
                encryptedInfo);
    }

    /**
     * Replaces the plaintext responder info with its encrypted form, so only the encrypted version
     * leaves the device.
     */
    private Pair<RequesterKeys, EncryptedResponderInfo>
    encryptResponderInfo(String authenticationType, Pair<RequesterKeys, RendezvousResponderInfo> state) {
        return state.apply2(responderInfo -> encryptResponderData(
                state, authenticationType, responderInfo));
    }

    /**
     * Encrypts with the tag key pair and hashed bytes from the requester keys, binding the payload
     * to the tag; the authentication type string is converted to RendezvousAuthType first.
     */
    private EncryptedResponderInfo
    encryptResponderData(Pair<RequesterKeys, RendezvousResponderInfo> state,
                         String authenticationType,
                         RendezvousResponderInfo responderInfo) {
        return rendezvousCrypto.encryptResponderData(
                state.first.getTagKeyPair(),
                state.first.getHashedBytes(),
                RendezvousConverter.toRendezvousAuthType(authenticationType),
                responderInfo);
    }

    /**
     * Slot two's duplicate RequesterKeys becomes the responder info built from those keys; slot
     * one keeps the original keys.
     */
    private static Pair<RequesterKeys, RendezvousResponderInfo>
    pairResponderInfo(String conversationType, Pair<RequesterKeys, RequesterKeys> state) {
        return state.apply2(keys -> newResponderInfo(conversationType, keys));
    }

    /**
     * The responder info carries the requester public key and conversation type, which a responder
     * uses in respond to derive conversation keys; the third field is always an empty Set here.
     */
    private static RendezvousResponderInfo
    newResponderInfo(String conversationType,
                     RequesterKeys requesterKeys) {
        return new RendezvousResponderInfo(
                requesterKeys.getRequesterPublicKey(),
                conversationType,
                Set.empty());
    }

    /**
     * Duplicates the freshly generated requester keys so slot two can be transformed step by step
     * while slot one keeps them.
     */
    private static Pair<RequesterKeys, RequesterKeys>
    pairRequesterKeys(RequesterKeys keys) {
        return Pair.create(keys, keys);
    }
}
