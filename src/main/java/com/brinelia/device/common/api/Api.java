/*
 * Builds an AuthorizedApi for one application. If a user is already stored, it checks that user
 * against a derived unlock key; otherwise it creates the user and saves the user's operator record
 * and the application record. It then assembles a BrineliaContext from the key-value store and
 * passes it to the AuthorizedApi constructor.
 */
package com.brinelia.device.common.api;

import com.google.common.base.Optional;
import com.brinelia.device.common.application.Application;
import com.brinelia.device.common.cache.VaultCache;
import com.brinelia.device.common.keychain.Keychain;
import com.brinelia.device.common.persistence.BlobStore;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.device.common.user.User;
import com.brinelia.device.common.user.UserInitialization;
import com.brinelia.device.common.user.UserOperator;

import rx.Observable;

public class Api {
	
	public static final String SERVICE_HOST = "service-host.example";
	
	private Api() {}
	
	public static Observable<AuthorizedApi> initForApplication(final String applicationId, final String applicationSecret, final KeyValueStore keyValueStore, final BlobStore blobStore, final VaultCache vaultCache, final UserInitialization userInitialization) {
		
		// The unlock key and the stored user are read when this method is called, but the checks
		// and writes inside map run only when the returned Observable is subscribed, and run again
		// on each subscription.
		final byte[] unlockKey = userInitialization.deriveUnlockKey();
		
		final Optional<User> userOptional = keyValueStore.fetch(KeyValueStore.Namespace.USER, "user");
		
		return Observable.just(userOptional).map(ignored -> {
			if (userOptional.isPresent()) {
				final User user = userOptional.get();
				user.checkUser(keyValueStore, unlockKey);
			}
			else {
				final User user = User.create(keyValueStore, userInitialization);
				// The operator entry is keyed by the user id string, which is the key
				// AuthorizedApi uses to fetch it later.
				final UserOperator userOperator = UserOperator.create(user.getUserId(), SERVICE_HOST);
				keyValueStore.store(KeyValueStore.Namespace.USER_OPERATOR, user.getUserId().toString(), userOperator);
				
				final Application application = Application.create(applicationId, applicationSecret);
				keyValueStore.store(KeyValueStore.Namespace.APPLICATION, applicationId, application);
			}
			
			final BrineliaContext brineliaContext = createBrineliaContext(unlockKey, applicationId, keyValueStore, blobStore, vaultCache);
			final AuthorizedApi authorizedApi = new AuthorizedApi(brineliaContext, applicationId, applicationSecret);
			 
			return authorizedApi;
		});
	}
	
	/**
	 * Reads the application and user back from the store after the branch above, returning null
	 * for either one if it is absent, and builds the keychain from the same unlock key.
	 */
	private static BrineliaContext createBrineliaContext(byte[] unlockKey, String applicationId, KeyValueStore keyValueStore, BlobStore blobStore, VaultCache vaultCache) {
		final Application application = keyValueStore.<Application>fetch(KeyValueStore.Namespace.APPLICATION, applicationId).orNull();
		final User user = keyValueStore.<User>fetch(KeyValueStore.Namespace.USER, "user").orNull();
		final Keychain keychain = Keychain.create(keyValueStore, unlockKey);
		
		return new BrineliaContext(application, user, keychain, keyValueStore, blobStore, vaultCache);
	}
}
