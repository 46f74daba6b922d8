/*
 * Marker interface: a system vault manager type that declares no members of its own.
 */
package com.brinelia.device.common.vault;

public interface ConversationSystemVaultManager extends SystemVaultManager {
}
