/*
 * Stores, fetches, deletes and lists one user's vault items through a remote Vault client,
 * combining encryption, a secure local cache, a header index and high water mark tracking. A put
 * validates and encrypts the item, sends it, and only on a true status caches and indexes it and
 * advances the high water mark. A get tries the cache first and otherwise fetches every returned
 * version, decrypts them and keeps the highest sequence value. A delete writes a tombstone record
 * through the same put path. Listing first synchronizes by querying headers from the high water
 * mark states until current, indexing each batch, and then reads the index.
 */
package com.brinelia.device.common.vault;

import com.google.common.base.Optional;
import com.brinelia.common.EncryptedVaultItem;
import com.brinelia.common.EncryptedVaultItemHeader;
import com.brinelia.common.Vault;
import com.brinelia.common.VaultItem;
import com.brinelia.common.VaultItemMetadata;
import com.brinelia.common.VaultItemQueryResults;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.api.BrineliaContext;
import com.brinelia.device.common.cache.SecureVaultCache;
import com.brinelia.device.common.cache.VaultCache;
import com.brinelia.device.common.index.IndexManager;
import com.brinelia.device.common.index.NamespaceVaultIndexManager;
import com.brinelia.device.common.index.VaultIndexHelper;
import com.brinelia.device.common.index.VaultIndexManager;
import com.brinelia.device.common.persistence.BlobStore;
import com.brinelia.device.common.rx.MultiResultStateObservable;
import com.brinelia.device.common.rx.OptionalObservable;
import com.brinelia.device.common.rx.PairObservable;
import com.brinelia.device.common.rx.RepeatUntilObservable;
import com.brinelia.device.common.rx.ResultObservable;
import com.brinelia.device.common.user.UserVault;
import com.brinelia.device.common.utils.Function0;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.device.common.utils.LF;
import com.brinelia.device.common.utils.Pair;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.MultiResultListener;
import com.brinelia.linguafranca.wire.types.MultiResultState;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.UtcDateTime;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscription;
import rx.math.operators.OperatorMinMax;
import rx.schedulers.Schedulers;

/**
 * Convenient methods for vault management.
 */
public class InternalVaultManager implements VaultManager, ConversationSystemVaultManager, RendezvousSystemVaultManager, ConversationMessageSystemVaultManager {

	private static final Logger logger = LoggerFactory.getLogger(InternalVaultManager.class.getSimpleName());

	/**
	 * Marker data type for deleted items: any metadata whose data type equals it is skipped by
	 * listings, fetches and header streams, and is removed from the cache and index instead of
	 * stored.
	 */
	private static final String TOMBSTONE = "\u220e";

	private BrineliaContext context;
	private Vault.Interface client;
	private VaultCrypto vaultCrypto;
	private UserVault userVault;
	/**
	 * Called once for each created or updated ref to supply its sequence value, which fetchItems
	 * later uses to pick the newest version.
	 */
	private Function0<Long> sequenceIncrementor;
	/**
	 * Extra filter applied to decrypted headers in headers() and in both index-backed listings;
	 * put and get do not consult it.
	 */
	private Function1<VaultItemHeader, Boolean> itemHeaderPredicate;
	/**
	 * Keyed by the vault type name as namespace and the serialized ref bytes as key.
	 */
	private VaultCache vaultCache;

	private IndexManager indexManager;

	/**
	 * Supplies the query states for synchronize and is advanced with each stored ref and each
	 * header received from the server.
	 */
	private VaultHighWaterMarkManager hwmManager;

	/**
	 * Kept so stopSubscribeForIndex can cancel it; null until startSubscribeForIndex runs.
	 */
	private Subscription indexSubscription;

	/**
	 * Constructs new object.
	 * 
	 * @param context
	 *            the context
	 * @param client
	 *            the client
	 * @param userVault
	 *            the user vault
	 * @param indexManager
	 *            index manager
	 * @param hwmManager
	 *            high water mark manager
	 * @param sequenceIncrementor
	 *            sequence incrementor function
	 * @param itemHeaderPredicate
	 *            predicate which is additionally applied to the vault item headers
	 */
	public InternalVaultManager(BrineliaContext context, Vault.Interface client, UserVault userVault, IndexManager indexManager,
			VaultHighWaterMarkManager hwmManager, Function0<Long> sequenceIncrementor, Function1<VaultItemHeader, Boolean> itemHeaderPredicate) {
		this.context = context;
		this.client = client;
		this.vaultCrypto = new VaultCrypto(context.getKeychain(), context.getKeyValueStore());
		this.userVault = userVault;
		this.sequenceIncrementor = sequenceIncrementor;
		this.itemHeaderPredicate = itemHeaderPredicate;
		// The context cache is wrapped with the keychain and key-value store, so every cache read
		// and write in this class goes through SecureVaultCache.
		this.vaultCache = SecureVaultCache.wrap(context.getVaultCache(), context.getKeychain(), context.getKeyValueStore());
		this.indexManager = indexManager;
		this.hwmManager = hwmManager;
	}

	@Override
	public Observable<VaultItemRef> put(VaultItem vaultItem) {
		// Keeps the plain item paired with its encrypted form, swaps the encrypted form for the
		// put Result, and zips that into (item, status); storeIfStatus emits nothing on a false
		// status, so the caller then gets no ref and the high water mark does not move.
		return Observable.just(vaultItem).flatMap(this::validateItem).map(this::pairWithEncrypted).map(this::putEncryptedItem)
				.flatMap(InternalVaultManager::zipPairs).flatMap(this::storeIfStatus)
				.map(hwmManager::updateCurrentState);
	}

	@Override
	public VaultItemRef createNewVaultItemRef() {
		// Uses this application's sequence id, so isLocal is true for every ref made here and the
		// header stream filters those refs out.
		return new VaultItemRef(userVault.getVaultId(), context.getApplication().getSequenceId(), sequenceIncrementor.apply(), QUID.randomQUID());
	}

	@Override
	public VaultItemRef updateVaultItemRef(VaultItemRef vaultItemRef) {
		// Keeps vault, sequence and item ids and takes only a fresh sequence value, so the new
		// version competes with older ones in fetchItems' max-by-sequence choice.
		return new VaultItemRef(vaultItemRef.getVaultId(), vaultItemRef.getSequenceId(), sequenceIncrementor.apply().longValue(),
				vaultItemRef.getItemId());
	}

	@Override
	public Observable<VaultItem> get(VaultItemRef ref) {
		// The server is queried only when the cache has no entry; a server hit is then cached by
		// cacheIfNotDeleted.
		return OptionalObservable.orElse(getFromCache(ref), () -> getItem(ref));
	}

	@Override
	public Observable<Boolean> delete(VaultItemRef ref) {
		// Needs the current item: if get emits nothing, nothing is deleted. Local cache and index
		// entries are dropped first, then a tombstone with a new sequence value is put, and true
		// is emitted only when that put returns a ref.
		return this.get(ref).map(this::removeFromCacheAndIndex).map(this::tombstone).flatMap(this::put)
				.map(deletedRef -> deletedRef != null);
	}

	@Override
	public Observable<VaultItemHeader> listHeader() {
		// Synchronization completes before the index is read, so headers fetched during it are
		// already indexed.
		return synchronize().flatMap(this::listVaultHeaders);
	}

	@Override
	public Observable<VaultItemHeader> listNamespaceHeader(BlobStore.Namespace namespace) {
		return synchronize().flatMap(done -> listNamespaceHeadersFor(namespace, done));
	}

	@Override
	public Observable<Boolean> synchronize() {
		// Each round queries with the current states, indexes the returned headers, and lets
		// hwmManager derive the next states with maxStates until isCurrent holds; last() keeps
		// only the final Boolean.
		Set currentStates = hwmManager.currentStates();
		Observable<VaultItemQueryResults> results = RepeatUntilObservable.doUntil(currentStates, this::queryStates, hwmManager::maxStates, hwmManager::isCurrent);
		return results.map(VaultItemQueryResults::getResults).flatMap(this::synchronizeResults).last();
	}

	@Override
	public Observable<VaultItemHeader> headers() {
		// Live stream of headers written by other applications (encryptedHeaders drops local
		// ones), decrypted and then filtered by the predicate and for tombstones.
		return encryptedHeaders().map(this::decryptHeader).filter(itemHeaderPredicate::apply).filter(this::isNotDeleted);
	}

	@Override
	public void startSubscribeForIndex() {
		// Subscription and indexing run on new threads; logSubscribeError logs and rethrows any
		// error.
		indexSubscription = encryptedHeaders()
				.subscribeOn(Schedulers.newThread())
				.observeOn(Schedulers.newThread())
				.subscribe(this::indexItemHeader, InternalVaultManager::logSubscribeError);
	}

	@Override
	public void stopSubscribeForIndex() {
		if(indexSubscription != null) {
			indexSubscription.unsubscribe();
		}
	}

	private Observable<EncryptedVaultItemHeader> encryptedHeaders() {
		// Headers are paired with their ref so the high water mark advances for every received
		// header, including local ones, because the remote-only filter runs after that step.
		return Observable.just(userVault.getVaultId()).flatMap(this::subscribeItemHeaders).flatMap(ResultObservable::from)
				.map(InternalVaultManager::pairByRef).map(this::applyHighWaterMark).map(InternalVaultManager::headerOf)
				.filter(this::isRemoteHeader);
	}

	private boolean isDeleted(VaultItemMetadata vaultItemMetadata) {
		return TOMBSTONE.equals(vaultItemMetadata.getDataType());
	}

	final boolean isNotDeleted(VaultItemHeader vaultItemHeader) {
		return !isDeleted(vaultItemHeader.getVaultItemMetadata());
	}

	private boolean isLocal(VaultItemRef vaultItemRef) {
		// A ref is local when its sequence id is this application's sequence id.
		return vaultItemRef.getSequenceId().equals(context.getApplication().getSequenceId());
	}

	private boolean isNotLocal(VaultItemRef vaultItemRef) {
		return !isLocal(vaultItemRef);
	}

	final EncryptedVaultItemHeader indexItemHeader(EncryptedVaultItemHeader evih) {
		// Dispatches on the index manager's kind: a tombstone header removes the ref from the
		// index, any other is stored with its created time. Returns the encrypted header so
		// synchronizeResults can read its ref next.
		VaultItemHeader vaultItemHeader = vaultCrypto.decryptVaultItemHeader(evih);

		return VaultIndexHelper.withIndexManager(indexManager, //
				vaultIndexManager -> indexItemHeader(vaultItemHeader, evih, vaultIndexManager), //
				namespaceVaultIndexManager -> indexItemHeaderInNamespace(vaultItemHeader, evih, namespaceVaultIndexManager)//
		);
	}

	private VaultItemHeader toVaultItemHeader(VaultItemRef vaultItemRef, VaultItemMetadata vaultItemMetaData) {
		return new VaultItemHeader(vaultItemRef, vaultItemMetaData);
	}

	final VaultItem tombstone(VaultItem vaultItem) {
		UtcDateTime now = UtcDateTime.now();
		// The original metadata values are kept but the data type becomes TOMBSTONE and the
		// created time is now.
		VaultItemMetadata vaultItemMetaData = new VaultItemMetadata(TOMBSTONE, now, vaultItem.getMetadata().getValues());
		// Empty data with a fresh sequence value, so the tombstone outranks earlier versions on
		// fetch.
		return new VaultItem(updateVaultItemRef(vaultItem.getRef()), vaultItemMetaData, ByteSequence.EMPTY);
	}

	private VaultItemRef addToCacheAndIndex(VaultItem vaultItem) {
		// For a tombstone, doCacheOperation removes the cache and index entries and doIndexStore
		// does nothing; for other items both store.
		doCacheOperation(vaultItem);
		doIndexStore(vaultItem);
		return vaultItem.getRef();
	}

	final VaultItem removeFromCacheAndIndex(VaultItem vaultItem) {
		removeFromCache(vaultItem);
		doIndexRemove(vaultItem);
		return vaultItem;
	}

	private VaultItem doCacheOperation(VaultItem vaultItem) {
		if (TOMBSTONE.equals(vaultItem.getMetadata().getDataType())) {
			removeFromCache(vaultItem);
			doIndexRemove(vaultItem);
			return vaultItem;
		} else {
			return addToCache(vaultItem);
		}
	}

	private VaultItem doIndexStore(VaultItem vaultItem) {
		if (!TOMBSTONE.equals(vaultItem.getMetadata().getDataType())) {
			// The index holds encrypted headers, so the metadata is encrypted again here and
			// stored with the item's created time.
			EncryptedVaultItemHeader evih = vaultCrypto.encryptVaultItemMetaData(vaultItem.getRef(), vaultItem.getMetadata());
			return VaultIndexHelper.withIndexManager(indexManager, vaultIndexManager -> storeItemHeader(evih, vaultItem, vaultIndexManager),
					namespaceVaultIndexManager -> storeItemHeaderInNamespace(vaultItem, evih, namespaceVaultIndexManager));
		}
		return vaultItem;
	}

	private void doIndexRemove(VaultItem vaultItem) {
		VaultIndexHelper.withIndexManager(indexManager, vaultIndexManager -> removeItemHeader(vaultItem, vaultIndexManager),
				namespaceVaultIndexManager -> removeItemHeaderFromNamespace(vaultItem, namespaceVaultIndexManager));
	}

	private Optional<VaultItem> getFromCache(VaultItemRef ref) {
		// The namespace comes from the vault type, not the vault id.
		String namespace = userVault.getVaultType().name();
		byte[] refBytes = LF.serialize(ref, VaultItemRef.marshaller);
		return vaultCache.get(namespace, refBytes).transform(InternalVaultManager::deserializeVaultItem);
	}

	private VaultItem addToCache(VaultItem vaultItem) {
		String namespace = userVault.getVaultType().name();
		byte[] vaultItemRefBytes = LF.serialize(vaultItem.getRef(), VaultItemRef.marshaller);
		byte[] vaultItemBytes = LF.serialize(vaultItem, VaultItem.marshaller);
		vaultCache.put(namespace, vaultItemRefBytes, vaultItemBytes);
		return vaultItem;
	}

	private void removeFromCache(VaultItem vaultItem) {
		String namespace = userVault.getVaultType().name();
		byte[] refBytes = LF.serialize(vaultItem.getRef(), VaultItemRef.marshaller);
		vaultCache.remove(namespace, refBytes);
	}

	private Observable<VaultItemHeader> withVaultIndexManager(Function1<VaultIndexManager, Observable<VaultItemHeader>> thunk) {
		return VaultIndexHelper.withVaultIndexManager(indexManager, thunk::apply, Observable::error);
	}

	private Observable<VaultItemHeader> withNamespaceVaultIndexManager(Function1<NamespaceVaultIndexManager, Observable<VaultItemHeader>> thunk) {
		return VaultIndexHelper.withNamespaceVaultIndexManager(indexManager, thunk::apply, Observable::error);
	}

	static VaultItem deserializeVaultItem(byte[] v) {
		return LF.deserialize(v, VaultItem.unmarshaller);
	}

	static Boolean removeItemHeaderFromNamespace(VaultItem vaultItem, NamespaceVaultIndexManager namespaceVaultIndexManager) {
		namespaceVaultIndexManager.removeItemHeader(VaultIndexHelper.getNamespace(vaultItem), vaultItem.getRef());
		// The constant true only gives this side effect a return value for withIndexManager.
		return true;
	}

	static Boolean removeItemHeader(VaultItem vaultItem, VaultIndexManager vaultIndexManager) {
		vaultIndexManager.removeItemHeader(vaultItem.getRef());
		return true;
	}

	static VaultItem storeItemHeaderInNamespace(VaultItem vaultItem, EncryptedVaultItemHeader evih,
			NamespaceVaultIndexManager namespaceVaultIndexManager) {
		namespaceVaultIndexManager.storeItemHeader(VaultIndexHelper.getNamespace(vaultItem), evih, vaultItem.getMetadata().getCreated());
		return vaultItem;
	}

	static VaultItem storeItemHeader(EncryptedVaultItemHeader evih, VaultItem vaultItem, VaultIndexManager vaultIndexManager) {
		vaultIndexManager.storeItemHeader(evih, vaultItem.getMetadata().getCreated());
		return vaultItem;
	}

	private EncryptedVaultItemHeader indexItemHeaderInNamespace(VaultItemHeader vaultItemHeader, EncryptedVaultItemHeader evih,
			NamespaceVaultIndexManager namespaceVaultIndexManager) {

		// The namespace comes from the ref through the manager here, while the store path takes it
		// from VaultIndexHelper.getNamespace on the item.
		BlobStore.Namespace namespace = namespaceVaultIndexManager.getNamespace(vaultItemHeader.getVaultItemRef());
		if (isDeleted(vaultItemHeader.getVaultItemMetadata())) {
			namespaceVaultIndexManager.removeItemHeader(namespace, vaultItemHeader.getVaultItemRef());
		} else {
			namespaceVaultIndexManager.storeItemHeader(namespace, evih, vaultItemHeader.getVaultItemMetadata().getCreated());
		}

		return evih;
	}

	private EncryptedVaultItemHeader indexItemHeader(VaultItemHeader vaultItemHeader, EncryptedVaultItemHeader evih,
			VaultIndexManager vaultIndexManager) {
		if (isDeleted(vaultItemHeader.getVaultItemMetadata())) {
			vaultIndexManager.removeItemHeader(vaultItemHeader.getVaultItemRef());
		} else {
			vaultIndexManager.storeItemHeader(evih, vaultItemHeader.getVaultItemMetadata().getCreated());
		}

		return evih;
	}

	private Boolean isRemoteHeader(EncryptedVaultItemHeader evih) {
		return isNotLocal(evih.getRef());
	}

	static EncryptedVaultItemHeader headerOf(Pair pair) {
		return (EncryptedVaultItemHeader) pair.second;
	}

	private Pair applyHighWaterMark(Pair pair) {
		// Only the first element, the ref, goes to the high water mark; headerOf reads the second
		// element, so what apply1 puts in first is not used.
		return pair.apply1(ref -> hwmManager.updateCurrentState((VaultItemRef) ref));
	}

	static Pair pairByRef(EncryptedVaultItemHeader header) {
		return Pair.create(header.getRef(), header);
	}

	private Observable<Result<EncryptedVaultItemHeader>> subscribeItemHeaders(QUID vaultId) {
		return MultiResultStateObservable.from(listener -> subscribeToItemHeaders(vaultId, listener));
	}

	private MultiResultState subscribeToItemHeaders(QUID vaultId, MultiResultListener multiResultListener) {
		// The subscription is signed for this vault id by vaultCrypto.
		return client.subscribeToItemHeaders(vaultId, vaultCrypto.getSubscribeToItemHeaderOwnershipSignature(vaultId), multiResultListener);
	}

	private static void logSubscribeError(Throwable throwable) {
		logger.info("vault subscribe error", throwable);
		// Logged at info level, then wrapped and rethrown, so the error is not swallowed by the
		// subscriber.
		throw new RuntimeException(throwable);
	}

	private VaultItemHeader decryptHeader(EncryptedVaultItemHeader evih) {
		return toVaultItemHeader(evih.getRef(), vaultCrypto.decryptVaultItemMetaData(evih));
	}

	// indexes each synchronized header and advances the high water mark to its ref
	private Observable<Boolean> synchronizeResults(Sequence<EncryptedVaultItemHeader> results) {
		// An empty batch still emits one TRUE so synchronize's last() has a value; otherwise one
		// TRUE is emitted per header after it is indexed and the high water mark advanced.
		return results.isEmpty() ? Observable.just(Boolean.TRUE) : Observable.just(results).flatMap(Observable::from).map(this::indexItemHeader)
				.map(EncryptedVaultItemHeader::getRef).map(hwmManager::updateCurrentState).map(InternalVaultManager::alwaysTrue);
	}

	static Boolean alwaysTrue(VaultItemRef prevHWM) {
		return Boolean.TRUE;
	}

	private Observable queryStates(Set currentStates) {
		// queryItemHeaders is a blocking client call made inside map; ResultObservable turns its
		// Result into the emitted query results.
		return Observable.just(currentStates).map(this::queryItemHeaders).map(InternalVaultManager::identity).flatMap(ResultObservable::from);
	}

	private static Result identity(Result p) {
		return p;
	}

	private Result queryItemHeaders(Set vaultQueryStates) {
		// The ownership signature covers both the vault id and the query states sent.
		return client.queryItemHeaders(userVault.getVaultId(), vaultQueryStates,
				vaultCrypto.getQueryItemHeadersOwnershipSignature(userVault.getVaultId(), vaultQueryStates));
	}

	private Observable<VaultItemHeader> listNamespaceHeadersFor(BlobStore.Namespace namespace, Boolean doSynchronization) {
		return withNamespaceVaultIndexManager(namespaceVaultIndexManager -> namespaceHeaders(namespace, namespaceVaultIndexManager));
	}

	private Observable<VaultItemHeader> namespaceHeaders(BlobStore.Namespace namespace, NamespaceVaultIndexManager namespaceVaultIndexManager) {
		// The iterator is taken from the index only when the stream is subscribed. The index can
		// hold other vaults' headers, so the vault id is checked last.
		return Observable.from(() -> namespaceIterator(namespaceVaultIndexManager, namespace)).filter(this::isNotDeleted)
				.filter(itemHeaderPredicate::apply).filter(this::isInUserVaultHeader);
	}

	private Boolean isInUserVaultHeader(VaultItemHeader m) {
		return m.getVaultItemRef().getVaultId().equals(userVault.getVaultId());
	}

	static Iterator<VaultItemHeader> namespaceIterator(NamespaceVaultIndexManager namespaceVaultIndexManager, BlobStore.Namespace namespace) {
		return namespaceVaultIndexManager.getIterator(namespace);
	}

	private Observable<VaultItemHeader> listVaultHeaders(Boolean doSynchronization) {
		return withVaultIndexManager(this::vaultHeaders);
	}

	private Observable<VaultItemHeader> vaultHeaders(VaultIndexManager vaultIndexManager) {
		// Same filtering as namespaceHeaders, over the whole index instead of one namespace.
		return Observable.from(vaultIndexManager::getIterator).filter(this::isNotDeleted).filter(itemHeaderPredicate::apply).filter(this::belongsToUserVault);
	}

	private Boolean belongsToUserVault(VaultItemHeader h) {
		return h.getVaultItemRef().getVaultId().equals(userVault.getVaultId());
	}

	private Observable<VaultItem> cacheIfNotDeleted(VaultItem item) {
		// A tombstone as the newest version makes get emit nothing and leaves the cache unchanged.
		return isDeleted(item.getMetadata()) ? Observable.empty() : Observable.just(addToCache(item));
	}

	static int compareSequence(Long first, Long second) {
		return Long.compare(first, second);
	}

	static Long sequenceValueOf(VaultItem vaultItem) {
		return vaultItem.getRef().getSequenceValue();
	}

	private Result<Set<EncryptedVaultItem>> buildGetRequest(VaultItemRef vaultItemRef) {
		// Signed per ref; the server may return several versions of the item.
		return client.getItem(vaultItemRef.getVaultId(), vaultItemRef.getSequenceId(), Set.empty(), vaultItemRef.getItemId(),
				vaultCrypto.getGetRequestOwnershipSignature(vaultItemRef));
	}

	private Observable<VaultItemRef> validateRef(VaultItemRef vaultItemRef) {
		return Validator.validate(userVault.getVaultId(), vaultItemRef);
	}

	private Observable<VaultItemRef> storeIfStatus(Pair pair) {
		// second holds the put status produced by zipPairs, first the plain item.
		if ((Boolean) pair.second) {
			return Observable.just(addToCacheAndIndex((VaultItem) pair.first));
		} else {
			return Observable.empty();
		}
	}

	private Observable<VaultItem> getItem(VaultItemRef vaultItemRef) {
		return Observable.just(vaultItemRef).flatMap(this::validateRef).map(this::buildGetRequest).flatMap(ResultObservable::from).flatMap(this::fetchItems);
	}

	private Observable<VaultItem> fetchItems(Set<EncryptedVaultItem> results) {
		if (results.isEmpty())
			return Observable.empty();
		else {
			Observable<EncryptedVaultItem> encryptedItems = Observable.just(results).flatMap(Observable::from);
			// maxBy emits a list of every item with the highest sequence value, so ties all pass
			// on. For example, versions with sequence values 3, 7 and 7 yield both 7s, each cached
			// unless it is a tombstone.
			return OperatorMinMax.maxBy(encryptedItems.map(vaultCrypto::decryptVaultItem), InternalVaultManager::sequenceValueOf,
					InternalVaultManager::compareSequence).flatMap(Observable::from).flatMap(this::cacheIfNotDeleted);
		}
	}

	private static Observable<Pair> zipPairs(Pair pair) {
		// Turns the pair whose second element is the put Result into pairs holding the value it
		// resolves to, so storeIfStatus sees a Boolean status.
		return PairObservable.lift2(pair).zip();
	}

	private Pair putEncryptedItem(Pair pair) {
		// Only the encrypted element is replaced by the put Result; the plain item stays first for
		// caching and indexing.
		return pair.apply2(item -> putItem((EncryptedVaultItem) item));
	}

	private Result putItem(EncryptedVaultItem encryptedVault) {
		// The signature uses the vault id from the encrypted header's ref.
		return client.putItem(encryptedVault, vaultCrypto.getPutRequestOwnershipSignature(encryptedVault.getHeader().getRef().getVaultId(), encryptedVault));
	}

	private Pair pairWithEncrypted(VaultItem vaultItem) {
		return Pair.create(vaultItem, vaultCrypto.encryptVaultItem(vaultItem));
	}

	private Observable<VaultItem> validateItem(VaultItem vaultItem) {
		// Checked against this user vault's id; the put stops here when Validator emits no item.
		return Validator.validate(userVault.getVaultId(), vaultItem);
	}
}
