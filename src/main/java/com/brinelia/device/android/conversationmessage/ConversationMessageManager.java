package com.brinelia.device.android.conversationmessage;

import com.brinelia.device.android.AbstractManager;
import com.brinelia.device.android.OnlineChecker;
import com.brinelia.device.android.conversation.ConversationRef;
import com.brinelia.device.android.conversationmessage.callback.ConversationMessageCallback;
import com.brinelia.device.android.conversationmessage.callback.ConversationMessageListener;
import com.brinelia.device.common.ConversationMessageLocalService;
import com.brinelia.device.common.LocalConversationMessage;
import com.brinelia.device.common.LocalConversationMessageHeader;
import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.MultiResultListener;
import com.brinelia.linguafranca.wire.types.MultiResultState;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Transport;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;

/**
 * Manager responsible for providing an API for creating and accessing conversation messages.
 */
public class ConversationMessageManager extends AbstractManager {
    private final ConversationMessageLocalService.Interface mClient;
    /**
     * This maps each listener to the state of its open channel and is used to cancel that channel.
     * It is concurrent because it is touched from executor tasks and from result callbacks.
     */
    private final ConcurrentMap<ConversationMessageListener, MultiResultState> mListener;

    /**
     * Creates a new instance of {@link ConversationMessageManager}, which manages a list of
     * {@link ConversationMessageListener}.
     *
     * @param transport Allows client to communicate to backend service.
     * @param executor Executes commands in the background.
     * @param onlineChecker Provides the connectivity status of the connection with the backend service and whether
     * backend is open or closed.
     * @param clientLogger The logger provide by the client.
     */
    public ConversationMessageManager(Transport transport,
                                      ExecutorService executor,
                                      OnlineChecker onlineChecker,
                                      ClientLogger clientLogger) {
        super(executor, onlineChecker);
        mClient = ConversationMessageLocalService.createClient(transport, clientLogger);
        mListener = new ConcurrentHashMap<>();
    }

    /**
     * Creates a conversation message in the system. Once created, a {@link ConversationMessageRef} is returned as well
     * as the {@link ConversationMessage} being updated with the reference. A {@link ConversationMessageRef} can then
     * be used to re-retrieve the conversation message.
     *
     * @param conversationRef {@link ConversationRef} used to identify which conversation the message belongs to.
     * @param conversationMessage The conversation message sent over to the back-end by the client.
     * @param sendConversationMessageCallback Callback confirming success or reporting failure.
     */
    public void send(final ConversationRef conversationRef,
                     final ConversationMessage conversationMessage,
                     final ConversationMessageCallback<ConversationMessageRef> sendConversationMessageCallback) {
        // The work is queued only when isOnline returns true. The callback is handed to isOnline,
        // so any offline report comes from there.
        if (isOnline(sendConversationMessageCallback)) {
            execute(new Runnable() {
                @Override
                public void run() {
                    final Result<Set<ByteSequence>> result = mClient.send(
                        new ByteSequence(conversationRef.getRef()),
                        ConversationMessageConverter.toLocalConversationMessage(conversationMessage));
                    // Only the first ref of the returned set is used. A successful call with an
                    // empty set is still reported as a failure.
                    if (result.isSuccess() && !result.getResult().isEmpty()) {
                        ConversationMessageRef conversationMessageRef = new ConversationMessageRef(
                            result.getResult().iterator().next().getRawByteArray());
                        // The ref is stored on the caller's message before onSuccess, so the
                        // callback already sees it set. This write happens on the executor thread.
                        conversationMessage.setConversationMessageRef(conversationMessageRef);
                        sendConversationMessageCallback.onSuccess(conversationMessageRef);
                    } else if (result.isSuccess()) {
                        sendConversationMessageCallback.onFailure("No conversation message ref returned.");
                    } else {
                        sendConversationMessageCallback.onFailure(result.getErrors().toString());
                    }
                }
            });
        }
    }

    /**
     * Retrieves a stored conversation message. If the conversation message is found, it is returned as a
     * {@link ConversationMessage}.
     *
     * @param conversationMessageRef {@link ConversationMessageRef} used to fetch the conversation message.
     * @param conversationMessageGetCallback Callback confirming success or reporting failure.
     */
    public void get(final ConversationMessageRef conversationMessageRef,
                    final ConversationMessageCallback<ConversationMessage> conversationMessageGetCallback) {
        // No isOnline check is made here, so the request is queued regardless of connectivity. The
        // same holds for listHeaders and listMessages.
        execute(new Runnable() {
            @Override
            public void run() {
                final Result<Set<LocalConversationMessage>> result =
                    mClient.get(new ByteSequence(conversationMessageRef.getRef()));
                // A successful lookup with no match is turned into a failure that names the ref.
                // Only the first element of the set is converted.
                if (result.isSuccess() && !result.getResult().isEmpty()) {
                    conversationMessageGetCallback.onSuccess(ConversationMessageConverter.fromLocalConversationMessage(
                        result.getResult().iterator().next()));
                } else if (result.isSuccess()) {
                    conversationMessageGetCallback.onFailure(
                        "No conversation message found for the given ref: " + conversationMessageRef.toString());
                } else {
                    conversationMessageGetCallback.onFailure(result.getErrors().toString());
                }
            }
        });
    }

    /**
     * Retrieves all the conversation message headers linked to a conversation. If any are found they are returned as
     * a list of {@link ConversationMessageHeader}.
     *
     * @param conversationRef {@link ConversationRef} used to identify which conversation the message belongs to.
     * @param conversationMessageHeadersListCallback Callback confirming success or reporting failure.
     */
    public void listHeaders(final ConversationRef conversationRef,
                            final ConversationMessageCallback<List<ConversationMessageHeader>>
                                conversationMessageHeadersListCallback) {
        execute(new Runnable() {
            @Override
            public void run() {
                final Result<Sequence<LocalConversationMessageHeader>> result =
                    mClient.listHeaders(new ByteSequence(conversationRef.getRef()));
                // Unlike get, an empty result here is still a success and yields an empty list.
                if (result.isSuccess()) {
                    conversationMessageHeadersListCallback.onSuccess(
                        ConversationMessageConverter.fromLocalConversationMessageHeaders(result.getResult()));
                } else {
                    conversationMessageHeadersListCallback.onFailure(result.getErrors().toString());
                }
            }
        });
    }

    /**
     * Retrieves all the conversation messages linked to a conversation. If any are found they are returned as
     * a list of {@link ConversationMessage}.
     *
     * @param conversationRef {@link ConversationRef} used to identify which conversation the message belongs to.
     * @param conversationMessagesListCallback Callback confirming success or reporting failure.
     */
    public void listMessages(final ConversationRef conversationRef,
                             final ConversationMessageCallback<List<ConversationMessage>>
                                 conversationMessagesListCallback) {
        execute(new Runnable() {
            @Override
            public void run() {
                final Result<Sequence<LocalConversationMessage>> result =
                    mClient.listMessages(new ByteSequence(conversationRef.getRef()));
                if (result.isSuccess()) {
                    conversationMessagesListCallback.onSuccess(
                        ConversationMessageConverter.fromLocalConversationMessages(result.getResult()));
                } else {
                    conversationMessagesListCallback.onFailure(result.getErrors().toString());
                }
            }
        });
    }

    /**
     * This functionality allows the client application to obtain updates on a particular conversation. Once this
     * method is called, a channel from the backend is opened. When new conversation messages are received on this
     * channel, they are in the {@link ConversationMessage} format and are passed to {@link
     * ConversationMessageListener#onReceived(ConversationMessage)}. When the client application needs to stop listening
     * to the channel, {@link ConversationMessageManager#removeListener(ConversationMessageListener)} can be called
     * which will close the channel.
     *
     * @param conversationRef {@link ConversationRef} used to identify which conversation the message belongs to.
     * @param conversationMessageListener Callback to be informed of new conversation messages received.
     */
    public void addListener(final ConversationRef conversationRef,
                            final ConversationMessageListener conversationMessageListener) {
        // The listener is registered inside the executor task, so it is not yet in the map when
        // this method returns.
        if (isOnline(conversationMessageListener)) {
            execute(new Runnable() {
                @Override
                public void run() {
                    MultiResultState multiResultState = mClient.addListener(
                            new ByteSequence(conversationRef.getRef()),
                            new MultiResultListener() {
                                @Override
                                public void accept(final Result result) {
                                    if (result.isSuccess()) {
                                        // Received messages are converted and dispatched on the
                                        // executor rather than on the thread that delivers the
                                        // result. Failures below are reported directly on the
                                        // delivering thread.
                                        execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                ConversationMessage message = ConversationMessageConverter.fromLocalConversationMessage(
                                                        (LocalConversationMessage)result.getResult());
                                                // the counterpart's leave comes as a message marked by ConversationManager.leave
                                                if (!message.isMine() && message.getMetadata(
                                                        com.brinelia.device.common.conversation.ConversationManager.COUNTERPART_LEFT) != null) {
                                                    conversationMessageListener.onCounterpartLeft(message);
                                                } else {
                                                    conversationMessageListener.onReceived(message);
                                                }
                                            }
                                        });
                                    } else {
                                        conversationMessageListener.onFailure(result.getErrors().toString());
                                        // A failed channel is dropped from the map, so a later
                                        // removeListener for this listener finds nothing and does
                                        // not cancel it.
                                        mListener.remove(conversationMessageListener);
                                    }
                                }
                            });
                    // Replacing the entry keeps at most one open channel per listener. Adding a
                    // listener that is already registered, even for another conversation, closes
                    // its earlier channel after the new one is stored.
                    MultiResultState previous = mListener.put(conversationMessageListener, multiResultState);
                    if (previous != null) {
                        cancel(previous, conversationMessageListener);
                    }
                }
            });
        }
    }

    /**
     * This functionality allows the client application to stop receiving updates on new conversation messages received
     * corresponding to a particular conversation. Once this is called, the channel corresponding to this listener is
     * closed.
     *
     * @param conversationMessageListener Listener to be removed.
     */
    public void removeListener(final ConversationMessageListener conversationMessageListener) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Removing before cancelling means a second removeListener for the same listener
                // finds nothing. An unknown listener is a no-op.
                MultiResultState multiResultState = mListener.remove(conversationMessageListener);
                if (multiResultState != null) {
                    cancel(multiResultState, conversationMessageListener);
                }
            }
        });
    }

    // Closes the listener's channel; a failed cancel is reported to the listener.
    private static void cancel(MultiResultState multiResultState, final ConversationMessageListener conversationMessageListener) {
        multiResultState.cancel(new Transport.Consumer() {
            @Override
            public void accept(final Object error) {
                // This assumes the cancel error is always an ErrorInfo. Any other type throws
                // ClassCastException on the thread running this consumer.
                conversationMessageListener.onFailure(((ErrorInfo)error).toString());
            }
        });
    }

    /**
     * Deletes a conversation message.
     *
     * @param conversationMessageRef {@link ConversationMessageRef} used to fetch the conversation message.
     * @param conversationMessageDeleteCallback Callback confirming success or reporting failure.
     */
    public void delete(final ConversationMessageRef conversationMessageRef,
                       final ConversationMessageCallback<Boolean> conversationMessageDeleteCallback) {
        if (isOnline(conversationMessageDeleteCallback)) {
            execute(new Runnable() {
                @Override
                public void run() {
                    Result<Boolean> result = mClient.delete(new ByteSequence(conversationMessageRef.getRef()));
                    if (result.isSuccess()) {
                        // The Boolean from the backend is passed through as is, so a successful
                        // call may still report false.
                        conversationMessageDeleteCallback.onSuccess(result.getResult());
                    } else {
                        conversationMessageDeleteCallback.onFailure(result.getErrors().toString());
                    }
                }
            });
        }
    }
}
