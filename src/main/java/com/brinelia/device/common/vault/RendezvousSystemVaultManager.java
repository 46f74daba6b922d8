/*
 * Subtype of SystemVaultManager that declares no members of its own.
 */
package com.brinelia.device.common.vault;

public interface RendezvousSystemVaultManager extends SystemVaultManager {
}
