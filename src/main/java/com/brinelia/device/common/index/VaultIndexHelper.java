/*
 * Static helpers that derive BlobStore namespaces from vault items or refs, and route an
 * IndexManager to a callback for its kind. The kind is read from isNamespace(), and the manager is
 * then cast to the matching subtype, so isNamespace() must agree with the manager's real type.
 */
package com.brinelia.device.common.index;

import com.brinelia.common.VaultItem;
import com.brinelia.common.VaultItemRef;
import com.brinelia.device.common.conversationmessage.ConversationMessageConverter;
import com.brinelia.device.common.persistence.BlobStore.Namespace;
import com.brinelia.device.common.utils.Function1;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.ErrorInfoWrapperException;
import com.brinelia.linguafranca.wire.types.Sequence;

/**
 * VaultIndexHelper is a utility class that helps the code handle different {@link IndexManager}.
 */
public final class VaultIndexHelper {
    /**
     * Private constructor stops instantiation, because every member is static.
     */
    private VaultIndexHelper() {}

    /**
     * The namespace name is the value that ConversationMessageConverter extracts from the item,
     * read with get().
     */
    public static Namespace getNamespace(VaultItem vaultItem) {
        return Namespace.newNamespace(
            ConversationMessageConverter.extractNamespace(vaultItem).get()
        );
    }

    /**
     * The namespace is named by the ref's toString(), so refs with equal string forms share a
     * namespace.
     */
    public static Namespace getNamespace(VaultItemRef conversationRef) {
        return Namespace.newNamespace(
            conversationRef.toString()
        );
    }

    /**
     * Exactly one of the two callbacks runs, and its result is returned unchanged.
     */
    public static<T> T withIndexManager(
        final IndexManager indexManager,
        final Function1<VaultIndexManager, T> operation,
        final Function1<NamespaceVaultIndexManager, T> namespaceOperation) {

        // A manager that returns true here but is not a NamespaceVaultIndexManager would throw
        // ClassCastException on the cast below.
        if (indexManager.isNamespace()) {
            NamespaceVaultIndexManager nvim = (NamespaceVaultIndexManager) indexManager;
            return namespaceOperation.apply(nvim);
        } else {
            VaultIndexManager vim = (VaultIndexManager) indexManager;
            return operation.apply(vim);
        }
    }

    /**
     * A namespace manager is not thrown on; onWrongIndexManager gets the exception and its return
     * value becomes the result.
     */
    public static<T> T withVaultIndexManager(
        IndexManager indexManager,
        Function1<VaultIndexManager, T> operation,
        Function1<Exception, T> onWrongIndexManager) {
        if (!indexManager.isNamespace()) {
            VaultIndexManager vim = (VaultIndexManager) indexManager;
            return operation.apply(vim);
        } else {
            return onWrongIndexManager.apply(errorInfo("Expecting a VaultIndexManager but got a NamespaceVaultIndexManager."));
        }
    }

    public static<T> T withNamespaceVaultIndexManager(
        IndexManager indexManager,
        Function1<NamespaceVaultIndexManager, T> operation,
        Function1<Exception, T> onWrongIndexManager) {
        if (indexManager.isNamespace()) {
            NamespaceVaultIndexManager nvim = (NamespaceVaultIndexManager) indexManager;
            return operation.apply(nvim);
        } else {
            return onWrongIndexManager.apply(errorInfo("Expecting a NamespaceVaultIndexManager but got a VaultIndexManager"));
        }
    }

    /**
     * Builds, but does not throw, an exception holding a one-element sequence with a
     * GENERAL_CLIENT_ERROR entry.
     */
    private static ErrorInfoWrapperException errorInfo(final String message) {
        return new ErrorInfoWrapperException(
            Sequence.create(
                new ErrorInfo(ErrorInfo.GENERAL_CLIENT_ERROR, message)
            )
        );
    }
}
