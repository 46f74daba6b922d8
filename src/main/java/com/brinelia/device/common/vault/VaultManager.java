package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItem;
import com.brinelia.common.VaultItemRef;

import rx.Observable;

/**
 *
 * An interface for managing data encrypted and stored in vault
 */
public interface VaultManager {

	/**
	 * create new vault item ref
	 *
	 * @return the created vault item ref
	 */
 	VaultItemRef createNewVaultItemRef();

	/**
	 * put data on vault
	 *
	 * @param vaultItem vault item including vault item ref, metadata and data
	 * @return observable of vault item ref
	 */
	Observable<VaultItemRef> put(VaultItem vaultItem);

	/**
	 * get data from vault
	 *
	 * @param vaultItemRef vault item ref
	 * @return observable of vault item
	 */
	Observable<VaultItem> get(VaultItemRef vaultItemRef);

	/**
	 * list headers for all items on the vault
	 *
	 * @return observable of list of vault item headers
	 */
	Observable<VaultItemHeader> listHeader();

	Observable<Boolean> delete(VaultItemRef vaultItemRef);

	Observable<VaultItemHeader> headers();

	void startSubscribeForIndex();

	void stopSubscribeForIndex();
}
