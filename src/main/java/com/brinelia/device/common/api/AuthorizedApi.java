/*
 * Sets up one authenticated session: it looks up the user's operator record, opens a WSS transport
 * to that operator's service URI with the application credentials, and builds vault, rendezvous
 * and conversations clients that all share this transport. Those clients, together with the shared
 * context and the application manager, feed the user vault manager, the system vault managers and
 * the rendezvous, conversation and message managers. Callers reach each of these through getters.
 * Closing the object closes the shared transport.
 */
package com.brinelia.device.common.api;

import com.brinelia.common.Conversations;
import com.brinelia.common.Rendezvous;
import com.brinelia.common.Vault;
import com.brinelia.device.common.application.ApplicationManager;
import com.brinelia.device.common.application.InternalApplicationManager;
import com.brinelia.device.common.conversation.ConversationManager;
import com.brinelia.device.common.conversation.InternalConversationManager;
import com.brinelia.device.common.conversationmessage.ConversationMessageManager;
import com.brinelia.device.common.conversationmessage.InternalConversationMessageManager;
import com.brinelia.device.common.crypto.Crypto;
import com.brinelia.device.common.persistence.KeyValueStore;
import com.brinelia.device.common.rendezvous.InternalRendezvousManager;
import com.brinelia.device.common.rendezvous.RendezvousManager;
import com.brinelia.device.common.transport.TransportFactory;
import com.brinelia.device.common.user.User;
import com.brinelia.device.common.user.UserOperator;
import com.brinelia.device.common.vault.ConversationMessageSystemVaultManager;
import com.brinelia.device.common.vault.ConversationSystemVaultManager;
import com.brinelia.device.common.vault.RendezvousSystemVaultManager;
import com.brinelia.device.common.vault.VaultManager;
import com.brinelia.device.common.vault.VaultManagerFactory;
import com.brinelia.linguafranca.client.DefaultClientLogger;
import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.types.AppCredentials;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.Transport;

import java.io.Closeable;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthorizedApi implements Closeable {
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * One transport carries the calls of every client built here, so closing it ends traffic for
	 * all the managers this object holds.
	 */
	private final Transport transport;
	private ApplicationManager applicationManager;
	private VaultManager userVaultManager;
	private RendezvousManager rendezvousManager;
	private RendezvousSystemVaultManager rendezvousSystemVaultManager;
	private ConversationManager conversationManager;
	private ConversationSystemVaultManager conversationSystemVaultManager;
	private ConversationMessageManager conversationMessageManager;
	private ConversationMessageSystemVaultManager conversationMessageSystemVaultManager;
	
	public AuthorizedApi(final BrineliaContext context, final String appId, final String appSecret) {
		final User user = context.getUser();

		// Requires a USER_OPERATOR entry keyed by the user's id string; Guava's Optional.get
		// throws IllegalStateException when that entry is absent, and a context without a user
		// fails earlier with a NullPointerException.
		final UserOperator userOperator = context.getKeyValueStore().<UserOperator>fetch(KeyValueStore.Namespace.USER_OPERATOR, user.getUserId().toString()).get();
		
		this.transport = TransportFactory.createTransport(TransportFactory.TransportType.WSS, userOperator.getServiceUri());
		
		// This listener only logs the reported errors; it does not stop or close the transport.
		this.transport.addErrorListener(errors -> {
			logger.error("transport error {}", errors);
		});
		
		// The secret must be a hexadecimal string, and it is decoded to raw bytes before being
		// wrapped in the credentials.
		this.transport.setAppCredentials(new AppCredentials(appId, new ByteSequence(Crypto.hexDecode(appSecret))));

		final ClientLogger clientLogger = new DefaultClientLogger();
		final Vault.Interface vaultClient = Vault.createClient(transport, clientLogger);
		final Rendezvous.Interface rendezvousClient = Rendezvous.createClient(transport, clientLogger);
		final Conversations.Interface conversationsClient = Conversations.createClient(transport, clientLogger);
		
		this.applicationManager = new InternalApplicationManager(context);
		
		// The vault managers are created before the rendezvous manager because that manager takes
		// the rendezvous and conversation system vault managers as arguments.
		this.userVaultManager = VaultManagerFactory.createUserVaultManager(context, vaultClient, applicationManager);
		this.rendezvousSystemVaultManager = VaultManagerFactory.createRendezvousSystemVaultManager(context, vaultClient, applicationManager);
		this.conversationSystemVaultManager = VaultManagerFactory.createConversationSystemVaultManager(context, vaultClient, applicationManager);
		
		this.rendezvousManager = new InternalRendezvousManager(context, rendezvousClient, rendezvousSystemVaultManager, conversationSystemVaultManager);
		this.conversationMessageSystemVaultManager = VaultManagerFactory.createConversationMessageSystemVaultManager(context, vaultClient, applicationManager);
		// The message manager must exist before the conversation manager, which receives it as its
		// last argument; swapping these two lines would pass null.
		this.conversationMessageManager = new InternalConversationMessageManager(context, conversationsClient, conversationSystemVaultManager, conversationMessageSystemVaultManager);
		this.conversationManager = new InternalConversationManager(context, rendezvousClient, rendezvousSystemVaultManager, conversationSystemVaultManager, conversationMessageManager);
	}

	public ApplicationManager getApplicationManager() {
		return applicationManager;
	}
	
	public VaultManager getUserVaultManager() {
		return userVaultManager;
	}
	
	public RendezvousManager getRendezvousManager() {
		return rendezvousManager;
	}
	
	public RendezvousSystemVaultManager getRendezvousSystemVaultManager() {
		return rendezvousSystemVaultManager;
	}
	
	public ConversationManager getConversationManager() {
		return conversationManager;
	}
	
	public ConversationSystemVaultManager getConversationSystemVaultManager() {
		return conversationSystemVaultManager;
	}
	
	public ConversationMessageManager getConversationMessageManager() {
		return conversationMessageManager;
	}
	
	public ConversationMessageSystemVaultManager getConversationMessageSystemVaultManager() {
		return conversationMessageSystemVaultManager;
	}
	
	@Override
	public void close() {
		IOUtils.closeQuietly(transport);
	}
}
