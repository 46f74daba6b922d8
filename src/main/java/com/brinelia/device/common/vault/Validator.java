/*
 * Checks that a reference or item belongs to an expected vault and reports the result as an
 * Observable that emits the input unchanged, or fails with one general client error.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.VaultItem;
import com.brinelia.common.VaultItemRef;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.ErrorInfoWrapperException;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;

import rx.Observable;
import rx.functions.Func1;

/**
 * Validator performs basic validation of vaultItems and particularly vaultIds
 */
public class Validator {
    private Validator() {}

    /**
     * A new exception is built on each call.
     */
    public static ErrorInfoWrapperException validationError() {
        Sequence<ErrorInfo> errors = Sequence.<ErrorInfo>create(new ErrorInfo[]{
                new ErrorInfo(ErrorInfo.GENERAL_CLIENT_ERROR, "Unknown vaultId", Set.empty())
        });
        return new ErrorInfoWrapperException(errors);
    }

    public static Observable<VaultItemRef> validate(QUID expectVaultId, VaultItemRef current) {
        // The expected id is the receiver here, so a null one throws immediately rather than as an
        // Observable error.
        if (!expectVaultId.equals(current.getVaultId())) {
            return Observable.error(validationError());
        }
        return Observable.just(current);
    }

    public static Observable<VaultItem> validate(QUID expectVaultId, final VaultItem vaultItem) {
        // On a mismatch, the error passes through flatMap and the function below never runs.
        return validate(expectVaultId, vaultItem.getRef())
                .flatMap(new Func1<VaultItemRef, Observable<? extends VaultItem>>() {
                    @Override
                    public Observable<? extends VaultItem> call(VaultItemRef vaultItemRef) {
                        // Emits the item itself instead of its reference.
                        return Observable.just(vaultItem);
                    }
                });
    }
}
