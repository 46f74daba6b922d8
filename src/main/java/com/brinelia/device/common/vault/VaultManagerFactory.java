/*
 * Builds vault managers that share one implementation and differ in the stored vault record, index
 * storage, high-water-mark namespace and item filter they are given. Each call reads the vault
 * record from the key-value store and gives the index manager a fresh VaultCrypto over the
 * keychain and key-value store. It also adds a high-water-mark manager scoped to the application's
 * sequence id, and a lambda that asks the ApplicationManager for the next sequence value of the
 * current application.
 */
package com.brinelia.device.common.vault;

import com.brinelia.common.Vault;
import com.brinelia.device.common.api.BrineliaContext;
import com.brinelia.device.common.application.ApplicationManager;
import com.brinelia.device.common.conversation.ConversationConverter;
import com.brinelia.device.common.conversationmessage.ConversationMessageConverter;
import com.brinelia.device.common.index.ConversationMessagesVaultIndexManager;
import com.brinelia.device.common.index.InternalVaultIndexManager;
import com.brinelia.device.common.persistence.BlobStore;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.device.common.rendezvous.RendezvousConverter;
import com.brinelia.device.common.user.UserVault;

public class VaultManagerFactory {

    /**
     * Key of the record holding the user's own vault, read only by createUserVaultManager.
     */
    private static final String USER_VAULT_KEY = "userVault";
    /**
     * Key shared by all three system-vault factories, so the rendezvous, conversation and
     * conversation-message managers read the same vault record and are kept apart only by their
     * filters, indexes and high-water-mark namespaces.
     */
    private static final String SYSTEM_VAULT_KEY = "systemVault";

    /**
     * The private constructor leaves the class as a holder of static factory methods.
     */
    private VaultManagerFactory() {
    }

    /**
     * The header filter here accepts every item, and the index and high-water mark use the
     * USER_VAULT_INDEX and VAULT_HIGH_WATER_MARK namespaces. The fetched value is cast to
     * UserVault, so a stored record of another type fails with ClassCastException.
     */
    public static VaultManager createUserVaultManager(BrineliaContext context, Vault.Interface client, ApplicationManager applicationManager) {
        return new InternalVaultManager(
                context,
                client,
                (UserVault) context.getKeyValueStore().fetch(KeyValueStore.Namespace.USER_VAULT, USER_VAULT_KEY).get(),
                new InternalVaultIndexManager(BlobStore.Namespace.USER_VAULT_INDEX, context.getBlobStore(), new VaultCrypto(context.getKeychain(), context.getKeyValueStore())),
                new VaultHighWaterMarkManager(context.getApplication().getSequenceId(), context.getKeyValueStore(), KeyValueStore.Namespace.VAULT_HIGH_WATER_MARK),
                () -> applicationManager.nextSequenceValue(context.getApplication().getApplicationId()),
                header -> true
        );
    }

    /**
     * Keeps only headers that RendezvousConverter reports as rendezvous items, with its own index
     * and high-water-mark namespaces, so progress here leaves the other system managers' marks
     * untouched.
     */
    public static RendezvousSystemVaultManager createRendezvousSystemVaultManager(BrineliaContext context, Vault.Interface client, ApplicationManager applicationManager) {
        return new InternalVaultManager(
                context,
                client,
                (UserVault) context.getKeyValueStore().fetch(KeyValueStore.Namespace.USER_VAULT, SYSTEM_VAULT_KEY).get(),
                new InternalVaultIndexManager(BlobStore.Namespace.RENDEZVOUS_SYSTEM_VAULT_INDEX, context.getBlobStore(), new VaultCrypto(context.getKeychain(), context.getKeyValueStore())),
                new VaultHighWaterMarkManager(context.getApplication().getSequenceId(), context.getKeyValueStore(), KeyValueStore.Namespace.RENDEZVOUS_SYSTEM_VAULT_HIGH_WATER_MARK),
                () -> applicationManager.nextSequenceValue(context.getApplication().getApplicationId()),
                vaultItemHeader -> RendezvousConverter.isRendezvous(vaultItemHeader)
        );
    }

    /**
     * Same shape as the rendezvous manager, but the filter keeps only conversation headers and the
     * index and high-water mark use the conversation namespaces.
     */
    public static ConversationSystemVaultManager createConversationSystemVaultManager(BrineliaContext context, Vault.Interface client, ApplicationManager applicationManager) {
        return new InternalVaultManager(
                context,
                client,
                (UserVault) context.getKeyValueStore().fetch(KeyValueStore.Namespace.USER_VAULT, SYSTEM_VAULT_KEY).get(),
                new InternalVaultIndexManager(BlobStore.Namespace.CONVERSATION_SYSTEM_VAULT_INDEX, context.getBlobStore(), new VaultCrypto(context.getKeychain(), context.getKeyValueStore())),
                new VaultHighWaterMarkManager(context.getApplication().getSequenceId(), context.getKeyValueStore(), KeyValueStore.Namespace.CONVERSATION_SYSTEM_VAULT_HIGH_WATER_MARK),
                () -> applicationManager.nextSequenceValue(context.getApplication().getApplicationId()),
                vaultItemHeader -> ConversationConverter.isConversation(vaultItemHeader)
        );
    }

    /**
     * Unlike the other three, this uses ConversationMessagesVaultIndexManager, which takes no
     * namespace argument, instead of InternalVaultIndexManager, and keeps only
     * conversation-message headers.
     */
    public static ConversationMessageSystemVaultManager createConversationMessageSystemVaultManager(BrineliaContext context, Vault.Interface client, ApplicationManager applicationManager) {
        return new InternalVaultManager(
                context,
                client,
                (UserVault) context.getKeyValueStore().fetch(KeyValueStore.Namespace.USER_VAULT, SYSTEM_VAULT_KEY).get(),
                new ConversationMessagesVaultIndexManager(context.getBlobStore(), new VaultCrypto(context.getKeychain(), context.getKeyValueStore())),
                new VaultHighWaterMarkManager(context.getApplication().getSequenceId(), context.getKeyValueStore(), KeyValueStore.Namespace.CONVERSATION_MESSAGE_SYSTEM_VAULT_HIGH_WATER_MARK),
                () -> applicationManager.nextSequenceValue(context.getApplication().getApplicationId()),
                vaultItemHeader -> ConversationMessageConverter.isConversationMessage(vaultItemHeader)
        );
    }
}
