/*
 * Connects a conversation-message service to the linguafranca wire format from both ends. On the
 * calling side, Client turns each operation into a ClientCalls call. That call validates and
 * marshals the arguments, then unmarshals and validates the reply into a Result. On the serving
 * side, Invoker picks the operation by name from the InterchangeHeader, decodes its arguments into
 * a per-operation tuple, checks them, calls the supplied ServiceInterface, and writes a success or
 * failure reply through the Responder while recording timings and byte counts. Both sides share
 * Validator, and for every operation the marshaller on one side must mirror the unmarshaller on
 * the other.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.client.ClientCalls;
import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.logging.InvocationLogger;
import com.brinelia.linguafranca.wire.metrics.MetricsCollector;
import com.brinelia.linguafranca.wire.service.ServiceInvoker;
import com.brinelia.linguafranca.wire.types.ArgumentsId;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.DebugInfoItem;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.Failure;
import com.brinelia.linguafranca.wire.types.Header;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.MultiResultListener;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;
import com.brinelia.linguafranca.wire.types.MultiResultState;
import com.brinelia.linguafranca.wire.types.Responder;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.SubscriptionId;
import com.brinelia.linguafranca.wire.types.Success;
import com.brinelia.linguafranca.wire.types.Transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Instances are never created. The class groups the two interfaces, the shared Validator, and the
 * Client and Invoker built by createClient and createInvoker.
 */
@SuppressWarnings("unused")
public class ConversationMessageLocalService {
    /**
     * Contract the serving side implements and Invoker calls into. Unlike Interface, addListener
     * returns nothing and instead receives a channel-bound listener to report results through.
     * _cancelOperation receives the cancellation requests that Invoker.cancel forwards.
     */
    public interface ServiceInterface {
        /**
         * send and get return a Set that Validator limits to at most one element, so both an empty
         * set and a one-element set are valid success values.
         */
        Result<Set<ByteSequence>> send(ByteSequence conversationRef, LocalConversationMessage conversationMessage);
        Result<Set<LocalConversationMessage>> get(ByteSequence conversationMessageRef);
        Result<Sequence<LocalConversationMessageHeader>> listHeaders(ByteSequence conversationRef);
        Result<Sequence<LocalConversationMessage>> listMessages(ByteSequence conversationRef);
        /**
         * Invoker passes the listener built by createAddListenerResultListener. The implementation
         * reports messages by calling accept on it instead of returning a value.
         */
        void addListener(ByteSequence conversationRef, MultiResultListenerWithChannel<LocalConversationMessage> _resultListener);
        Result<Boolean> delete(ByteSequence conversationMessageRef);

        /**
         * Invoker.cancel calls this after logging, passing the header of the operation to stop.
         */
        void _cancelOperation(InterchangeHeader header);
    }

    /**
     * Contract the calling side uses, implemented by Client. Here addListener takes a plain
     * MultiResultListener and returns the MultiResultState produced by
     * ClientCalls.subscriptionCall, instead of taking the server's channel-bound listener.
     */
    public interface Interface {
        Result<Set<ByteSequence>> send(ByteSequence conversationRef, LocalConversationMessage conversationMessage);
        Result<Set<LocalConversationMessage>> get(ByteSequence conversationMessageRef);
        Result<Sequence<LocalConversationMessageHeader>> listHeaders(ByteSequence conversationRef);
        Result<Sequence<LocalConversationMessage>> listMessages(ByteSequence conversationRef);
        MultiResultState addListener(ByteSequence conversationRef, MultiResultListener<LocalConversationMessage> _resultListener);
        Result<Boolean> delete(ByteSequence conversationMessageRef);
    }

    /**
     * Checks shared by Client and Invoker. The argument checks throw IllegalArgumentException on a
     * null argument instead of adding an ErrorInfo, so non-null arguments always get an empty
     * sequence back. The result checks turn size limits into a Failure carrying error code 201.
     */
    private static class Validator {
        /**
         * Both arguments of send are required. conversationRef is checked first, so when both are
         * null the exception message names conversationRef.
         */
        static Sequence<ErrorInfo> send_validateArguments(ByteSequence conversationRef, LocalConversationMessage conversationMessage) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
            if (conversationRef == null) throw new IllegalArgumentException("conversationRef must not be null");
            if (conversationMessage == null) throw new IllegalArgumentException("conversationMessage must not be null");
            // Callers branch on isEmpty of this sequence. In Client, a non-empty one is returned
            // from writeParams in place of writing bytes. In Invoker, it becomes the Failure sent
            // back.
            return Sequence.fromCollection(_errorList);
        }
        static Sequence<ErrorInfo> get_validateArguments(ByteSequence conversationMessageRef) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
            if (conversationMessageRef == null) throw new IllegalArgumentException("conversationMessageRef must not be null");
            return Sequence.fromCollection(_errorList);
        }
        static Sequence<ErrorInfo> listHeaders_validateArguments(ByteSequence conversationRef) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
            if (conversationRef == null) throw new IllegalArgumentException("conversationRef must not be null");
            return Sequence.fromCollection(_errorList);
        }
        static Sequence<ErrorInfo> listMessages_validateArguments(ByteSequence conversationRef) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
            if (conversationRef == null) throw new IllegalArgumentException("conversationRef must not be null");
            return Sequence.fromCollection(_errorList);
        }
        static Sequence<ErrorInfo> addListener_validateArguments(ByteSequence conversationRef) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
            if (conversationRef == null) throw new IllegalArgumentException("conversationRef must not be null");
            return Sequence.fromCollection(_errorList);
        }
        static Sequence<ErrorInfo> delete_validateArguments(ByteSequence conversationMessageRef) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
            if (conversationMessageRef == null) throw new IllegalArgumentException("conversationMessageRef must not be null");
            return Sequence.fromCollection(_errorList);
        }

        /**
         * Rejects a null set outright, then allows at most one element. For a set of three, the
         * message reads "size of result (3) is not within constraint: 0..1" and a Failure holding
         * that single ErrorInfo is returned. Zero or one elements give a Success wrapping the same
         * set.
         */
        static Result<Set<ByteSequence>> send_validateResult(Set<ByteSequence> result) {
            if (result == null) throw new IllegalArgumentException("result must not be null");
            ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
            if (result.size() > 1) _errorList.add(new ErrorInfo(201, "size of result (" + result.size() + ") is not within constraint: 0..1"));
            if (_errorList.isEmpty()) {
                return new Success<>(result);
            } else {
                return new Failure<>(Sequence.fromCollection(_errorList));
            }
        }
        /**
         * Applies the same 0..1 limit to the messages returned by get. A two-message set becomes a
         * Failure with code 201 and "size of result (2) ..."; an empty set stays a Success.
         */
        static Result<Set<LocalConversationMessage>> get_validateResult(Set<LocalConversationMessage> result) {
            if (result == null) throw new IllegalArgumentException("result must not be null");
            ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
            if (result.size() > 1) _errorList.add(new ErrorInfo(201, "size of result (" + result.size() + ") is not within constraint: 0..1"));
            if (_errorList.isEmpty()) {
                return new Success<>(result);
            } else {
                return new Failure<>(Sequence.fromCollection(_errorList));
            }
        }
        /**
         * List results have no size limit, so only null is rejected and an empty sequence is a
         * valid Success.
         */
        static Result<Sequence<LocalConversationMessageHeader>> listHeaders_validateResult(Sequence<LocalConversationMessageHeader> result) {
            if (result == null) throw new IllegalArgumentException("result must not be null");
            return new Success<>(result);
        }
        static Result<Sequence<LocalConversationMessage>> listMessages_validateResult(Sequence<LocalConversationMessage> result) {
            if (result == null) throw new IllegalArgumentException("result must not be null");
            return new Success<>(result);
        }
        /**
         * Applies to each single message delivered to an addListener subscriber: on the client in
         * the ResultReader, on the server in the listener's accept.
         */
        static Result<LocalConversationMessage> addListener_validateResult(LocalConversationMessage result) {
            if (result == null) throw new IllegalArgumentException("result must not be null");
            return new Success<>(result);
        }
        /**
         * The result is a primitive boolean, so there is nothing to reject and this returns
         * Success in every case.
         */
        static Result<Boolean> delete_validateResult(boolean result) {
            return new Success<>(result);
        }
    }

    /**
     * Calling-side implementation. Each method hands ClientCalls the transport, the release
     * version, the service and operation names, a callback that logs the InterchangeHeader with
     * the arguments, a ParamWriter that validates and marshals, and a ResultReader that unmarshals
     * and validates.
     */
    private static class Client implements Interface {
        /**
         * Shared by every call made through this Client. addListener also reads the return channel
         * id from it to build the SubscriptionId.
         */
        private final Transport transport;
        private final ClientLogger logger;

        Client(Transport transport, ClientLogger logger) {
            this.transport = transport;
            this.logger = logger;
        }

        @Override
        public Result<Set<ByteSequence>> send(final ByteSequence conversationRef, final LocalConversationMessage conversationMessage) {
            // The operation name "send" must match a case in Invoker.invoke; otherwise the server
            // answers with the error 102 built by unknownOperation.
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "ConversationMessageLocalService", "send", new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                    logger.logInvocation(_ih, "Invoking with parameters: (conversationRef: {}, conversationMessage: {})", conversationRef, conversationMessage);
                }
            }, new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                    // Validation runs before any byte is written. A null argument throws from
                    // here, and a non-empty error sequence would be returned without marshalling
                    // anything.
                    Sequence<ErrorInfo> _errors = Validator.send_validateArguments(conversationRef, conversationMessage);
                    if (!_errors.isEmpty()) return _errors;
                    // Write order is conversationRef then conversationMessage. Invoker's SendTuple
                    // reads them back in that same order, so the two must change together.
                    ByteSequence.marshaller.marshal(conversationRef, _w);
                    LocalConversationMessage.marshaller.marshal(conversationMessage, _w);
                    return _errors;
                }
            }, new ClientCalls.ResultReader<Set<ByteSequence>>() {
                @Override
                public Result<Set<ByteSequence>> readResult(WireFormatReader _r) throws IOException {
                    // Decodes a Set of ByteSequence, the shape marshalSendResult writes, then
                    // re-checks the 0..1 size limit on this side.
                    Set<ByteSequence> _result = Set.unmarshaller(ByteSequence.unmarshaller).unmarshal(_r);
                    return Validator.send_validateResult(_result);
                }
            }, logger);
        }

        @Override
        public Result<Set<LocalConversationMessage>> get(final ByteSequence conversationMessageRef) {
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "ConversationMessageLocalService", "get", new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                    logger.logInvocation(_ih, "Invoking with parameters: (conversationMessageRef: {})", conversationMessageRef);
                }
            }, new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                    Sequence<ErrorInfo> _errors = Validator.get_validateArguments(conversationMessageRef);
                    if (!_errors.isEmpty()) return _errors;
                    // Only conversationMessageRef goes on the wire, and GetTuple reads exactly one
                    // ByteSequence to match it.
                    ByteSequence.marshaller.marshal(conversationMessageRef, _w);
                    return _errors;
                }
            }, new ClientCalls.ResultReader<Set<LocalConversationMessage>>() {
                @Override
                public Result<Set<LocalConversationMessage>> readResult(WireFormatReader _r) throws IOException {
                    // A decoded set holding more than one message becomes a Failure here, even
                    // though the server sent it as a success.
                    Set<LocalConversationMessage> _result = Set.unmarshaller(LocalConversationMessage.unmarshaller).unmarshal(_r);
                    return Validator.get_validateResult(_result);
                }
            }, logger);
        }

        @Override
        public Result<Sequence<LocalConversationMessageHeader>> listHeaders(final ByteSequence conversationRef) {
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "ConversationMessageLocalService", "listHeaders", new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                    logger.logInvocation(_ih, "Invoking with parameters: (conversationRef: {})", conversationRef);
                }
            }, new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                    Sequence<ErrorInfo> _errors = Validator.listHeaders_validateArguments(conversationRef);
                    if (!_errors.isEmpty()) return _errors;
                    ByteSequence.marshaller.marshal(conversationRef, _w);
                    return _errors;
                }
            }, new ClientCalls.ResultReader<Sequence<LocalConversationMessageHeader>>() {
                @Override
                public Result<Sequence<LocalConversationMessageHeader>> readResult(WireFormatReader _r) throws IOException {
                    // The reply is an ordered Sequence of headers rather than full messages, read
                    // with the header unmarshaller to mirror marshalListHeadersResult.
                    Sequence<LocalConversationMessageHeader> _result = Sequence.unmarshaller(LocalConversationMessageHeader.unmarshaller).unmarshal(_r);
                    return Validator.listHeaders_validateResult(_result);
                }
            }, logger);
        }

        @Override
        public Result<Sequence<LocalConversationMessage>> listMessages(final ByteSequence conversationRef) {
            // Sends the same request shape as listHeaders under a different operation name. The
            // reply carries full LocalConversationMessage values.
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "ConversationMessageLocalService", "listMessages", new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                    logger.logInvocation(_ih, "Invoking with parameters: (conversationRef: {})", conversationRef);
                }
            }, new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                    Sequence<ErrorInfo> _errors = Validator.listMessages_validateArguments(conversationRef);
                    if (!_errors.isEmpty()) return _errors;
                    ByteSequence.marshaller.marshal(conversationRef, _w);
                    return _errors;
                }
            }, new ClientCalls.ResultReader<Sequence<LocalConversationMessage>>() {
                @Override
                public Result<Sequence<LocalConversationMessage>> readResult(WireFormatReader _r) throws IOException {
                    Sequence<LocalConversationMessage> _result = Sequence.unmarshaller(LocalConversationMessage.unmarshaller).unmarshal(_r);
                    return Validator.listMessages_validateResult(_result);
                }
            }, logger);
        }

        /**
         * Identifies an addListener subscription by its arguments. Two instances are equal exactly
         * when their conversationRef values are equal, and hashCode uses the same field, so equal
         * instances hash alike. The SubscriptionId built in addListener pairs it with the return
         * channel id and the service and operation names.
         */
        private static class AddListenerArgumentsId implements ArgumentsId {
            private final ByteSequence conversationRef;

            AddListenerArgumentsId(ByteSequence conversationRef) {
                this.conversationRef = conversationRef;
            }

            @Override
            public boolean equals(Object object) {
                if (this == object) return true;
                // The exact class comparison keeps instances of other ArgumentsId types unequal,
                // even when they hold the same reference.
                if (object == null || getClass() != object.getClass()) return false;

                AddListenerArgumentsId other = (AddListenerArgumentsId) object;

                // conversationRef is the only argument of addListener, so it is the only field
                // compared.
                if (!conversationRef.equals(other.conversationRef)) return false;
                return true;
            }

            @Override
            public int hashCode() {
                final int prime = 31;
                int result = 1;
                // A 31-based hash over the single field. With a conversationRef hash of 7, the
                // result is 31 * 1 + 7 = 38.
                result = prime * result + conversationRef.hashCode();
                return result;
            }
        }

        @Override
        public MultiResultState addListener(final ByteSequence conversationRef, final MultiResultListener<LocalConversationMessage> _resultListener) {
            // Uses subscriptionCall instead of rpcCall. Unlike the other methods, it also takes a
            // SubscriptionId and the caller's listener, and returns a MultiResultState rather than
            // a Result.
            return ClientCalls.subscriptionCall(transport, $ReleaseVersion.VERSION, "ConversationMessageLocalService", "addListener", new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                    logger.logInvocation(_ih, "Invoking with parameters: (conversationRef: {})", conversationRef);
                }
            }, new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                    Sequence<ErrorInfo> _errors = Validator.addListener_validateArguments(conversationRef);
                    if (!_errors.isEmpty()) return _errors;
                    ByteSequence.marshaller.marshal(conversationRef, _w);
                    return _errors;
                }
            }, new ClientCalls.ResultReader<LocalConversationMessage>() {
                @Override
                public Result<LocalConversationMessage> readResult(WireFormatReader _r) throws IOException {
                    // Each subscription reply carries one bare LocalConversationMessage, not a
                    // collection, matching marshalAddListenerResult.
                    LocalConversationMessage _result = LocalConversationMessage.unmarshaller.unmarshal(_r);
                    return Validator.addListener_validateResult(_result);
                }
            }, logger, new SubscriptionId(transport.getReturnChannelId(), "ConversationMessageLocalService", "addListener", new AddListenerArgumentsId(conversationRef)), _resultListener);
        }

        @Override
        public Result<Boolean> delete(final ByteSequence conversationMessageRef) {
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "ConversationMessageLocalService", "delete", new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                    logger.logInvocation(_ih, "Invoking with parameters: (conversationMessageRef: {})", conversationMessageRef);
                }
            }, new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                    Sequence<ErrorInfo> _errors = Validator.delete_validateArguments(conversationMessageRef);
                    if (!_errors.isEmpty()) return _errors;
                    ByteSequence.marshaller.marshal(conversationMessageRef, _w);
                    return _errors;
                }
            }, new ClientCalls.ResultReader<Boolean>() {
                @Override
                public Result<Boolean> readResult(WireFormatReader _r) throws IOException {
                    // delete's reply payload is a single boolean read directly from the reader,
                    // mirroring writeBoolean in marshalDeleteResult.
                    boolean _result = _r.readBoolean();
                    return Validator.delete_validateResult(_result);
                }
            }, logger);
        }
    }

    /**
     * Serving-side dispatcher. For each request, it reads the operation name from the
     * InterchangeHeader, decodes the arguments that follow on the reader, calls the
     * implementation, and sends the encoded reply through the Responder. Every step is logged
     * through invocationLogger and measured in metricsCollector under keys made of service name,
     * operation name and metric name.
     */
    private static class Invoker implements ServiceInvoker {
        private final ServiceInterface implementation;
        private final InvocationLogger invocationLogger;
        /**
         * Receives timers, marks and histograms. Each startTimer returns an opaque context that
         * must be passed back to stopTimer.
         */
        private final MetricsCollector metricsCollector;

        Invoker(ServiceInterface implementation, InvocationLogger invocationLogger, MetricsCollector metricsCollector) {
            this.implementation = implementation;
            this.invocationLogger = invocationLogger;
            this.metricsCollector = metricsCollector;
        }

        @Override
        public void invoke(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
            // Dispatch is an exact string match on the operation name. An operation added to the
            // interfaces also needs a case here; otherwise its requests fall through to
            // unknownOperation.
            switch(header.getOperationName()) {
                case "send":
                    invokeSend(header, r, responder);
                    break;
                case "get":
                    invokeGet(header, r, responder);
                    break;
                case "listHeaders":
                    invokeListHeaders(header, r, responder);
                    break;
                case "listMessages":
                    invokeListMessages(header, r, responder);
                    break;
                case "addListener":
                    invokeAddListener(header, r, responder);
                    break;
                case "delete":
                    invokeDelete(header, r, responder);
                    break;
                default:
                    // For an unknown name such as "archive", the reply is a failure with code 102
                    // and the message "Unknown operation: archive on service:
                    // ConversationMessageLocalService".
                    unknownOperation(header, responder);
                    break;
            }
        }

        @Override
        public String getServiceName() {
            return "ConversationMessageLocalService";
        }

        /**
         * Logs first, then leaves stopping the work to the implementation, since this class keeps
         * no record of running operations.
         */
        @Override
        public void cancel(InterchangeHeader header) {
            invocationLogger.logCancellation(header);
            implementation._cancelOperation(header);
        }

        /**
         * Builds a complete reply without reading any arguments. It writes the message header with
         * the release version, echoes the request's InterchangeHeader, then writes a one-item
         * failure list. The two debug items carry the service and operation names of the failed
         * lookup.
         */
        private final void unknownOperation(InterchangeHeader header, Responder responder) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            String message = "Unknown operation: " + header.getOperationName() + " on service: ConversationMessageLocalService";
            DebugInfoItem serviceDebugInfo = new DebugInfoItem("serviceName", "ConversationMessageLocalService");
            DebugInfoItem operationDebugInfo = new DebugInfoItem("operationName", header.getOperationName());
            w.writeFailure(Sequence.create(
                    new ErrorInfo(102, message, Set.create(serviceDebugInfo, operationDebugInfo))
            ));
            w.close();
            responder.send(out.toByteArray(), header);
        }

        /**
         * Every marshal method writes the same frame: message header, the request's
         * InterchangeHeader, then either a success header followed by the payload, or the error
         * list. Here the payload is a Set of ByteSequence, which must mirror Client.send's reader.
         */
        private final void marshalSendResult(InterchangeHeader header, Result<Set<ByteSequence>> result, ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            if (result.isSuccess()) {
                w.writeSuccessHeader();
                Set.marshaller(ByteSequence.marshaller).marshal(result.getResult(), w);
            } else {
                w.writeFailure(result.getErrors());
            }
            // invokeSend reads out's size and bytes only after this close has returned.
            w.close();
        }
        /**
         * Same frame as marshalSendResult. The payload is a Set of messages, which may be empty.
         */
        private final void marshalGetResult(InterchangeHeader header, Result<Set<LocalConversationMessage>> result, ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            if (result.isSuccess()) {
                w.writeSuccessHeader();
                Set.marshaller(LocalConversationMessage.marshaller).marshal(result.getResult(), w);
            } else {
                w.writeFailure(result.getErrors());
            }
            w.close();
        }
        /**
         * Headers are written as an ordered Sequence, matching the Sequence unmarshaller
         * Client.listHeaders uses.
         */
        private final void marshalListHeadersResult(InterchangeHeader header, Result<Sequence<LocalConversationMessageHeader>> result, ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            if (result.isSuccess()) {
                w.writeSuccessHeader();
                Sequence.marshaller(LocalConversationMessageHeader.marshaller).marshal(result.getResult(), w);
            } else {
                w.writeFailure(result.getErrors());
            }
            w.close();
        }
        /**
         * Same frame as marshalListHeadersResult, with full messages in place of headers.
         */
        private final void marshalListMessagesResult(InterchangeHeader header, Result<Sequence<LocalConversationMessage>> result, ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            if (result.isSuccess()) {
                w.writeSuccessHeader();
                Sequence.marshaller(LocalConversationMessage.marshaller).marshal(result.getResult(), w);
            } else {
                w.writeFailure(result.getErrors());
            }
            w.close();
        }
        /**
         * Runs once per result pushed to a subscriber, so one subscription can produce many of
         * these frames, each echoing the same captured InterchangeHeader.
         */
        private final void marshalAddListenerResult(InterchangeHeader header, Result<LocalConversationMessage> result, ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            if (result.isSuccess()) {
                w.writeSuccessHeader();
                LocalConversationMessage.marshaller.marshal(result.getResult(), w);
            } else {
                w.writeFailure(result.getErrors());
            }
            w.close();
        }
        /**
         * The boolean is written raw after the success header. On failure, no boolean is written
         * at all.
         */
        private final void marshalDeleteResult(InterchangeHeader header, Result<Boolean> result, ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            if (result.isSuccess()) {
                w.writeSuccessHeader();
                w.writeBoolean(result.getResult());
            } else {
                w.writeFailure(result.getErrors());
            }
            w.close();
        }

        /**
         * Decodes send's two arguments in the order Client.send writes them. Swapping these two
         * reads would misread every send request.
         */
        private static class SendTuple {
            private final ByteSequence conversationRef;
            private final LocalConversationMessage conversationMessage;

            SendTuple(WireFormatReader r) throws IOException {
                conversationRef = ByteSequence.unmarshaller.unmarshal(r);
                conversationMessage = LocalConversationMessage.unmarshaller.unmarshal(r);
            }
        }
        /**
         * Steps shared by every single-reply operation: time argument decoding, finish reading,
         * record bytes read, validate, call the implementation under a timer, re-check a
         * successful result, marshal, record reply size, send. The timers stop in finally blocks,
         * so an exception during decoding or in the implementation still stops its timer.
         */
        private final void invokeSend(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
            final SendTuple _tuple;
            Object unmarshallingTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "send", "unmarshalling.elapsed");
            try {
                _tuple = new SendTuple(r);
            } finally { metricsCollector.stopTimer(unmarshallingTimerContext);}
            // These readEnd calls come before getPosition, so unmarshalling.bytes records the
            // reader's position after them, not just after the arguments. The same three calls
            // appear in every invoke method.
            r.readEnd(); r.readEnd(); r.readEnd();
            metricsCollector.updateHistogram("ConversationMessageLocalService", "send", "unmarshalling.bytes", r.getPosition());

           Result<Set<ByteSequence>> result;
           // A null argument throws IllegalArgumentException here, before the try block, so
           // invocationLogger.logError is not called for it.
           Sequence<ErrorInfo> _errorList = Validator.send_validateArguments(_tuple.conversationRef, _tuple.conversationMessage);
           if (!_errorList.isEmpty()) {
                result = new Failure<Set<ByteSequence>>(_errorList);
           } else {
                try {
                    invocationLogger.logInvocation(header, "ConversationMessageLocalService.send(conversationRef: {}, conversationMessage: {})", _tuple.conversationRef, _tuple.conversationMessage);
                    metricsCollector.mark("ConversationMessageLocalService", "send", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "send", "invocation.elapsed");
                    try {
                        result = implementation.send(_tuple.conversationRef, _tuple.conversationMessage);
                    } finally { metricsCollector.stopTimer(invocationTimerContext); }
                    // Only a successful result is re-validated and logged. A Failure from the
                    // implementation passes on unchanged and is written as its own error list. A
                    // two-element set turns into a Failure with code 201 at this point, and that
                    // Failure is what gets logged and sent.
                    if (result.isSuccess()) {
                        result =Validator.send_validateResult(result.getResult());
                        invocationLogger.logResult(header, "ConversationMessageLocalService.send: {} ", result);
                    }
                } catch (Exception e) {
                    // Any exception from the implementation or the result check is logged, then
                    // rethrown as a RuntimeException. This skips the marshalling below, so no
                    // reply is sent for that request.
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }

            // The reply is built fully in memory, so its size can feed the marshalling.bytes
            // histogram before it is sent as one byte array.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Object marshallingTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "send", "marshalling.elapsed");
            try {
                marshalSendResult(header, result, out);
            } finally { metricsCollector.stopTimer(marshallingTimerContext);}
            metricsCollector.updateHistogram("ConversationMessageLocalService", "send", "marshalling.bytes", out.size());
            responder.send(out.toByteArray(), header);
        }

        private static class GetTuple {
            private final ByteSequence conversationMessageRef;

            GetTuple(WireFormatReader r) throws IOException {
                conversationMessageRef = ByteSequence.unmarshaller.unmarshal(r);
            }
        }
        /**
         * Same steps as invokeSend, for get. The implementation's set of messages goes through the
         * 0..1 check before it is marshalled.
         */
        private final void invokeGet(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
            final GetTuple _tuple;
            Object unmarshallingTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "get", "unmarshalling.elapsed");
            try {
                _tuple = new GetTuple(r);
            } finally { metricsCollector.stopTimer(unmarshallingTimerContext);}
            r.readEnd(); r.readEnd(); r.readEnd();
            metricsCollector.updateHistogram("ConversationMessageLocalService", "get", "unmarshalling.bytes", r.getPosition());

           Result<Set<LocalConversationMessage>> result;
           Sequence<ErrorInfo> _errorList = Validator.get_validateArguments(_tuple.conversationMessageRef);
           if (!_errorList.isEmpty()) {
                result = new Failure<Set<LocalConversationMessage>>(_errorList);
           } else {
                try {
                    invocationLogger.logInvocation(header, "ConversationMessageLocalService.get(conversationMessageRef: {})", _tuple.conversationMessageRef);
                    metricsCollector.mark("ConversationMessageLocalService", "get", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "get", "invocation.elapsed");
                    try {
                        result = implementation.get(_tuple.conversationMessageRef);
                    } finally { metricsCollector.stopTimer(invocationTimerContext); }
                    if (result.isSuccess()) {
                        result =Validator.get_validateResult(result.getResult());
                        invocationLogger.logResult(header, "ConversationMessageLocalService.get: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Object marshallingTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "get", "marshalling.elapsed");
            try {
                marshalGetResult(header, result, out);
            } finally { metricsCollector.stopTimer(marshallingTimerContext);}
            metricsCollector.updateHistogram("ConversationMessageLocalService", "get", "marshalling.bytes", out.size());
            responder.send(out.toByteArray(), header);
        }

        private static class ListHeadersTuple {
            private final ByteSequence conversationRef;

            ListHeadersTuple(WireFormatReader r) throws IOException {
                conversationRef = ByteSequence.unmarshaller.unmarshal(r);
            }
        }
        /**
         * Same steps as invokeSend. The list result has no size check, so any non-null sequence is
         * sent as the implementation returned it.
         */
        private final void invokeListHeaders(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
            final ListHeadersTuple _tuple;
            Object unmarshallingTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "listHeaders", "unmarshalling.elapsed");
            try {
                _tuple = new ListHeadersTuple(r);
            } finally { metricsCollector.stopTimer(unmarshallingTimerContext);}
            r.readEnd(); r.readEnd(); r.readEnd();
            metricsCollector.updateHistogram("ConversationMessageLocalService", "listHeaders", "unmarshalling.bytes", r.getPosition());

           Result<Sequence<LocalConversationMessageHeader>> result;
           Sequence<ErrorInfo> _errorList = Validator.listHeaders_validateArguments(_tuple.conversationRef);
           if (!_errorList.isEmpty()) {
                result = new Failure<Sequence<LocalConversationMessageHeader>>(_errorList);
           } else {
                try {
                    invocationLogger.logInvocation(header, "ConversationMessageLocalService.listHeaders(conversationRef: {})", _tuple.conversationRef);
                    metricsCollector.mark("ConversationMessageLocalService", "listHeaders", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "listHeaders", "invocation.elapsed");
                    try {
                        result = implementation.listHeaders(_tuple.conversationRef);
                    } finally { metricsCollector.stopTimer(invocationTimerContext); }
                    if (result.isSuccess()) {
                        result =Validator.listHeaders_validateResult(result.getResult());
                        invocationLogger.logResult(header, "ConversationMessageLocalService.listHeaders: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Object marshallingTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "listHeaders", "marshalling.elapsed");
            try {
                marshalListHeadersResult(header, result, out);
            } finally { metricsCollector.stopTimer(marshallingTimerContext);}
            metricsCollector.updateHistogram("ConversationMessageLocalService", "listHeaders", "marshalling.bytes", out.size());
            responder.send(out.toByteArray(), header);
        }

        private static class ListMessagesTuple {
            private final ByteSequence conversationRef;

            ListMessagesTuple(WireFormatReader r) throws IOException {
                conversationRef = ByteSequence.unmarshaller.unmarshal(r);
            }
        }
        /**
         * Same steps as invokeListHeaders, but the reply carries full messages instead of headers.
         */
        private final void invokeListMessages(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
            final ListMessagesTuple _tuple;
            Object unmarshallingTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "listMessages", "unmarshalling.elapsed");
            try {
                _tuple = new ListMessagesTuple(r);
            } finally { metricsCollector.stopTimer(unmarshallingTimerContext);}
            r.readEnd(); r.readEnd(); r.readEnd();
            metricsCollector.updateHistogram("ConversationMessageLocalService", "listMessages", "unmarshalling.bytes", r.getPosition());

           Result<Sequence<LocalConversationMessage>> result;
           Sequence<ErrorInfo> _errorList = Validator.listMessages_validateArguments(_tuple.conversationRef);
           if (!_errorList.isEmpty()) {
                result = new Failure<Sequence<LocalConversationMessage>>(_errorList);
           } else {
                try {
                    invocationLogger.logInvocation(header, "ConversationMessageLocalService.listMessages(conversationRef: {})", _tuple.conversationRef);
                    metricsCollector.mark("ConversationMessageLocalService", "listMessages", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "listMessages", "invocation.elapsed");
                    try {
                        result = implementation.listMessages(_tuple.conversationRef);
                    } finally { metricsCollector.stopTimer(invocationTimerContext); }
                    if (result.isSuccess()) {
                        result =Validator.listMessages_validateResult(result.getResult());
                        invocationLogger.logResult(header, "ConversationMessageLocalService.listMessages: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Object marshallingTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "listMessages", "marshalling.elapsed");
            try {
                marshalListMessagesResult(header, result, out);
            } finally { metricsCollector.stopTimer(marshallingTimerContext);}
            metricsCollector.updateHistogram("ConversationMessageLocalService", "listMessages", "marshalling.bytes", out.size());
            responder.send(out.toByteArray(), header);
        }

        /**
         * Builds the listener handed to the implementation for one addListener request. It binds
         * the request's return channel id and captures header and responder. Each later accept
         * re-checks a successful message, logs it, marshals it into a fresh frame and sends it on
         * the same responder.
         */
        private MultiResultListenerWithChannel<LocalConversationMessage> createAddListenerResultListener(final InterchangeHeader header, final Responder responder) throws IOException {
            return new MultiResultListenerWithChannel<LocalConversationMessage>(header.getReturnChannelId(), new MultiResultListener<LocalConversationMessage>() {
                @Override
                public void accept(Result<LocalConversationMessage> result) {
                    if (result.isSuccess()) {
                        // A null message makes the check throw IllegalArgumentException, which
                        // propagates to whoever called accept, before anything is built or sent.
                        result =Validator.addListener_validateResult(result.getResult());
                        invocationLogger.logResult(header, "ConversationMessageLocalService.addListener: {} ", result);
                    }
                    // An IOException while building or sending this frame is caught and dropped
                    // without logging. accept then returns normally, and later calls still attempt
                    // their own sends.
                    try {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        Object marshallingTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "addListener", "marshalling.elapsed");
                        try {
                            marshalAddListenerResult(header, result, out);
                        } finally { metricsCollector.stopTimer(marshallingTimerContext);}
                        metricsCollector.updateHistogram("ConversationMessageLocalService", "addListener", "marshalling.bytes", out.size());
                        responder.send(out.toByteArray(), header);
                    } catch (IOException ignored) {
                    }
                }
            });
        }

        private static class AddListenerTuple {
            private final ByteSequence conversationRef;

            AddListenerTuple(WireFormatReader r) throws IOException {
                conversationRef = ByteSequence.unmarshaller.unmarshal(r);
            }
        }
        /**
         * Unlike the single-reply operations, this method sends no reply on success. The
         * implementation keeps the listener, and every message it reports goes out as a separate
         * reply. Only the invocation mark is recorded; there is no invocation.elapsed timer.
         */
        private final void invokeAddListener(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
            final AddListenerTuple _tuple;
            Object unmarshallingTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "addListener", "unmarshalling.elapsed");
            try {
                _tuple = new AddListenerTuple(r);
            } finally { metricsCollector.stopTimer(unmarshallingTimerContext);}
            r.readEnd(); r.readEnd(); r.readEnd();
            metricsCollector.updateHistogram("ConversationMessageLocalService", "addListener", "unmarshalling.bytes", r.getPosition());

            // The listener is built before validation, so the error cases below report through the
            // same reply path later messages use.
            MultiResultListenerWithChannel<LocalConversationMessage> _resultListener = createAddListenerResultListener(header, responder);
            Sequence<ErrorInfo> _errorList = Validator.addListener_validateArguments(_tuple.conversationRef);
            if(!_errorList.isEmpty()) {
                _resultListener.accept(new Failure<LocalConversationMessage>(_errorList));
            } else {
                // A subscription needs a responder able to send several replies. Without one, the
                // caller gets a single failure with code 300, and the method returns before the
                // implementation is called.
                if (!responder.isMultiSupported()) {
                    ErrorInfo _errorInfo = new ErrorInfo(300, "Multiple responses not supported on this transport");
                    _resultListener.accept(new Failure<LocalConversationMessage>(Sequence.create(_errorInfo)));
                    return;
                }
                try {
                    invocationLogger.logInvocation(header, "ConversationMessageLocalService.addListener(conversationRef: {})", _tuple.conversationRef);
                    metricsCollector.mark("ConversationMessageLocalService", "addListener", "invocation");
                    implementation.addListener(_tuple.conversationRef, _resultListener);
                } catch(Exception e){
                    // An exception from the implementation becomes a failure with code 200, sent
                    // to the subscriber, and is then logged. Unlike the single-reply operations,
                    // it is not rethrown.
                    _resultListener.accept(new Failure<LocalConversationMessage>(Sequence.create(new ErrorInfo(200, "General server error"))));
                    invocationLogger.logError(header, e);
                }
            }
        }

        private static class DeleteTuple {
            private final ByteSequence conversationMessageRef;

            DeleteTuple(WireFormatReader r) throws IOException {
                conversationMessageRef = ByteSequence.unmarshaller.unmarshal(r);
            }
        }
        /**
         * Same steps as invokeSend, for delete. A successful boolean passes the result check in
         * every case.
         */
        private final void invokeDelete(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
            final DeleteTuple _tuple;
            Object unmarshallingTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "delete", "unmarshalling.elapsed");
            try {
                _tuple = new DeleteTuple(r);
            } finally { metricsCollector.stopTimer(unmarshallingTimerContext);}
            r.readEnd(); r.readEnd(); r.readEnd();
            metricsCollector.updateHistogram("ConversationMessageLocalService", "delete", "unmarshalling.bytes", r.getPosition());

           Result<Boolean> result;
           Sequence<ErrorInfo> _errorList = Validator.delete_validateArguments(_tuple.conversationMessageRef);
           if (!_errorList.isEmpty()) {
                result = new Failure<Boolean>(_errorList);
           } else {
                try {
                    invocationLogger.logInvocation(header, "ConversationMessageLocalService.delete(conversationMessageRef: {})", _tuple.conversationMessageRef);
                    metricsCollector.mark("ConversationMessageLocalService", "delete", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "delete", "invocation.elapsed");
                    try {
                        result = implementation.delete(_tuple.conversationMessageRef);
                    } finally { metricsCollector.stopTimer(invocationTimerContext); }
                    if (result.isSuccess()) {
                        result =Validator.delete_validateResult(result.getResult());
                        invocationLogger.logResult(header, "ConversationMessageLocalService.delete: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Object marshallingTimerContext = metricsCollector.startTimer("ConversationMessageLocalService", "delete", "marshalling.elapsed");
            try {
                marshalDeleteResult(header, result, out);
            } finally { metricsCollector.stopTimer(marshallingTimerContext);}
            metricsCollector.updateHistogram("ConversationMessageLocalService", "delete", "marshalling.bytes", out.size());
            responder.send(out.toByteArray(), header);
        }

    }

    /**
     * No instances are made; callers get a Client or an Invoker from the two static factories.
     */
    private ConversationMessageLocalService() {
    }

    /**
     * Returns the calling-side Interface. The given transport is used for every call on the
     * returned object and supplies the return channel id for addListener subscription ids.
     */
    public static Interface createClient(Transport transport, ClientLogger logger){
        return new Client(transport, logger);
    }

    /**
     * Wraps an implementation as a ServiceInvoker. The logger and metrics collector are used for
     * every request and every subscription result it handles.
     */
    public static ServiceInvoker createInvoker(ServiceInterface implementation, InvocationLogger invocationLogger, MetricsCollector metricsCollector) {
        return new Invoker(implementation, invocationLogger, metricsCollector);
    }
}
