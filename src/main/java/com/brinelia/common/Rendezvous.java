/*
 * Defines the Rendezvous remote service twice: once for callers (Interface) and once for
 * implementers (ServiceInterface). It also connects each side to the wire layer. On the calling
 * side, Client turns each method into a ClientCalls request addressed to "Rendezvous" and the
 * operation name, validating and marshalling arguments in a set order and then unmarshalling and
 * validating the reply. On the serving side, Invoker reads the operation name from the interchange
 * header, unmarshals the arguments in that same order, validates them, calls the implementation
 * and writes a success or failure reply to the Responder, recording timings and byte counts as it
 * goes. Validator is used by both sides, so its rules apply to outgoing and incoming calls alike.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.client.ClientCalls;
import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.logging.InvocationLogger;
import com.brinelia.linguafranca.wire.metrics.MetricsCollector;
import com.brinelia.linguafranca.wire.service.ServiceInvoker;
import com.brinelia.linguafranca.wire.types.ArgumentsId;
import com.brinelia.linguafranca.wire.types.DebugInfoItem;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.Failure;
import com.brinelia.linguafranca.wire.types.Header;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.MultiResultListener;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;
import com.brinelia.linguafranca.wire.types.MultiResultState;
import com.brinelia.linguafranca.wire.types.QUID;
import com.brinelia.linguafranca.wire.types.Responder;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.SubscriptionId;
import com.brinelia.linguafranca.wire.types.Success;
import com.brinelia.linguafranca.wire.types.Transport;
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the nested types and the two factory methods; it has no fields of its own.
 */
public class Rendezvous
{
	/**
	 * Private, so the class serves only as a namespace for the factories and nested types.
	 */
	private Rendezvous()
	{
	}

	// Creates a client that can be used to send requests.
	public static Interface createClient(Transport transport, ClientLogger clientLogger)
	{
		// Each call builds a new Client that keeps the given transport and logger for all of its
		// calls; clients made by separate calls share nothing held here.
		return new Client(transport, clientLogger);
	}

	// Creates an invoker that can be used by server software to dispatch requests to user-code in the form of a service instance.
	public static ServiceInvoker createInvoker(ServiceInterface implementation, InvocationLogger invocationLogger, MetricsCollector metricsCollector)
	{
		// The returned Invoker answers to the service name Rendezvous and routes every incoming
		// operation to the given implementation. It logs through invocationLogger and times and
		// sizes each step through metricsCollector.
		return new Invoker(implementation, invocationLogger, metricsCollector);
	}

	/**
	 * Caller-side view of the service. Every operation returns a Result except
	 * subscribeToResponses, which hands results to the supplied listener and returns a
	 * MultiResultState instead.
	 */
	public interface Interface
	{
		// Creates, provisionally, a new rendezvous for the purpose of collecting responses to a question.
		Result<RendezvousCreateResult> create(RendezvousCreationInfo creationInfo);
		// Declare that the owner is now interested in receiving responses to the rendezvous that was created with this tag.
		Result<RendezvousActivated> activate(QUID hashedTag, Set<Integer> durationSeconds, OwnershipSignature signature);
		// Returns the current information about it
		Result<RendezvousInfo> getInfo(QUID hashedTag, OwnershipSignature signature);
		// Responds to the current rendezvous.
		Result<RendezvousRespondResult> respond(RendezvousResponse response);
		// Returns all of the responses that meet the criteria but only for the owner of the rendezvous
		Result<RendezvousResponsesResult> getResponses(QUID hashedTag, long after, OwnershipSignature signature);
		// Send me any and all responses to this rendezvous from this point on.
		// Requires that the caller can provide an OwnershipSignature that proves that they can activate the rendezvous.
		MultiResultState subscribeToResponses(QUID hashedTag, OwnershipSignature signature, MultiResultListener<RendezvousResponseWithSequenceValue> _resultListener);
		// Deactivates the rendezvous.
		Result<RendezvousDeactivated> deactivate(QUID hashedTag, OwnershipSignature signature);
	}

	/**
	 * Implementer-side view with the same operations as Interface, with two differences.
	 * subscribeToResponses returns nothing and receives a listener bound to the caller's return
	 * channel, through which the implementation pushes each response. There is also a cancellation
	 * hook.
	 */
	public interface ServiceInterface
	{
		// Creates, provisionally, a new rendezvous for the purpose of collecting responses to a question.
		Result<RendezvousCreateResult> create(RendezvousCreationInfo creationInfo);
		// Declare that the owner is now interested in receiving responses to the rendezvous that was created with this tag.
		Result<RendezvousActivated> activate(QUID hashedTag, Set<Integer> durationSeconds, OwnershipSignature signature);
		// Returns the current information about it
		Result<RendezvousInfo> getInfo(QUID hashedTag, OwnershipSignature signature);
		// Responds to the current rendezvous.
		Result<RendezvousRespondResult> respond(RendezvousResponse response);
		// Returns all of the responses that meet the criteria but only for the owner of the rendezvous
		Result<RendezvousResponsesResult> getResponses(QUID hashedTag, long after, OwnershipSignature signature);
		// Send me any and all responses to this rendezvous from this point on.
		// Requires that the caller can provide an OwnershipSignature that proves that they can activate the rendezvous.
		void subscribeToResponses(QUID hashedTag, OwnershipSignature signature, MultiResultListenerWithChannel<RendezvousResponseWithSequenceValue> _resultListener);
		// Deactivates the rendezvous.
		Result<RendezvousDeactivated> deactivate(QUID hashedTag, OwnershipSignature signature);

		/**
		 * Invoker.cancel logs the request's interchange header and then forwards it here, so
		 * finding and stopping the matching operation is left to the implementation.
		 */
		void _cancelOperation(InterchangeHeader header);
	}

	/**
	 * Argument and result checks used by both Client and Invoker. A null argument or result is
	 * thrown as IllegalArgumentException. A value that is present but outside its allowed range is
	 * instead reported as an ErrorInfo in the returned sequence, and callers treat a non-empty
	 * sequence as a failure.
	 */
	private static class Validator
	{
		static Sequence<ErrorInfo> create_validateArguments(RendezvousCreationInfo creationInfo)
		{
			// The only check below throws, so this list is still empty whenever the method returns
			// normally.
			List<ErrorInfo> _errorList = new ArrayList<>();

			if (creationInfo == null)
				throw new IllegalArgumentException("creationInfo must not be null");

			return Sequence.fromCollection(_errorList);
		}

		/**
		 * This is the only argument check in Validator that can return a non-empty sequence; each
		 * of the others either throws or returns an empty one.
		 */
		static Sequence<ErrorInfo> activate_validateArguments(QUID hashedTag, Set<Integer> durationSeconds, OwnershipSignature signature)
		{
			List<ErrorInfo> _errorList = new ArrayList<>();

			if (hashedTag == null)
				throw new IllegalArgumentException("hashedTag must not be null");
			if (durationSeconds == null)
				throw new IllegalArgumentException("durationSeconds must not be null");
			// The only rule here that adds an error instead of throwing. An empty or one-element
			// set passes. A set such as {30, 60} has size 2 and yields code 103 with the message
			// "size of durationSeconds (2) is not within constraint: 0..1". Checking continues
			// afterwards, so a null signature still throws even when this error was recorded.
			if (durationSeconds.size() > 1)
				_errorList.add(new ErrorInfo(103, "size of durationSeconds (" + durationSeconds.size() + ") is not within constraint: 0..1"));
			if (signature == null)
				throw new IllegalArgumentException("signature must not be null");

			return Sequence.fromCollection(_errorList);
		}

		static Sequence<ErrorInfo> getInfo_validateArguments(QUID hashedTag, OwnershipSignature signature)
		{
			List<ErrorInfo> _errorList = new ArrayList<>();

			if (hashedTag == null)
				throw new IllegalArgumentException("hashedTag must not be null");
			if (signature == null)
				throw new IllegalArgumentException("signature must not be null");

			return Sequence.fromCollection(_errorList);
		}

		static Sequence<ErrorInfo> respond_validateArguments(RendezvousResponse response)
		{
			List<ErrorInfo> _errorList = new ArrayList<>();

			if (response == null)
				throw new IllegalArgumentException("response must not be null");

			return Sequence.fromCollection(_errorList);
		}

		/**
		 * after is a primitive long, so it needs no null check, and any value, negative ones
		 * included, passes.
		 */
		static Sequence<ErrorInfo> getResponses_validateArguments(QUID hashedTag, long after, OwnershipSignature signature)
		{
			List<ErrorInfo> _errorList = new ArrayList<>();

			if (hashedTag == null)
				throw new IllegalArgumentException("hashedTag must not be null");
			if (signature == null)
				throw new IllegalArgumentException("signature must not be null");

			return Sequence.fromCollection(_errorList);
		}

		static Sequence<ErrorInfo> subscribeToResponses_validateArguments(QUID hashedTag, OwnershipSignature signature)
		{
			List<ErrorInfo> _errorList = new ArrayList<>();

			if (hashedTag == null)
				throw new IllegalArgumentException("hashedTag must not be null");
			if (signature == null)
				throw new IllegalArgumentException("signature must not be null");

			return Sequence.fromCollection(_errorList);
		}

		static Sequence<ErrorInfo> deactivate_validateArguments(QUID hashedTag, OwnershipSignature signature)
		{
			List<ErrorInfo> _errorList = new ArrayList<>();

			if (hashedTag == null)
				throw new IllegalArgumentException("hashedTag must not be null");
			if (signature == null)
				throw new IllegalArgumentException("signature must not be null");

			return Sequence.fromCollection(_errorList);
		}

		/**
		 * Each result check wraps a non-null value in a new Success. On the server side, the null
		 * case thrown from here is caught by the invoke method's handler and rethrown as a
		 * RuntimeException.
		 */
		static Result<RendezvousCreateResult> create_validateResult(RendezvousCreateResult result)
		{
			if (result == null)
				throw new IllegalArgumentException("result must not be null");

			return new Success<>(result);
		}

		static Result<RendezvousActivated> activate_validateResult(RendezvousActivated result)
		{
			if (result == null)
				throw new IllegalArgumentException("result must not be null");

			return new Success<>(result);
		}

		static Result<RendezvousInfo> getInfo_validateResult(RendezvousInfo result)
		{
			if (result == null)
				throw new IllegalArgumentException("result must not be null");

			return new Success<>(result);
		}

		static Result<RendezvousRespondResult> respond_validateResult(RendezvousRespondResult result)
		{
			if (result == null)
				throw new IllegalArgumentException("result must not be null");

			return new Success<>(result);
		}

		static Result<RendezvousResponsesResult> getResponses_validateResult(RendezvousResponsesResult result)
		{
			if (result == null)
				throw new IllegalArgumentException("result must not be null");

			return new Success<>(result);
		}

		static Result<RendezvousResponseWithSequenceValue> subscribeToResponses_validateResult(RendezvousResponseWithSequenceValue result)
		{
			if (result == null)
				throw new IllegalArgumentException("result must not be null");

			return new Success<>(result);
		}

		static Result<RendezvousDeactivated> deactivate_validateResult(RendezvousDeactivated result)
		{
			if (result == null)
				throw new IllegalArgumentException("result must not be null");

			return new Success<>(result);
		}
	}

	/**
	 * Caller-side implementation. Each method hands ClientCalls three callbacks plus the logger:
	 * one logs the arguments against the interchange header, one validates and writes the
	 * parameters, and one reads and validates the reply. The order of writes in each ParamWriter
	 * must match the order in which the matching Invoker tuple reads them.
	 */
	private static class Client implements Interface
	{
		/**
		 * Used by every call this client makes; the transport also supplies the return channel id
		 * for subscriptions.
		 */
		private final Transport transport;
		private final ClientLogger logger;

		Client(Transport transport, ClientLogger clientLogger)
		{
			this.transport = transport;
			this.logger = clientLogger;
		}

		@Override
		public Result<RendezvousCreateResult> create(final RendezvousCreationInfo creationInfo)
		{
			// The service and operation strings passed here are the keys Invoker.invoke switches
			// on. Renaming either side alone sends the call to unknownOperation on the server.
			return ClientCalls.<RendezvousCreateResult>rpcCall(
				transport,
				$ReleaseVersion.VERSION,
				"Rendezvous",
				"create",
				new Transport.Consumer<InterchangeHeader>()
				{
					@Override
					public void accept(InterchangeHeader _ih)
					{
						logger.logInvocation(_ih, "Invoking with parameters: (creationInfo: {})", creationInfo);
					}
				},
				new ClientCalls.ParamWriter()
				{
					@Override
					public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException
					{
						// Validation runs inside the writer, before anything is marshalled. When
						// errors are returned, this writer has written nothing, and the errors go
						// back to ClientCalls instead.
						Sequence<ErrorInfo> _errors = Validator.create_validateArguments(creationInfo);
						if (!_errors.isEmpty())
							return _errors;
						// Written as one structure, matching CreateTuple, which reads a single
						// RendezvousCreationInfo.
						RendezvousCreationInfo.marshaller.marshal(creationInfo, _w);
						return _errors;
					}
				},
				new ClientCalls.ResultReader<RendezvousCreateResult>()
				{
					@Override
					public Result<RendezvousCreateResult> readResult(WireFormatReader _r) throws IOException
					{
						RendezvousCreateResult _result = RendezvousCreateResult.unmarshaller.unmarshal(_r);
						// A null unmarshalled value makes readResult throw
						// IllegalArgumentException rather than return a Failure.
						return Validator.create_validateResult(_result);
					}
				},
				logger
				);
		}

		@Override
		public Result<RendezvousActivated> activate(final QUID hashedTag, final Set<Integer> durationSeconds, final OwnershipSignature signature)
		{
			return ClientCalls.<RendezvousActivated>rpcCall(
				transport,
				$ReleaseVersion.VERSION,
				"Rendezvous",
				"activate",
				new Transport.Consumer<InterchangeHeader>()
				{
					@Override
					public void accept(InterchangeHeader _ih)
					{
						logger.logInvocation(_ih, "Invoking with parameters: (hashedTag: {}, durationSeconds: {}, signature: {})", hashedTag, durationSeconds, signature);
					}
				},
				new ClientCalls.ParamWriter()
				{
					@Override
					public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException
					{
						// For activate this can return errors without throwing, namely when
						// durationSeconds has more than one element; the three writes below are
						// then skipped.
						Sequence<ErrorInfo> _errors = Validator.activate_validateArguments(hashedTag, durationSeconds, signature);
						if (!_errors.isEmpty())
							return _errors;
						// The write order is hashedTag, then durationSeconds as a set of 32-bit
						// ints, then signature. It must stay in step with the reads in
						// ActivateTuple.
						_w.writeQUID(hashedTag);
						Set.marshaller(WireFormatPrimitiveMarshallers.int32Marshaller).marshal(durationSeconds, _w);
						OwnershipSignature.marshaller.marshal(signature, _w);
						return _errors;
					}
				},
				new ClientCalls.ResultReader<RendezvousActivated>()
				{
					@Override
					public Result<RendezvousActivated> readResult(WireFormatReader _r) throws IOException
					{
						RendezvousActivated _result = RendezvousActivated.unmarshaller.unmarshal(_r);
						return Validator.activate_validateResult(_result);
					}
				},
				logger
				);
		}

		@Override
		public Result<RendezvousInfo> getInfo(final QUID hashedTag, final OwnershipSignature signature)
		{
			return ClientCalls.<RendezvousInfo>rpcCall(
				transport,
				$ReleaseVersion.VERSION,
				"Rendezvous",
				"getInfo",
				new Transport.Consumer<InterchangeHeader>()
				{
					@Override
					public void accept(InterchangeHeader _ih)
					{
						logger.logInvocation(_ih, "Invoking with parameters: (hashedTag: {}, signature: {})", hashedTag, signature);
					}
				},
				new ClientCalls.ParamWriter()
				{
					@Override
					public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException
					{
						Sequence<ErrorInfo> _errors = Validator.getInfo_validateArguments(hashedTag, signature);
						if (!_errors.isEmpty())
							return _errors;
						// Tag then signature: the same two-field layout that GetInfoTuple,
						// SubscribeToResponsesTuple and DeactivateTuple read on the server.
						_w.writeQUID(hashedTag);
						OwnershipSignature.marshaller.marshal(signature, _w);
						return _errors;
					}
				},
				new ClientCalls.ResultReader<RendezvousInfo>()
				{
					@Override
					public Result<RendezvousInfo> readResult(WireFormatReader _r) throws IOException
					{
						RendezvousInfo _result = RendezvousInfo.unmarshaller.unmarshal(_r);
						return Validator.getInfo_validateResult(_result);
					}
				},
				logger
				);
		}

		@Override
		public Result<RendezvousRespondResult> respond(final RendezvousResponse response)
		{
			return ClientCalls.<RendezvousRespondResult>rpcCall(
				transport,
				$ReleaseVersion.VERSION,
				"Rendezvous",
				"respond",
				new Transport.Consumer<InterchangeHeader>()
				{
					@Override
					public void accept(InterchangeHeader _ih)
					{
						logger.logInvocation(_ih, "Invoking with parameters: (response: {})", response);
					}
				},
				new ClientCalls.ParamWriter()
				{
					@Override
					public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException
					{
						Sequence<ErrorInfo> _errors = Validator.respond_validateArguments(response);
						if (!_errors.isEmpty())
							return _errors;
						RendezvousResponse.marshaller.marshal(response, _w);
						return _errors;
					}
				},
				new ClientCalls.ResultReader<RendezvousRespondResult>()
				{
					@Override
					public Result<RendezvousRespondResult> readResult(WireFormatReader _r) throws IOException
					{
						RendezvousRespondResult _result = RendezvousRespondResult.unmarshaller.unmarshal(_r);
						return Validator.respond_validateResult(_result);
					}
				},
				logger
				);
		}

		@Override
		public Result<RendezvousResponsesResult> getResponses(final QUID hashedTag, final long after, final OwnershipSignature signature)
		{
			return ClientCalls.<RendezvousResponsesResult>rpcCall(
				transport,
				$ReleaseVersion.VERSION,
				"Rendezvous",
				"getResponses",
				new Transport.Consumer<InterchangeHeader>()
				{
					@Override
					public void accept(InterchangeHeader _ih)
					{
						logger.logInvocation(_ih, "Invoking with parameters: (hashedTag: {}, after: {}, signature: {})", hashedTag, after, signature);
					}
				},
				new ClientCalls.ParamWriter()
				{
					@Override
					public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException
					{
						Sequence<ErrorInfo> _errors = Validator.getResponses_validateArguments(hashedTag, after, signature);
						if (!_errors.isEmpty())
							return _errors;
						_w.writeQUID(hashedTag);
						// after travels as a 64-bit integer between the tag and the signature,
						// matching the reads in GetResponsesTuple.
						_w.writeInt64(after);
						OwnershipSignature.marshaller.marshal(signature, _w);
						return _errors;
					}
				},
				new ClientCalls.ResultReader<RendezvousResponsesResult>()
				{
					@Override
					public Result<RendezvousResponsesResult> readResult(WireFormatReader _r) throws IOException
					{
						RendezvousResponsesResult _result = RendezvousResponsesResult.unmarshaller.unmarshal(_r);
						return Validator.getResponses_validateResult(_result);
					}
				},
				logger
				);
		}

		/**
		 * Identifies a subscription by its arguments inside the SubscriptionId. Only hashedTag
		 * takes part in equality and hashing, so two subscriptions to the same tag with different
		 * signatures produce equal identifiers.
		 */
		private static class SubscribeToResponsesArgumentsId implements ArgumentsId
		{
			private final QUID hashedTag;

			SubscribeToResponsesArgumentsId(QUID hashedTag)
			{
				this.hashedTag = hashedTag;
			}

			@Override
			public boolean equals(Object object)
			{
				if (this == object)
					return true;
				// Requires exactly this class, so an ArgumentsId of any other class, a subclass
				// included, never compares equal to this one.
				if (object == null || getClass() != object.getClass())
					return false;
				SubscribeToResponsesArgumentsId other = (SubscribeToResponsesArgumentsId)object;
				if (!hashedTag.equals(other.hashedTag))
					return false;
				return true;
			}

			@Override
			public int hashCode()
			{
				final int prime = 31;
				int result = 1;
				// Combines the single field with the usual multiplier of 31. For a tag whose
				// hashCode is 5, the result is 31 * 1 + 5 = 36. Equal tags give equal hashes,
				// which keeps hashCode consistent with equals.
				result = prime * result + hashedTag.hashCode();
				return result;
			}
		}


		@Override
		public MultiResultState subscribeToResponses(final QUID hashedTag, final OwnershipSignature signature, MultiResultListener<RendezvousResponseWithSequenceValue> _resultListener)
		{
			// Unlike the other methods, this uses subscriptionCall and returns a MultiResultState.
			// The ResultReader below reads and validates each response, and _resultListener is
			// passed along with a SubscriptionId built for this request.
			return ClientCalls.<RendezvousResponseWithSequenceValue>subscriptionCall(
				transport,
				$ReleaseVersion.VERSION,
				"Rendezvous",
				"subscribeToResponses",
				new Transport.Consumer<InterchangeHeader>()
				{
					@Override
					public void accept(InterchangeHeader _ih)
					{
						logger.logInvocation(_ih, "Invoking with parameters: (hashedTag: {}, signature: {})", hashedTag, signature);
					}
				},
				new ClientCalls.ParamWriter()
				{
					@Override
					public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException
					{
						Sequence<ErrorInfo> _errors = Validator.subscribeToResponses_validateArguments(hashedTag, signature);
						if (!_errors.isEmpty())
							return _errors;
						// The tag and signature are the only fields sent. The SubscriptionId
						// further down is built from the tag alone.
						_w.writeQUID(hashedTag);
						OwnershipSignature.marshaller.marshal(signature, _w);
						return _errors;
					}
				},
				new ClientCalls.ResultReader<RendezvousResponseWithSequenceValue>()
				{
					@Override
					public Result<RendezvousResponseWithSequenceValue> readResult(WireFormatReader _r) throws IOException
					{
						RendezvousResponseWithSequenceValue _result = RendezvousResponseWithSequenceValue.unmarshaller.unmarshal(_r);
						return Validator.subscribeToResponses_validateResult(_result);
					}
				},
				logger,
				new SubscriptionId(transport.getReturnChannelId(), "Rendezvous", "subscribeToResponses", new SubscribeToResponsesArgumentsId(hashedTag)),
				_resultListener
				);
		}

		@Override
		public Result<RendezvousDeactivated> deactivate(final QUID hashedTag, final OwnershipSignature signature)
		{
			return ClientCalls.<RendezvousDeactivated>rpcCall(
				transport,
				$ReleaseVersion.VERSION,
				"Rendezvous",
				"deactivate",
				new Transport.Consumer<InterchangeHeader>()
				{
					@Override
					public void accept(InterchangeHeader _ih)
					{
						logger.logInvocation(_ih, "Invoking with parameters: (hashedTag: {}, signature: {})", hashedTag, signature);
					}
				},
				new ClientCalls.ParamWriter()
				{
					@Override
					public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException
					{
						Sequence<ErrorInfo> _errors = Validator.deactivate_validateArguments(hashedTag, signature);
						if (!_errors.isEmpty())
							return _errors;
						_w.writeQUID(hashedTag);
						OwnershipSignature.marshaller.marshal(signature, _w);
						return _errors;
					}
				},
				new ClientCalls.ResultReader<RendezvousDeactivated>()
				{
					@Override
					public Result<RendezvousDeactivated> readResult(WireFormatReader _r) throws IOException
					{
						RendezvousDeactivated _result = RendezvousDeactivated.unmarshaller.unmarshal(_r);
						return Validator.deactivate_validateResult(_result);
					}
				},
				logger
				);
		}
	}

	/**
	 * Server-side dispatcher. Each request-response operation follows one sequence: time and
	 * unmarshal the argument tuple, call readEnd three times, and validate. It then calls the
	 * implementation and validates a successful result. Finally it times, marshals and sends the
	 * reply through the responder. subscribeToResponses instead hands a listener to the
	 * implementation and replies through that listener.
	 */
	private static class Invoker implements ServiceInvoker
	{
		/**
		 * Target of every dispatched operation and of cancellation; the invoker itself keeps no
		 * record of running operations.
		 */
		private final ServiceInterface implementation;
		private final InvocationLogger invocationLogger;
		private final MetricsCollector metricsCollector;

		Invoker(ServiceInterface implementation, InvocationLogger invocationLogger, MetricsCollector metricsCollector)
		{
			this.implementation = implementation;
			this.invocationLogger = invocationLogger;
			this.metricsCollector = metricsCollector;
		}

		/**
		 * Each tuple class reads its operation's arguments in its constructor, in the same order
		 * the Client writes them. An IOException from a malformed stream propagates out of the
		 * invoke method.
		 */
		private static class CreateTuple
		{
			private final RendezvousCreationInfo creationInfo;

			CreateTuple(WireFormatReader r) throws IOException
			{
				creationInfo = RendezvousCreationInfo.unmarshaller.unmarshal(r);
			}
		}

		private static class ActivateTuple
		{
			private final QUID hashedTag;
			private final Set<Integer> durationSeconds;
			private final OwnershipSignature signature;

			ActivateTuple(WireFormatReader r) throws IOException
			{
				// These reads mirror the writes in Client.activate: a QUID, a set of 32-bit ints,
				// then the signature.
				hashedTag = r.readQUID();
				durationSeconds = Set.unmarshaller(WireFormatPrimitiveMarshallers.int32Unmarshaller).unmarshal(r);
				signature = OwnershipSignature.unmarshaller.unmarshal(r);
			}
		}

		private static class GetInfoTuple
		{
			private final QUID hashedTag;
			private final OwnershipSignature signature;

			GetInfoTuple(WireFormatReader r) throws IOException
			{
				hashedTag = r.readQUID();
				signature = OwnershipSignature.unmarshaller.unmarshal(r);
			}
		}

		private static class RespondTuple
		{
			private final RendezvousResponse response;

			RespondTuple(WireFormatReader r) throws IOException
			{
				response = RendezvousResponse.unmarshaller.unmarshal(r);
			}
		}

		private static class GetResponsesTuple
		{
			private final QUID hashedTag;
			private final long after;
			private final OwnershipSignature signature;

			GetResponsesTuple(WireFormatReader r) throws IOException
			{
				hashedTag = r.readQUID();
				// Read between the tag and the signature, as the client writes it.
				after = r.readInt64();
				signature = OwnershipSignature.unmarshaller.unmarshal(r);
			}
		}

		private static class SubscribeToResponsesTuple
		{
			private final QUID hashedTag;
			private final OwnershipSignature signature;

			SubscribeToResponsesTuple(WireFormatReader r) throws IOException
			{
				hashedTag = r.readQUID();
				signature = OwnershipSignature.unmarshaller.unmarshal(r);
			}
		}

		private static class DeactivateTuple
		{
			private final QUID hashedTag;
			private final OwnershipSignature signature;

			DeactivateTuple(WireFormatReader r) throws IOException
			{
				hashedTag = r.readQUID();
				signature = OwnershipSignature.unmarshaller.unmarshal(r);
			}
		}

		@Override
		public void invoke(InterchangeHeader header, final WireFormatReader r, Responder responder) throws IOException
		{
			// Operation names must match the strings Client passes to ClientCalls exactly. Any
			// other name, including a case variant such as "Create", falls through to
			// unknownOperation.
			switch (header.getOperationName())
			{
				case "create":
					invokeCreate(header, r, responder);
					break;
				case "activate":
					invokeActivate(header, r, responder);
					break;
				case "getInfo":
					invokeGetInfo(header, r, responder);
					break;
				case "respond":
					invokeRespond(header, r, responder);
					break;
				case "getResponses":
					invokeGetResponses(header, r, responder);
					break;
				case "subscribeToResponses":
					invokeSubscribeToResponses(header, r, responder);
					break;
				case "deactivate":
					invokeDeactivate(header, r, responder);
					break;
				default:
					// Replies with a failure instead of throwing, so the caller still receives a
					// response.
					unknownOperation(header, responder);
			}
		}

		@Override
		public String getServiceName()
		{
			// The same literal is used as the service name in every client call and every metric
			// key in this class.
			return "Rendezvous";
		}

		@Override
		public void cancel(InterchangeHeader header)
		{
			// Logging comes before forwarding, so the cancellation is recorded even if
			// _cancelOperation throws.
			invocationLogger.logCancellation(header);
			implementation._cancelOperation(header);
		}

		/**
		 * Builds the same frame as a regular reply: message header, then the request's interchange
		 * header, then a failure with code 102. For an operation named close, the message reads
		 * "Unknown operation: close on service: Rendezvous", and the two debug items carry
		 * serviceName and operationName. This path records no metrics.
		 */
		private final void unknownOperation(InterchangeHeader header, Responder responder) throws IOException
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			WireFormatWriter w = new WireFormatWriter(out);
			w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
			w.writeInterchangeHeader(header);

			String message = "Unknown operation: " + header.getOperationName() + " on service: " + "Rendezvous";
			DebugInfoItem serviceDebugInfo = new DebugInfoItem("serviceName", "Rendezvous");
			DebugInfoItem operationDebugInfo = new DebugInfoItem("operationName", header.getOperationName());

			w.writeFailure(Sequence.create(new ErrorInfo(102, message, Set.<DebugInfoItem>create(serviceDebugInfo, operationDebugInfo))));

			// The writer is closed before the bytes are taken from out below.
			w.close();

			responder.send(out.toByteArray(), header);
		}

		/**
		 * Reply layout shared by all the marshal methods: a message header with the release
		 * version, the request's interchange header echoed back, and then either a success header
		 * followed by the payload or a failure carrying the error sequence.
		 */
		private final void marshalCreateResult(InterchangeHeader header, Result<RendezvousCreateResult> result,
			ByteArrayOutputStream out) throws IOException
		{
			WireFormatWriter w = new WireFormatWriter(out);
			w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
			w.writeInterchangeHeader(header);

			// A Failure from argument validation or from the implementation takes the else branch,
			// so its errors reach the caller unchanged.
			if (result.isSuccess())
			{
				w.writeSuccessHeader();
				RendezvousCreateResult.marshaller.marshal(result.getResult(), w);
			}
			else
			{
				w.writeFailure(result.getErrors());
			}

			w.close();
		}

		private final void marshalActivateResult(InterchangeHeader header, Result<RendezvousActivated> result,
			ByteArrayOutputStream out) throws IOException
		{
			WireFormatWriter w = new WireFormatWriter(out);
			w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
			w.writeInterchangeHeader(header);

			if (result.isSuccess())
			{
				w.writeSuccessHeader();
				RendezvousActivated.marshaller.marshal(result.getResult(), w);
			}
			else
			{
				w.writeFailure(result.getErrors());
			}

			w.close();
		}

		private final void marshalGetInfoResult(InterchangeHeader header, Result<RendezvousInfo> result,
			ByteArrayOutputStream out) throws IOException
		{
			WireFormatWriter w = new WireFormatWriter(out);
			w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
			w.writeInterchangeHeader(header);

			if (result.isSuccess())
			{
				w.writeSuccessHeader();
				RendezvousInfo.marshaller.marshal(result.getResult(), w);
			}
			else
			{
				w.writeFailure(result.getErrors());
			}

			w.close();
		}

		private final void marshalRespondResult(InterchangeHeader header, Result<RendezvousRespondResult> result,
			ByteArrayOutputStream out) throws IOException
		{
			WireFormatWriter w = new WireFormatWriter(out);
			w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
			w.writeInterchangeHeader(header);

			if (result.isSuccess())
			{
				w.writeSuccessHeader();
				RendezvousRespondResult.marshaller.marshal(result.getResult(), w);
			}
			else
			{
				w.writeFailure(result.getErrors());
			}

			w.close();
		}

		private final void marshalGetResponsesResult(InterchangeHeader header, Result<RendezvousResponsesResult> result,
			ByteArrayOutputStream out) throws IOException
		{
			WireFormatWriter w = new WireFormatWriter(out);
			w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
			w.writeInterchangeHeader(header);

			if (result.isSuccess())
			{
				w.writeSuccessHeader();
				RendezvousResponsesResult.marshaller.marshal(result.getResult(), w);
			}
			else
			{
				w.writeFailure(result.getErrors());
			}

			w.close();
		}

		private final void marshalSubscribeToResponsesResult(InterchangeHeader header, Result<RendezvousResponseWithSequenceValue> result,
			ByteArrayOutputStream out) throws IOException
		{
			WireFormatWriter w = new WireFormatWriter(out);
			w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
			w.writeInterchangeHeader(header);

			if (result.isSuccess())
			{
				w.writeSuccessHeader();
				RendezvousResponseWithSequenceValue.marshaller.marshal(result.getResult(), w);
			}
			else
			{
				w.writeFailure(result.getErrors());
			}

			w.close();
		}

		private final void marshalDeactivateResult(InterchangeHeader header, Result<RendezvousDeactivated> result,
			ByteArrayOutputStream out) throws IOException
		{
			WireFormatWriter w = new WireFormatWriter(out);
			w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
			w.writeInterchangeHeader(header);

			if (result.isSuccess())
			{
				w.writeSuccessHeader();
				RendezvousDeactivated.marshaller.marshal(result.getResult(), w);
			}
			else
			{
				w.writeFailure(result.getErrors());
			}

			w.close();
		}

		private final void invokeCreate(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException
		{
			CreateTuple _tuple;
			// startTimer returns an opaque context that must be handed to stopTimer. The finally
			// block stops the timer even when unmarshalling throws.
			Object unmarshallingTimerContext = metricsCollector.startTimer("Rendezvous", "create", "unmarshalling.elapsed");

			try
			{
				_tuple = new CreateTuple(r);
			}
			finally
			{
				metricsCollector.stopTimer(unmarshallingTimerContext);
			}

			// The three readEnd calls follow the arguments and come before getPosition, so the
			// unmarshalling.bytes figure includes whatever they read.
			r.readEnd(); r.readEnd(); r.readEnd();
			metricsCollector.updateHistogram("Rendezvous", "create", "unmarshalling.bytes", r.getPosition());

			Result<RendezvousCreateResult> result;

			// Validation runs on the decoded tuple. A null creationInfo throws
			// IllegalArgumentException here, outside the try below, so it is neither logged by
			// logError nor wrapped.
			Sequence<ErrorInfo> _errorList = Validator.create_validateArguments(_tuple.creationInfo);
			if (!_errorList.isEmpty())
			{
				// Validation errors skip the implementation, the invocation mark and the
				// invocation timer, and go straight to marshalling as a Failure.
				result = new Failure<>(_errorList);
			}
			else
			{
				try
				{
					invocationLogger.logInvocation(header, "Rendezvous.create(creationInfo: {})", _tuple.creationInfo);
					metricsCollector.mark("Rendezvous", "create", "invocation");

					Object invocationTimerContext = metricsCollector.startTimer("Rendezvous", "create", "invocation.elapsed");

					try
					{
						// The implementation may return its own Failure. Only Success values are
						// validated again and reported through logResult.
						result = implementation.create(_tuple.creationInfo);
					}
					finally
					{
						metricsCollector.stopTimer(invocationTimerContext);
					}

					if (result.isSuccess())
					{
						// Replaces the result with a new Success around the same value. A null
						// value throws here and is handled by the catch below.
						result = Validator.create_validateResult(result.getResult());

						invocationLogger.logResult(header, "Rendezvous.create: {} ", result);
					}
				}
				catch (Exception e)
				{
					invocationLogger.logError(header, e);
					// Any exception from the implementation or from result validation is logged
					// and rethrown unchecked, so this method sends no reply for the request.
					throw new RuntimeException(e.getMessage(), e);
				}
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			// Marshalling has its own timer. Its byte count is taken from out.size() after the
			// marshal method has closed the writer.
			Object marshallingTimerContext = metricsCollector.startTimer("Rendezvous", "create", "marshalling.elapsed");
			try
			{
				marshalCreateResult(header, result, out);
			}
			finally
			{
				metricsCollector.stopTimer(marshallingTimerContext);
			}

			metricsCollector.updateHistogram("Rendezvous", "create", "marshalling.bytes", out.size());

			// The reply goes out with the same interchange header that arrived with the request.
			responder.send(out.toByteArray(), header);
		}

		private final void invokeActivate(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException
		{
			ActivateTuple _tuple;
			Object unmarshallingTimerContext = metricsCollector.startTimer("Rendezvous", "activate", "unmarshalling.elapsed");

			try
			{
				_tuple = new ActivateTuple(r);
			}
			finally
			{
				metricsCollector.stopTimer(unmarshallingTimerContext);
			}

			r.readEnd(); r.readEnd(); r.readEnd();
			metricsCollector.updateHistogram("Rendezvous", "activate", "unmarshalling.bytes", r.getPosition());

			Result<RendezvousActivated> result;

			// A durationSeconds set with two or more elements becomes a Failure with code 103
			// here, and the implementation is not called.
			Sequence<ErrorInfo> _errorList = Validator.activate_validateArguments(_tuple.hashedTag, _tuple.durationSeconds, _tuple.signature);
			if (!_errorList.isEmpty())
			{
				result = new Failure<>(_errorList);
			}
			else
			{
				try
				{
					invocationLogger.logInvocation(header, "Rendezvous.activate(hashedTag: {}, durationSeconds: {}, signature: {})", _tuple.hashedTag, _tuple.durationSeconds, _tuple.signature);
					metricsCollector.mark("Rendezvous", "activate", "invocation");

					Object invocationTimerContext = metricsCollector.startTimer("Rendezvous", "activate", "invocation.elapsed");

					try
					{
						result = implementation.activate(_tuple.hashedTag, _tuple.durationSeconds, _tuple.signature);
					}
					finally
					{
						metricsCollector.stopTimer(invocationTimerContext);
					}

					if (result.isSuccess())
					{
						result = Validator.activate_validateResult(result.getResult());

						invocationLogger.logResult(header, "Rendezvous.activate: {} ", result);
					}
				}
				catch (Exception e)
				{
					invocationLogger.logError(header, e);
					throw new RuntimeException(e.getMessage(), e);
				}
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			Object marshallingTimerContext = metricsCollector.startTimer("Rendezvous", "activate", "marshalling.elapsed");
			try
			{
				marshalActivateResult(header, result, out);
			}
			finally
			{
				metricsCollector.stopTimer(marshallingTimerContext);
			}

			metricsCollector.updateHistogram("Rendezvous", "activate", "marshalling.bytes", out.size());

			responder.send(out.toByteArray(), header);
		}

		private final void invokeGetInfo(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException
		{
			GetInfoTuple _tuple;
			Object unmarshallingTimerContext = metricsCollector.startTimer("Rendezvous", "getInfo", "unmarshalling.elapsed");

			try
			{
				_tuple = new GetInfoTuple(r);
			}
			finally
			{
				metricsCollector.stopTimer(unmarshallingTimerContext);
			}

			r.readEnd(); r.readEnd(); r.readEnd();
			metricsCollector.updateHistogram("Rendezvous", "getInfo", "unmarshalling.bytes", r.getPosition());

			Result<RendezvousInfo> result;

			Sequence<ErrorInfo> _errorList = Validator.getInfo_validateArguments(_tuple.hashedTag, _tuple.signature);
			if (!_errorList.isEmpty())
			{
				result = new Failure<>(_errorList);
			}
			else
			{
				try
				{
					invocationLogger.logInvocation(header, "Rendezvous.getInfo(hashedTag: {}, signature: {})", _tuple.hashedTag, _tuple.signature);
					metricsCollector.mark("Rendezvous", "getInfo", "invocation");

					Object invocationTimerContext = metricsCollector.startTimer("Rendezvous", "getInfo", "invocation.elapsed");

					try
					{
						// This method does not inspect the signature; it is handed to the
						// implementation exactly as it was read.
						result = implementation.getInfo(_tuple.hashedTag, _tuple.signature);
					}
					finally
					{
						metricsCollector.stopTimer(invocationTimerContext);
					}

					if (result.isSuccess())
					{
						result = Validator.getInfo_validateResult(result.getResult());

						invocationLogger.logResult(header, "Rendezvous.getInfo: {} ", result);
					}
				}
				catch (Exception e)
				{
					invocationLogger.logError(header, e);
					throw new RuntimeException(e.getMessage(), e);
				}
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			Object marshallingTimerContext = metricsCollector.startTimer("Rendezvous", "getInfo", "marshalling.elapsed");
			try
			{
				marshalGetInfoResult(header, result, out);
			}
			finally
			{
				metricsCollector.stopTimer(marshallingTimerContext);
			}

			metricsCollector.updateHistogram("Rendezvous", "getInfo", "marshalling.bytes", out.size());

			responder.send(out.toByteArray(), header);
		}

		private final void invokeRespond(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException
		{
			RespondTuple _tuple;
			Object unmarshallingTimerContext = metricsCollector.startTimer("Rendezvous", "respond", "unmarshalling.elapsed");

			try
			{
				_tuple = new RespondTuple(r);
			}
			finally
			{
				metricsCollector.stopTimer(unmarshallingTimerContext);
			}

			r.readEnd(); r.readEnd(); r.readEnd();
			metricsCollector.updateHistogram("Rendezvous", "respond", "unmarshalling.bytes", r.getPosition());

			Result<RendezvousRespondResult> result;

			Sequence<ErrorInfo> _errorList = Validator.respond_validateArguments(_tuple.response);
			if (!_errorList.isEmpty())
			{
				result = new Failure<>(_errorList);
			}
			else
			{
				try
				{
					invocationLogger.logInvocation(header, "Rendezvous.respond(response: {})", _tuple.response);
					metricsCollector.mark("Rendezvous", "respond", "invocation");

					Object invocationTimerContext = metricsCollector.startTimer("Rendezvous", "respond", "invocation.elapsed");

					try
					{
						// respond takes a single composite argument, so its tuple holds only the
						// decoded RendezvousResponse.
						result = implementation.respond(_tuple.response);
					}
					finally
					{
						metricsCollector.stopTimer(invocationTimerContext);
					}

					if (result.isSuccess())
					{
						result = Validator.respond_validateResult(result.getResult());

						invocationLogger.logResult(header, "Rendezvous.respond: {} ", result);
					}
				}
				catch (Exception e)
				{
					invocationLogger.logError(header, e);
					throw new RuntimeException(e.getMessage(), e);
				}
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			Object marshallingTimerContext = metricsCollector.startTimer("Rendezvous", "respond", "marshalling.elapsed");
			try
			{
				marshalRespondResult(header, result, out);
			}
			finally
			{
				metricsCollector.stopTimer(marshallingTimerContext);
			}

			metricsCollector.updateHistogram("Rendezvous", "respond", "marshalling.bytes", out.size());

			responder.send(out.toByteArray(), header);
		}

		private final void invokeGetResponses(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException
		{
			GetResponsesTuple _tuple;
			Object unmarshallingTimerContext = metricsCollector.startTimer("Rendezvous", "getResponses", "unmarshalling.elapsed");

			try
			{
				_tuple = new GetResponsesTuple(r);
			}
			finally
			{
				metricsCollector.stopTimer(unmarshallingTimerContext);
			}

			r.readEnd(); r.readEnd(); r.readEnd();
			metricsCollector.updateHistogram("Rendezvous", "getResponses", "unmarshalling.bytes", r.getPosition());

			Result<RendezvousResponsesResult> result;

			Sequence<ErrorInfo> _errorList = Validator.getResponses_validateArguments(_tuple.hashedTag, _tuple.after, _tuple.signature);
			if (!_errorList.isEmpty())
			{
				result = new Failure<>(_errorList);
			}
			else
			{
				try
				{
					// after is logged and passed on as read; nothing here checks its range.
					invocationLogger.logInvocation(header, "Rendezvous.getResponses(hashedTag: {}, after: {}, signature: {})", _tuple.hashedTag, _tuple.after, _tuple.signature);
					metricsCollector.mark("Rendezvous", "getResponses", "invocation");

					Object invocationTimerContext = metricsCollector.startTimer("Rendezvous", "getResponses", "invocation.elapsed");

					try
					{
						result = implementation.getResponses(_tuple.hashedTag, _tuple.after, _tuple.signature);
					}
					finally
					{
						metricsCollector.stopTimer(invocationTimerContext);
					}

					if (result.isSuccess())
					{
						result = Validator.getResponses_validateResult(result.getResult());

						invocationLogger.logResult(header, "Rendezvous.getResponses: {} ", result);
					}
				}
				catch (Exception e)
				{
					invocationLogger.logError(header, e);
					throw new RuntimeException(e.getMessage(), e);
				}
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			Object marshallingTimerContext = metricsCollector.startTimer("Rendezvous", "getResponses", "marshalling.elapsed");
			try
			{
				marshalGetResponsesResult(header, result, out);
			}
			finally
			{
				metricsCollector.stopTimer(marshallingTimerContext);
			}

			metricsCollector.updateHistogram("Rendezvous", "getResponses", "marshalling.bytes", out.size());

			responder.send(out.toByteArray(), header);
		}

		/**
		 * Wraps the reply path for one subscription in a listener bound to the request's return
		 * channel. Each accepted result is validated if it is a success, then marshalled and sent
		 * as a separate reply using the original header. This lets the implementation call accept
		 * any number of times for one request.
		 */
		private final MultiResultListenerWithChannel<RendezvousResponseWithSequenceValue> createSubscribeToResponsesResultListener(final InterchangeHeader header, final Responder responder) throws IOException
		{
			// header.getReturnChannelId() ties the listener to the channel the subscribe request
			// arrived on.
			return new MultiResultListenerWithChannel<>(header.getReturnChannelId(), new MultiResultListener<RendezvousResponseWithSequenceValue>()
			{
				@Override
				public void accept(Result<RendezvousResponseWithSequenceValue> result)
				{
					if (result.isSuccess())
					{
						// A null value inside a successful result throws IllegalArgumentException
						// out of accept, back to whoever called it.
						result = Validator.subscribeToResponses_validateResult(result.getResult());
						invocationLogger.logResult(header, "Rendezvous.subscribeToResponses: {} ", result);
					}

					// An IOException while marshalling or sending is caught here and not passed on
					// to the caller of accept.
					try
					{
						ByteArrayOutputStream out = new ByteArrayOutputStream();

						Object marshallingTimerContext = metricsCollector.startTimer("Rendezvous", "subscribeToResponses", "marshalling.elapsed");
						try
						{
							marshalSubscribeToResponsesResult(header, result, out);
						}
						finally
						{
							metricsCollector.stopTimer(marshallingTimerContext);
						}

						metricsCollector.updateHistogram("Rendezvous", "subscribeToResponses", "marshalling.bytes", out.size());

						responder.send(out.toByteArray(), header);
					}
					catch (IOException e)
					{
					}
				}
			});
		}

		private final void invokeSubscribeToResponses(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException
		{
			SubscribeToResponsesTuple _tuple;
			Object unmarshallingTimerContext = metricsCollector.startTimer("Rendezvous", "subscribeToResponses", "unmarshalling.elapsed");

			try
			{
				_tuple = new SubscribeToResponsesTuple(r);
			}
			finally
			{
				metricsCollector.stopTimer(unmarshallingTimerContext);
			}

			// These reads happen before the listener exists, so a stream error here propagates out
			// of this method and sends nothing.
			r.readEnd(); r.readEnd(); r.readEnd();
			metricsCollector.updateHistogram("Rendezvous", "subscribeToResponses", "unmarshalling.bytes", r.getPosition());

			// The listener is built before validation, so argument errors and the transport check
			// below are reported through the same send path as normal results.
			final MultiResultListenerWithChannel<RendezvousResponseWithSequenceValue> _resultListener = createSubscribeToResponsesResultListener(header, responder);

			Sequence<ErrorInfo> _errorList = Validator.subscribeToResponses_validateArguments(_tuple.hashedTag, _tuple.signature);
			if (!_errorList.isEmpty())
			{
				// Argument errors are sent as a Failure through the listener, and the transport
				// check below is not reached.
				_resultListener.accept(new Failure<RendezvousResponseWithSequenceValue>(_errorList));
			}
			else
			{
				// A responder that cannot carry more than one reply gets a Failure with code 300,
				// and the implementation is not called.
				if (!(responder.isMultiSupported()))
				{
					ErrorInfo _errorInfo = new ErrorInfo(300, "Multiple responses not supported on this transport");
					_resultListener.accept(new Failure<RendezvousResponseWithSequenceValue>(Sequence.create(_errorInfo)));
					return;
				}

				try
				{
					invocationLogger.logInvocation(header, "Rendezvous.subscribeToResponses(hashedTag: {}, signature: {})", _tuple.hashedTag, _tuple.signature);
					metricsCollector.mark("Rendezvous", "subscribeToResponses", "invocation");
					// No invocation timer is started here, unlike the other operations. Replies
					// are sent whenever the implementation calls the listener, possibly after this
					// method has returned.
					implementation.subscribeToResponses(_tuple.hashedTag, _tuple.signature, _resultListener);
				}
				catch (Exception e)
				{
					// Unlike the other operations, an exception here is not rethrown. The caller
					// is sent code 200 first, and the exception is logged afterwards.
					_resultListener.accept(new Failure<>(Sequence.create(new ErrorInfo(200, "General server error"))));
					invocationLogger.logError(header, e);
				}
			}
		}

		/**
		 * Follows the same sequence as invokeCreate, using the tag and signature read by
		 * DeactivateTuple.
		 */
		private final void invokeDeactivate(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException
		{
			DeactivateTuple _tuple;
			Object unmarshallingTimerContext = metricsCollector.startTimer("Rendezvous", "deactivate", "unmarshalling.elapsed");

			try
			{
				_tuple = new DeactivateTuple(r);
			}
			finally
			{
				metricsCollector.stopTimer(unmarshallingTimerContext);
			}

			r.readEnd(); r.readEnd(); r.readEnd();
			metricsCollector.updateHistogram("Rendezvous", "deactivate", "unmarshalling.bytes", r.getPosition());

			Result<RendezvousDeactivated> result;

			Sequence<ErrorInfo> _errorList = Validator.deactivate_validateArguments(_tuple.hashedTag, _tuple.signature);
			if (!_errorList.isEmpty())
			{
				result = new Failure<>(_errorList);
			}
			else
			{
				try
				{
					invocationLogger.logInvocation(header, "Rendezvous.deactivate(hashedTag: {}, signature: {})", _tuple.hashedTag, _tuple.signature);
					metricsCollector.mark("Rendezvous", "deactivate", "invocation");

					Object invocationTimerContext = metricsCollector.startTimer("Rendezvous", "deactivate", "invocation.elapsed");

					try
					{
						result = implementation.deactivate(_tuple.hashedTag, _tuple.signature);
					}
					finally
					{
						metricsCollector.stopTimer(invocationTimerContext);
					}

					if (result.isSuccess())
					{
						result = Validator.deactivate_validateResult(result.getResult());

						invocationLogger.logResult(header, "Rendezvous.deactivate: {} ", result);
					}
				}
				catch (Exception e)
				{
					invocationLogger.logError(header, e);
					throw new RuntimeException(e.getMessage(), e);
				}
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();

			Object marshallingTimerContext = metricsCollector.startTimer("Rendezvous", "deactivate", "marshalling.elapsed");
			try
			{
				marshalDeactivateResult(header, result, out);
			}
			finally
			{
				metricsCollector.stopTimer(marshallingTimerContext);
			}

			metricsCollector.updateHistogram("Rendezvous", "deactivate", "marshalling.bytes", out.size());

			responder.send(out.toByteArray(), header);
		}
	}
}
