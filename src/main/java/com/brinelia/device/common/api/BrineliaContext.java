/*
 * Carries the application, user, keychain, key-value store, blob store and vault cache that Api
 * assembles and hands to AuthorizedApi and to the managers it creates. The constructor makes no
 * null checks, so an application or user missing from the store arrives here as null and only
 * causes a failure when a getter's result is used.
 */
package com.brinelia.device.common.api;

import com.brinelia.device.common.application.Application;
import com.brinelia.device.common.cache.VaultCache;
import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.device.common.persistence.BlobStore;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.device.common.user.User;

public class BrineliaContext {
	
	private Application application;
	private User user;
	private Keychain keychain;
	private KeyValueStore keyValueStore;
	private BlobStore blobStore;
	private VaultCache vaultCache;
	
	public BrineliaContext(Application application, User user, Keychain keychain, KeyValueStore keyValueStore, BlobStore blobStore, VaultCache vaultCache) {
		this.application = application;
		this.user = user;
		this.keychain = keychain;
		this.keyValueStore = keyValueStore;
		this.blobStore = blobStore;
		this.vaultCache = vaultCache;
	}

	public Application getApplication() {
		return application;
	}
	
	public User getUser() {
		return user;
	}
	
	public Keychain getKeychain() {
		return keychain;
	}
	
	public KeyValueStore getKeyValueStore() {
		return keyValueStore;
	}
	
	public BlobStore getBlobStore() {
		return blobStore;
	}
	
	public VaultCache getVaultCache() {
		return vaultCache;
	}
}
