/*
 * Bridges the local conversation-message service to the authorized API's conversation message
 * manager, turning serialized byte refs into vault refs and results back into local types. Each
 * request method wraps an Rx pipeline in createPromiseResult and fulfils the promise with a
 * Success built from the collected items, or with toFailure on error. addListener merges the live
 * inbound and outbound streams and stores the subscription under the listener's return channel id,
 * which _cancelOperation later uses to find and unsubscribe it.
 */
package com.brinelia.device.android.localservice;

import android.content.Context;

import com.brinelia.common.VaultItemRef;
import com.brinelia.device.android.conversationmessage.ConversationMessageConverter;
import com.brinelia.device.android.vault.VaultConverter;
import com.brinelia.device.common.ConversationMessageLocalService;
import com.brinelia.device.common.LocalConversationMessage;
import com.brinelia.device.common.LocalConversationMessageHeader;
import com.brinelia.device.common.api.AuthorizedApi;
import com.brinelia.device.common.conversationmessage.ConversationMessageDesc;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;
import com.brinelia.linguafranca.wire.types.PromiseResult;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Success;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscription;

public class ConversationMessageLocalServiceImpl extends AbstractLocalService implements ConversationMessageLocalService.ServiceInterface {

    private final Logger log = LoggerFactory.getLogger(getClass());

    final private Context mContext;
    /**
     * Keyed by the listener's return channel id; an entry stays until _cancelOperation removes it.
     */
    private final Map<ByteSequence, Subscription> mListeners;

    public ConversationMessageLocalServiceImpl(Context context) {
        mContext = context;
        mListeners = new HashMap<>();
    }

    @Override
    public Result<Set<ByteSequence>> send(ByteSequence conversationRef, LocalConversationMessage localItem) {
        // The manager can emit several refs for one send; toList gathers every emitted ref into
        // one Set, which is empty if the stream completes without emitting.
        return createPromiseResult((api, result) ->
                api.getConversationMessageManager().send(VaultConverter.toVaultItemRef(conversationRef), ConversationMessageConverter.toConversationMessage(localItem))
                        .map(VaultConverter::toSerializedRef).toList().subscribe(
                        messageRefs -> result.fulfil(new Success<>(Set.fromCollection(messageRefs))),
                        error -> result.fulfil(toFailure(error))));
    }

    @Override
    public Result<Set<LocalConversationMessage>> get(ByteSequence conversationMessageRef) {
        // As in send, all emitted messages are collected with toList, so the Set may hold zero,
        // one or many messages.
        return createPromiseResult((api, result) ->
                api.getConversationMessageManager().get(VaultConverter.toVaultItemRef(conversationMessageRef))
                        .map(ConversationMessageConverter::toLocalConversationMessage).toList().subscribe(
                        messages ->
                                result.fulfil(new Success<>(Set.fromCollection(messages))),
                        error -> result.fulfil(toFailure(error))));
    }

    @Override
    public Result<Sequence<LocalConversationMessageHeader>> listHeaders(ByteSequence conversationRef) {

        final VaultItemRef ref = VaultConverter.toVaultItemRef(conversationRef);
        // A new accumulator is made for each call and filled by the merged stream. merge
        // interleaves both sources as they emit, so the Sequence order follows arrival rather than
        // inbound first. An error from either source ends the merge and fulfils a failure; success
        // is fulfilled only after both sources complete.
        final List<LocalConversationMessageHeader> accumulator = new ArrayList<>();

        return createPromiseResult((api, result) -> {

            Observable.merge(
                    api.getConversationMessageManager().listInboundMessages(ref).map(ConversationMessageConverter::toInboundLocalHeader),
                    api.getConversationMessageManager().listOutboundMessages(ref).map(ConversationMessageConverter::toOutboundLocalHeader)
            ).subscribe(

                    accumulator::add,
                    error -> result.fulfil(toFailure(error)),
                    () -> result.fulfil(new Success<>(Sequence.fromCollection(accumulator)))
            );
        });
    }

    @Override
    public Result<Sequence<LocalConversationMessage>> listMessages(ByteSequence conversationRef) {
        final VaultItemRef ref = VaultConverter.toVaultItemRef(conversationRef);
        // Same merge-and-accumulate flow as listHeaders, but converting to full messages instead
        // of headers.
        final List<LocalConversationMessage> accumulator = new ArrayList<>();

        return createPromiseResult((api, result) -> {

            Observable.merge(
                    api.getConversationMessageManager().listInboundMessages(ref).map(ConversationMessageConverter::toInboundLocalMessage),
                    api.getConversationMessageManager().listOutboundMessages(ref).map(ConversationMessageConverter::toOutboundLocalMessage)
            ).subscribe(

                    accumulator::add,
                    error -> result.fulfil(toFailure(error)),
                    () -> result.fulfil(new Success<>(Sequence.fromCollection(accumulator)))
            );
        });
    }

	@Override
	public void addListener(ByteSequence conversationRef, MultiResultListenerWithChannel<LocalConversationMessage> multiResultListenerWithChannel) {
		// Registration runs under withLock so that creating the subscription and storing it in
		// mListeners happen together.
		withLock(() -> _addListener(conversationRef, multiResultListenerWithChannel));
	}

	private void _addListener(ByteSequence conversationRef, MultiResultListenerWithChannel<LocalConversationMessage> multiResultListenerWithChannel) {

		final VaultItemRef ref = VaultConverter.toVaultItemRef(conversationRef);

		// These are live streams with no completion handler, so the listener gets a Success for
		// each item and a failure on error, and the subscription stays open until cancelled.
		final Subscription subscription = withAuthorizedApi(api ->
				Observable.merge(

						api.getConversationMessageManager().inboundMessages(ref).map(ConversationMessageConverter::toInboundLocalMessage),
						api.getConversationMessageManager().outboundMessages(ref).map(ConversationMessageConverter::toOutboundLocalMessage)

				).subscribe(

						item -> multiResultListenerWithChannel.accept(new Success<>(item)),
					    error -> multiResultListenerWithChannel.accept(toFailure(error))
				)
		);

		// Storing under the return channel id lets _cancelOperation match the InterchangeHeader of
		// a cancel request to this subscription.
		mListeners.put(multiResultListenerWithChannel.getReturnChannelId(), subscription);
	}

	@Override
	public void _cancelOperation(InterchangeHeader ih) {
		// remove returns null for an unknown or already cancelled channel id, so a repeated cancel
		// does nothing.
		Subscription subscription = mListeners.remove(ih.getReturnChannelId());
		if (subscription != null) {
			withLock(subscription::unsubscribe);
		}
	}

	@Override
	public Result<Boolean> delete(ByteSequence conversationMessageRef) {
		// defaultIfEmpty(false) makes an empty delete stream yield Success(false). With no
		// completion handler given to subscribe, an empty stream would otherwise leave the promise
		// unfulfilled.
		return createPromiseResult((api, result) ->
				api.getConversationMessageManager().delete(
						VaultConverter.toVaultItemRef(conversationMessageRef)
				).defaultIfEmpty(false).subscribe(
						(Boolean deleted) -> result.fulfil(new Success<>(deleted)),
						error -> result.fulfil(toFailure(error))
				)
		);
	}
}
