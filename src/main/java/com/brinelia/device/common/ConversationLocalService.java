/*
 * Carries seven operations on LocalConversation records across a Transport. A client stub encodes
 * calls, and a server-side invoker decodes them and calls a ServiceInterface implementation. On
 * the client, each call goes through ClientCalls with three lambdas: one logs, one checks and
 * writes the arguments, and one reads the reply and checks it through Validator. On the server,
 * Invoker picks a handler by operation name, rebuilds the arguments, applies the same Validator
 * rules, calls the implementation and checks its result again. It then writes a reply holding a
 * message header, the interchange header, and either a success payload or a failure. addListener
 * differs: it opens a subscription whose results reach the caller through a listener bound to the
 * request's return channel, possibly many times.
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
 * Holder for the service's client and server sides. Client and Invoker are private, so the two
 * static factories are the only way to obtain either one.
 */
public class ConversationLocalService {

    /**
     * Private constructor keeps the holder from being instantiated; everything useful is static or
     * nested.
     */
    private ConversationLocalService() {}


    /**
     * Returns a stub whose calls all go over the given transport and log through the given logger.
     * The transport also supplies the return channel id used when a subscription is opened.
     */
    public static Interface createClient(Transport transport, ClientLogger clientLogger) {
        return new Client(transport, clientLogger);
    }

    /**
     * Wraps an implementation in a ServiceInvoker that a server dispatches requests to. The logger
     * and collector receive this service's invocations, results, errors, timings and byte counts.
     */
    public static ServiceInvoker createInvoker(
        ServiceInterface implementation,
        InvocationLogger invocationLogger,
        MetricsCollector metricsCollector) {
        return new Invoker(implementation, invocationLogger, metricsCollector);
    }

    /**
     * Caller-facing contract. The queries return a Result, so a remote or result-check failure
     * comes back as a Failure value rather than an exception. addListener returns a
     * MultiResultState and delivers its results to the listener instead.
     */
    public interface Interface {

        Result<Set<LocalConversation>> list(ByteSequence rendezvousRef);

        Result<Set<LocalConversation>> listAll();

        Result<Set<LocalConversation>> listByTag(String rendezvousTag);

        Result<Set<LocalConversation>> get(ByteSequence conversationRef);

        /**
         * Opens a subscription for the given rendezvous; each update arrives as a separate result
         * on the listener, not as the return value.
         */
        MultiResultState addListener(ByteSequence rendezvousRef, MultiResultListener<LocalConversation> resultListener);

        Result<Boolean> leave(ByteSequence conversationRef);

        Result<Boolean> delete(ByteSequence conversationRef);

    }

    /**
     * Contract the server-side implementation fulfils. It mirrors Interface, except that
     * addListener returns nothing and receives a channel-bound listener to push results into, and
     * a cancellation hook is added.
     */
    public interface ServiceInterface {

        Result<Set<LocalConversation>> list(ByteSequence rendezvousRef);

        Result<Set<LocalConversation>> listAll();

        Result<Set<LocalConversation>> listByTag(String rendezvousTag);

        Result<Set<LocalConversation>> get(ByteSequence conversationRef);

        /**
         * The implementation keeps the listener and calls accept for each update; each accepted
         * result is checked, marshalled and sent back on the subscriber's return channel.
         */
        void addListener(ByteSequence rendezvousRef, MultiResultListenerWithChannel<LocalConversation> resultListener);

        Result<Boolean> leave(ByteSequence conversationRef);

        Result<Boolean> delete(ByteSequence conversationRef);

        /**
         * Called by Invoker.cancel after the cancellation has been logged; the header identifies
         * which request it concerns.
         */
        void _cancelOperation(final InterchangeHeader header);

    }

    /**
     * Client stub holding no per-call state. Each method passes the service and operation names as
     * strings, and these must match the cases in Invoker.invoke or the server answers with an
     * unknown-operation failure.
     */
    private static class Client implements Interface {

        /**
         * Carries every request, and is also asked for its return channel id when a subscription
         * id is built.
         */
        private final Transport transport;
        private final ClientLogger logger;

        Client(Transport transport, ClientLogger clientLogger) {
            this.transport = transport;
            this.logger = clientLogger;
        }

        @Override
        public Result<Set<LocalConversation>> list(final ByteSequence rendezvousRef) {
            // rpcCall receives, in order: the transport, the release version, the service and
            // operation names, a logging callback, an argument writer and a reply reader. The
            // writer returns the argument errors, and it stops before marshalling when there are
            // any.
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "ConversationLocalService", "list",
                (InterchangeHeader _ih) -> logger.logInvocation(_ih, "Invoking with parameters: (rendezvousRef: {})", rendezvousRef),
                (InterchangeHeader _ih, WireFormatWriter _w) -> {
                    // Throws IllegalArgumentException for a null reference, so a null argument
                    // fails here on the calling thread rather than becoming a Failure result.
                    Sequence<ErrorInfo> _errors = Validator.list_validateArguments(rendezvousRef);
                    if (!_errors.isEmpty()) {
                        return _errors;
                    }

                    // Writes the single argument; ListTuple on the server reads it back with the
                    // matching ByteSequence unmarshaller, so the two must change together.
                    ByteSequence.marshaller.marshal(rendezvousRef, _w);
                    return _errors;
                },
                (WireFormatReader _r) -> {
                    // Decodes the success payload as a set of LocalConversation, the same shape
                    // marshalListResult writes.
                    Set<LocalConversation> _result = Set.unmarshaller(LocalConversation.unmarshaller).unmarshal(_r);

                    // Wraps the decoded set in a Success; a null set throws instead, and any set,
                    // even an empty one, passes.
                    return Validator.list_validateResult(_result);
                },
                logger
            );
        }

        @Override
        public Result<Set<LocalConversation>> listAll() {
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "ConversationLocalService", "listAll",
                (InterchangeHeader _ih) -> logger.logInvocation(_ih, "Invoking with parameters: ()"),
                (InterchangeHeader _ih, WireFormatWriter _w) -> {
                    // listAll has no arguments, so nothing is written and the empty error list
                    // lets the call proceed; the server likewise reads no argument tuple for it.
                    return Sequence.<ErrorInfo>empty();
                },
                (WireFormatReader _r) -> {
                    Set<LocalConversation> _result = Set.unmarshaller(LocalConversation.unmarshaller).unmarshal(_r);

                    return Validator.listAll_validateResult(_result);
                },
                logger
            );
        }

        @Override
        public Result<Set<LocalConversation>> listByTag(final String rendezvousTag) {
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "ConversationLocalService", "listByTag",
                (InterchangeHeader _ih) -> logger.logInvocation(_ih, "Invoking with parameters: (rendezvousTag: {})", rendezvousTag),
                (InterchangeHeader _ih, WireFormatWriter _w) -> {
                    Sequence<ErrorInfo> _errors = Validator.listByTag_validateArguments(rendezvousTag);
                    if (!_errors.isEmpty()) {
                        return _errors;
                    }

                    // Written as a plain string, paired with readString in ListByTagTuple on the
                    // server.
                    _w.writeString(rendezvousTag);
                    return _errors;
                },
                (WireFormatReader _r) -> {
                    Set<LocalConversation> _result = Set.unmarshaller(LocalConversation.unmarshaller).unmarshal(_r);

                    return Validator.listByTag_validateResult(_result);
                },
                logger
            );
        }

        @Override
        public Result<Set<LocalConversation>> get(final ByteSequence conversationRef) {
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "ConversationLocalService", "get",
                (InterchangeHeader _ih) -> logger.logInvocation(_ih, "Invoking with parameters: (conversationRef: {})", conversationRef),
                (InterchangeHeader _ih, WireFormatWriter _w) -> {
                    Sequence<ErrorInfo> _errors = Validator.get_validateArguments(conversationRef);
                    if (!_errors.isEmpty()) {
                        return _errors;
                    }

                    ByteSequence.marshaller.marshal(conversationRef, _w);
                    return _errors;
                },
                (WireFormatReader _r) -> {
                    Set<LocalConversation> _result = Set.unmarshaller(LocalConversation.unmarshaller).unmarshal(_r);

                    // Unlike the other list operations, get allows at most one element, so a reply
                    // with two or more becomes a Failure here even if the server sent it as a
                    // success.
                    return Validator.get_validateResult(_result);
                },
                logger
            );
        }

        @Override
        public MultiResultState addListener(final ByteSequence rendezvousRef, final MultiResultListener<LocalConversation> _resultListener) {
            // subscriptionCall takes the same callbacks as rpcCall plus a SubscriptionId and the
            // listener. The id combines the transport's return channel, the service and operation
            // names, and an argument key. The reader decodes one LocalConversation per delivered
            // message rather than a set.
            return ClientCalls.subscriptionCall(transport, $ReleaseVersion.VERSION, "ConversationLocalService", "addListener",
                (InterchangeHeader _ih) -> logger.logInvocation(_ih, "Invoking with parameters: (rendezvousRef: {})", rendezvousRef),
                (InterchangeHeader _ih, WireFormatWriter _w) -> {
                    Sequence<ErrorInfo> _errors = Validator.addListener_validateArguments(rendezvousRef);
                    if (!_errors.isEmpty()) {
                        return _errors;
                    }

                    ByteSequence.marshaller.marshal(rendezvousRef, _w);
                    return _errors;
                },
                (WireFormatReader _r) -> {
                    LocalConversation _result = LocalConversation.unmarshaller.unmarshal(_r);

                    return Validator.addListener_validateResult(_result);
                },
                logger,
                new SubscriptionId(transport.getReturnChannelId(), "ConversationLocalService", "addListener", new AddListenerArgumentsId(rendezvousRef)),
                _resultListener
            );
        }

        /**
         * Argument key for a subscription id. Equality and hash depend only on rendezvousRef, so
         * two subscriptions to equal references carry equal keys.
         */
        private static class AddListenerArgumentsId implements ArgumentsId {

            private final ByteSequence rendezvousRef;

            AddListenerArgumentsId(ByteSequence rendezvousRef) {
                this.rendezvousRef = rendezvousRef;
            }

            /**
             * Same instance is equal, and null or another class is not; otherwise the references
             * decide. Both equals and hashCode dereference rendezvousRef, so they need it
             * non-null.
             */
            @Override
            public boolean equals(Object object) {
                if (this == object) {
                    return true;
                } else if (object == null || getClass() != object.getClass()) {
                    return false;
                } else {
                    AddListenerArgumentsId other = (AddListenerArgumentsId) object;
                    if (!this.rendezvousRef.equals(other.rendezvousRef)) {
                        return false;
                    }

                    return true;
                }
            }

            public int hashCode() {
                int prime = 31;
                int result = 1;
                // Starts from 1 and folds in the one field, giving 31 + rendezvousRef.hashCode();
                // for a reference hash of 5 the result is 36.
                result = 31 * result + this.rendezvousRef.hashCode();
                return result;
            }
        }

        @Override
        public Result<Boolean> leave(final ByteSequence conversationRef) {
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "ConversationLocalService", "leave",
                (InterchangeHeader _ih) -> logger.logInvocation(_ih, "Invoking with parameters: (conversationRef: {})", conversationRef),
                (InterchangeHeader _ih, WireFormatWriter _w) -> {
                    Sequence<ErrorInfo> _errors = Validator.leave_validateArguments(conversationRef);
                    if (!_errors.isEmpty()) {
                        return _errors;
                    }

                    ByteSequence.marshaller.marshal(conversationRef, _w);
                    return _errors;
                },
                (WireFormatReader _r) -> {
                    // The leave reply carries a single boolean after the success header, as
                    // written by marshalLeaveResult.
                    boolean _result = _r.readBoolean();

                    return Validator.leave_validateResult(_result);
                },
                logger
            );
        }

        @Override
        public Result<Boolean> delete(final ByteSequence conversationRef) {
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "ConversationLocalService", "delete",
                (InterchangeHeader _ih) -> logger.logInvocation(_ih, "Invoking with parameters: (conversationRef: {})", conversationRef),
                (InterchangeHeader _ih, WireFormatWriter _w) -> {
                    Sequence<ErrorInfo> _errors = Validator.delete_validateArguments(conversationRef);
                    if (!_errors.isEmpty()) {
                        return _errors;
                    }

                    ByteSequence.marshaller.marshal(conversationRef, _w);
                    return _errors;
                },
                (WireFormatReader _r) -> {
                    boolean _result = _r.readBoolean();

                    return Validator.delete_validateResult(_result);
                },
                logger
            );
        }

    }

    /**
     * Rules shared by client and server, so both ends reject and accept the same values. Argument
     * checks throw on null instead of adding to the error list. Result checks wrap a value in
     * Success or, for get, may return a Failure.
     */
    private static class Validator {

        /**
         * Returns an empty sequence for any non-null reference; callers treat a non-empty sequence
         * as a reason to skip the call.
         */
        static Sequence<ErrorInfo> list_validateArguments(final ByteSequence rendezvousRef) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();

            if (rendezvousRef == null) {
                throw new IllegalArgumentException("rendezvousRef must not be null");
            }

            return Sequence.fromCollection(_errorList);
        }

        /**
         * Only null is rejected, so an empty tag passes through to the implementation.
         */
        static Sequence<ErrorInfo> listByTag_validateArguments(final String rendezvousTag) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();

            if (rendezvousTag == null) {
                throw new IllegalArgumentException("rendezvousTag must not be null");
            }

            return Sequence.fromCollection(_errorList);
        }

        static Sequence<ErrorInfo> get_validateArguments(final ByteSequence conversationRef) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();

            if (conversationRef == null) {
                throw new IllegalArgumentException("conversationRef must not be null");
            }

            return Sequence.fromCollection(_errorList);
        }

        static Sequence<ErrorInfo> addListener_validateArguments(final ByteSequence rendezvousRef) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();

            if (rendezvousRef == null) {
                throw new IllegalArgumentException("rendezvousRef must not be null");
            }

            return Sequence.fromCollection(_errorList);
        }

        static Sequence<ErrorInfo> leave_validateArguments(final ByteSequence conversationRef) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();

            if (conversationRef == null) {
                throw new IllegalArgumentException("conversationRef must not be null");
            }

            return Sequence.fromCollection(_errorList);
        }

        static Sequence<ErrorInfo> delete_validateArguments(final ByteSequence conversationRef) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();

            if (conversationRef == null) {
                throw new IllegalArgumentException("conversationRef must not be null");
            }

            return Sequence.fromCollection(_errorList);
        }

        /**
         * Null throws; any non-null set, including an empty one, is a Success.
         */
        static Result<Set<LocalConversation>> list_validateResult(final Set<LocalConversation> result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }

            return new Success<>(result);
        }

        static Result<Set<LocalConversation>> listAll_validateResult(final Set<LocalConversation> result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }

            return new Success<>(result);
        }

        static Result<Set<LocalConversation>> listByTag_validateResult(final Set<LocalConversation> result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }

            return new Success<>(result);
        }

        /**
         * Accepts sets of size 0 or 1. For a set of 3, one ErrorInfo with code 201 and message
         * "size of result (3) is not within constraint: 0..1" is collected, and a Failure carrying
         * it is returned.
         */
        static Result<Set<LocalConversation>> get_validateResult(final Set<LocalConversation> result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }

            ArrayList<ErrorInfo> _errorList = new ArrayList<>();

            if (result.size() > 1) {
                _errorList.add(new ErrorInfo(201, "size of result (" +
                    result.size() + ") is not within constraint: 0..1"));
            }

            // The error list decides the outcome: when empty, Success wraps the set unchanged;
            // otherwise all collected errors go into the Failure.
            if (_errorList.isEmpty()) {
                return new Success<>(result);
            } else {
                return new Failure<>(Sequence.fromCollection(_errorList));
            }
        }

        /**
         * Checks one subscription update rather than a set; null throws.
         */
        static Result<LocalConversation> addListener_validateResult(final LocalConversation result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }

            return new Success<>(result);
        }

        /**
         * A primitive boolean cannot be null, so leave results are always a Success.
         */
        static Result<Boolean> leave_validateResult(final boolean result) {
            return new Success<>(result);
        }

        /**
         * Same as leave: always a Success holding the boxed value.
         */
        static Result<Boolean> delete_validateResult(final boolean result) {
            return new Success<>(result);
        }

    }

    /**
     * Server-side dispatcher for one implementation. Handlers with arguments time the decoding,
     * consume three end markers and record the reader position, then repeat the argument check.
     * They then log and time the implementation call, recheck a successful result, time the
     * encoding, record the reply size and send. listAll skips the decoding and argument steps.
     * Exceptions are logged and rethrown wrapped, except in addListener.
     */
    private static class Invoker implements ServiceInvoker {

        /**
         * Receives every decoded and checked call, and also every cancellation.
         */
        private final ServiceInterface implementation;
        private final InvocationLogger invocationLogger;
        private final MetricsCollector metricsCollector;

        Invoker(ServiceInterface implementation, InvocationLogger invocationLogger, MetricsCollector metricsCollector){
            this.implementation = implementation;
            this.invocationLogger = invocationLogger;
            this.metricsCollector = metricsCollector;
        }

        /**
         * Chooses the handler from the operation name in the interchange header; the reader is
         * left at the start of that operation's arguments.
         */
        public void invoke(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {

            switch(header.getOperationName()) {

                case "list":
                    invokeList(header, r, responder);
                    break;

                case "listAll":
                    invokeListAll(header, r, responder);
                    break;

                case "listByTag":
                    invokeListByTag(header, r, responder);
                    break;

                case "get":
                    invokeGet(header, r, responder);
                    break;

                case "addListener":
                    invokeAddListener(header, r, responder);
                    break;

                case "leave":
                    invokeLeave(header, r, responder);
                    break;

                case "delete":
                    invokeDelete(header, r, responder);
                    break;

                // Names not listed above get a failure reply rather than an exception, so the
                // caller still receives an answer.
                default:
                    unknownOperation(header, responder);
                    break;

            }

        }

        /**
         * Used both as the reply's debug value and in the unknown-operation message, so it must
         * stay equal to the service name clients send.
         */
        public String getServiceName() {
            return "ConversationLocalService";
        }

        /**
         * Logs first so the cancellation is recorded even if the implementation throws.
         */
        public void cancel(InterchangeHeader header) {
            invocationLogger.logCancellation(header);
            implementation._cancelOperation(header);
        }

        /**
         * Builds a whole reply without reading any arguments. The reply has the message header,
         * then the request's interchange header, then a failure with code 102 whose debug items
         * carry the service and operation names.
         */
        private final void unknownOperation(final InterchangeHeader header, final Responder responder) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            final String message = "Unknown operation: " + header.getOperationName() + " on service: " + getServiceName();
            DebugInfoItem serviceDebugInfo = new DebugInfoItem("serviceName", getServiceName());
            DebugInfoItem operationDebugInfo = new DebugInfoItem("operationName", header.getOperationName());
            w.writeFailure(Sequence.create(new ErrorInfo(102, message, Set.create(serviceDebugInfo,
                operationDebugInfo))));
            w.close();
            // Sent with the request's header, the same way the normal handlers send their replies.
            responder.send(out.toByteArray(), header);
        }

        /**
         * Writes the common reply layout: message header, request interchange header, then either
         * the success header and payload or a failure with the result's errors. The caller reads
         * out only after this returns, when the writer has been closed.
         */
        private final void marshalListResult(final InterchangeHeader header, final Result<Set<LocalConversation>> result,
            ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);

            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);

            if (result.isSuccess()) {
                w.writeSuccessHeader();

                // This set encoding must match what the client's reader lambda decodes with
                // Set.unmarshaller for list.
                Set.marshaller(LocalConversation.marshaller).marshal(result.getResult(), w);

            } else {
                // A Failure from the implementation, or from the argument or result check, is
                // written with its whole error sequence.
                w.writeFailure(result.getErrors());
            }

            w.close();

        }

        private final void marshalListAllResult(final InterchangeHeader header, final Result<Set<LocalConversation>> result,
            ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);

            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);

            if (result.isSuccess()) {
                w.writeSuccessHeader();

                Set.marshaller(LocalConversation.marshaller).marshal(result.getResult(), w);

            } else {
                w.writeFailure(result.getErrors());
            }

            w.close();

        }

        private final void marshalListByTagResult(final InterchangeHeader header, final Result<Set<LocalConversation>> result,
            ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);

            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);

            if (result.isSuccess()) {
                w.writeSuccessHeader();

                Set.marshaller(LocalConversation.marshaller).marshal(result.getResult(), w);

            } else {
                w.writeFailure(result.getErrors());
            }

            w.close();

        }

        private final void marshalGetResult(final InterchangeHeader header, final Result<Set<LocalConversation>> result,
            ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);

            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);

            if (result.isSuccess()) {
                w.writeSuccessHeader();

                Set.marshaller(LocalConversation.marshaller).marshal(result.getResult(), w);

            } else {
                w.writeFailure(result.getErrors());
            }

            w.close();

        }

        /**
         * Writes one subscription update; it is called once per accepted result, each into a fresh
         * stream.
         */
        private final void marshalAddListenerResult(final InterchangeHeader header, final Result<LocalConversation> result,
            ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);

            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);

            if (result.isSuccess()) {
                w.writeSuccessHeader();

                LocalConversation.marshaller.marshal(result.getResult(), w);

            } else {
                w.writeFailure(result.getErrors());
            }

            w.close();

        }

        private final void marshalLeaveResult(final InterchangeHeader header, final Result<Boolean> result,
            ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);

            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);

            if (result.isSuccess()) {
                w.writeSuccessHeader();

                // Written as a single boolean, read back with readBoolean by the client.
                w.writeBoolean(result.getResult());

            } else {
                w.writeFailure(result.getErrors());
            }

            w.close();

        }

        private final void marshalDeleteResult(final InterchangeHeader header, final Result<Boolean> result,
            ByteArrayOutputStream out) throws IOException {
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
         * Holds the decoded arguments of list; the constructor reads them straight from the reader
         * in the order the client wrote them.
         */
        private static class ListTuple {

            private final ByteSequence rendezvousRef;

            ListTuple(WireFormatReader r) throws IOException {
                this.rendezvousRef = ByteSequence.unmarshaller.unmarshal(r);
            }

        }

        private final void invokeList(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {

            // The timer covers only argument decoding; finally stops it even when decoding throws.
            Object unmarshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "list", "unmarshalling.elapsed");
            ListTuple _tuple;
            try {
                _tuple = new ListTuple(r);
            } finally {
                metricsCollector.stopTimer(unmarshallingTimerContext);
            }

            // Three end markers are consumed after the arguments, and the reader position reached
            // afterwards is what the unmarshalling.bytes histogram records.
            r.readEnd();
            r.readEnd();
            r.readEnd();
            metricsCollector.updateHistogram("ConversationLocalService", "list", "unmarshalling.bytes", r.getPosition());

            Result<Set<LocalConversation>> result;

            // Repeats the client's argument check, so a request that decodes to a null reference
            // throws IllegalArgumentException here before the implementation runs.
            Sequence<ErrorInfo> _errorList = Validator.list_validateArguments(_tuple.rendezvousRef);
            if (!_errorList.isEmpty()) {
                result = new Failure<>(_errorList);
            } else {
                try {
                    invocationLogger.logInvocation(header, "ConversationLocalService.list(rendezvousRef: {})", _tuple.rendezvousRef);
                    metricsCollector.mark("ConversationLocalService", "list", "invocation");
                    // The invocation timer wraps only the implementation call, and finally stops
                    // it when that call throws.
                    Object invocationTimerContext = metricsCollector.startTimer("ConversationLocalService", "list", "invocation.elapsed");
                    try {
                        result = implementation.list(_tuple.rendezvousRef);
                    } finally {
                        metricsCollector.stopTimer(invocationTimerContext);
                    }

                    // Only successes are rechecked and logged; a Failure from the implementation
                    // passes unchanged to marshalling.
                    if (result.isSuccess()) {
                        result = Validator.list_validateResult(result.getResult());
                        invocationLogger.logResult(header, "ConversationLocalService.list: {} ", result);
                    }
                } catch (Exception e) {
                    // Any exception from logging, the call or the recheck is logged with the
                    // header and rethrown wrapped, and the rest of the method, including the send,
                    // is skipped.
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }

            // The reply is built fully in memory so its size can be recorded before it is sent.
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            Object marshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "list", "marshalling.elapsed");
            try {
                marshalListResult(header, result, out);
            } finally {
                metricsCollector.stopTimer(marshallingTimerContext);
            }
            metricsCollector.updateHistogram("ConversationLocalService", "list", "marshalling.bytes", out.size());

            responder.send(out.toByteArray(), header);
        }

        /**
         * listAll takes no arguments, so the handler goes straight to the end markers and has no
         * unmarshalling timer or request-size histogram.
         */
        private final void invokeListAll(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
            r.readEnd();
            r.readEnd();
            r.readEnd();

            Result<Set<LocalConversation>> result;

            try {
                invocationLogger.logInvocation(header, "ConversationLocalService.listAll()");
                metricsCollector.mark("ConversationLocalService", "listAll", "invocation");
                Object invocationTimerContext = metricsCollector.startTimer("ConversationLocalService", "listAll", "invocation.elapsed");
                try {
                    result = implementation.listAll();
                } finally {
                    metricsCollector.stopTimer(invocationTimerContext);
                }

                if (result.isSuccess()) {
                    result = Validator.listAll_validateResult(result.getResult());
                    invocationLogger.logResult(header, "ConversationLocalService.listAll: {} ", result);
                }
            } catch (Exception e) {
                invocationLogger.logError(header, e);
                throw new RuntimeException(e.getMessage(), e);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            Object marshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "listAll", "marshalling.elapsed");
            try {
                marshalListAllResult(header, result, out);
            } finally {
                metricsCollector.stopTimer(marshallingTimerContext);
            }
            metricsCollector.updateHistogram("ConversationLocalService", "listAll", "marshalling.bytes", out.size());

            responder.send(out.toByteArray(), header);
        }

        /**
         * Holds listByTag's one string argument, read with readString to match the client's
         * writeString.
         */
        private static class ListByTagTuple {

            private final String rendezvousTag;

            ListByTagTuple(WireFormatReader r) throws IOException {
                this.rendezvousTag = r.readString();
            }

        }

        /**
         * Same flow as invokeList with a string argument; an empty tag passes the check and
         * reaches the implementation.
         */
        private final void invokeListByTag(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {

            Object unmarshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "listByTag", "unmarshalling.elapsed");
            ListByTagTuple _tuple;
            try {
                _tuple = new ListByTagTuple(r);
            } finally {
                metricsCollector.stopTimer(unmarshallingTimerContext);
            }

            r.readEnd();
            r.readEnd();
            r.readEnd();
            metricsCollector.updateHistogram("ConversationLocalService", "listByTag", "unmarshalling.bytes", r.getPosition());

            Result<Set<LocalConversation>> result;

            Sequence<ErrorInfo> _errorList = Validator.listByTag_validateArguments(_tuple.rendezvousTag);
            if (!_errorList.isEmpty()) {
                result = new Failure<>(_errorList);
            } else {
                try {
                    invocationLogger.logInvocation(header, "ConversationLocalService.listByTag(rendezvousTag: {})", _tuple.rendezvousTag);
                    metricsCollector.mark("ConversationLocalService", "listByTag", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("ConversationLocalService", "listByTag", "invocation.elapsed");
                    try {
                        result = implementation.listByTag(_tuple.rendezvousTag);
                    } finally {
                        metricsCollector.stopTimer(invocationTimerContext);
                    }

                    if (result.isSuccess()) {
                        result = Validator.listByTag_validateResult(result.getResult());
                        invocationLogger.logResult(header, "ConversationLocalService.listByTag: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            Object marshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "listByTag", "marshalling.elapsed");
            try {
                marshalListByTagResult(header, result, out);
            } finally {
                metricsCollector.stopTimer(marshallingTimerContext);
            }
            metricsCollector.updateHistogram("ConversationLocalService", "listByTag", "marshalling.bytes", out.size());

            responder.send(out.toByteArray(), header);
        }

        private static class GetTuple {

            private final ByteSequence conversationRef;

            GetTuple(WireFormatReader r) throws IOException {
                this.conversationRef = ByteSequence.unmarshaller.unmarshal(r);
            }

        }

        /**
         * Same flow as invokeList, but the result recheck allows at most one conversation.
         */
        private final void invokeGet(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {

            Object unmarshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "get", "unmarshalling.elapsed");
            GetTuple _tuple;
            try {
                _tuple = new GetTuple(r);
            } finally {
                metricsCollector.stopTimer(unmarshallingTimerContext);
            }

            r.readEnd();
            r.readEnd();
            r.readEnd();
            metricsCollector.updateHistogram("ConversationLocalService", "get", "unmarshalling.bytes", r.getPosition());

            Result<Set<LocalConversation>> result;

            Sequence<ErrorInfo> _errorList = Validator.get_validateArguments(_tuple.conversationRef);
            if (!_errorList.isEmpty()) {
                result = new Failure<>(_errorList);
            } else {
                try {
                    invocationLogger.logInvocation(header, "ConversationLocalService.get(conversationRef: {})", _tuple.conversationRef);
                    metricsCollector.mark("ConversationLocalService", "get", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("ConversationLocalService", "get", "invocation.elapsed");
                    try {
                        result = implementation.get(_tuple.conversationRef);
                    } finally {
                        metricsCollector.stopTimer(invocationTimerContext);
                    }

                    // An implementation returning two or more conversations as a success is turned
                    // into a Failure with code 201 here, and that Failure is what gets marshalled.
                    if (result.isSuccess()) {
                        result = Validator.get_validateResult(result.getResult());
                        invocationLogger.logResult(header, "ConversationLocalService.get: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            Object marshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "get", "marshalling.elapsed");
            try {
                marshalGetResult(header, result, out);
            } finally {
                metricsCollector.stopTimer(marshallingTimerContext);
            }
            metricsCollector.updateHistogram("ConversationLocalService", "get", "marshalling.bytes", out.size());

            responder.send(out.toByteArray(), header);
        }

        /**
         * Holds the rendezvous reference that addListener subscribes to.
         */
        private static class AddListenerTuple {

            private final ByteSequence rendezvousRef;

            AddListenerTuple(WireFormatReader r) throws IOException {
                this.rendezvousRef = ByteSequence.unmarshaller.unmarshal(r);
            }

        }

        /**
         * Builds the listener the implementation pushes updates into, bound to the request's
         * return channel. Each accepted result is rechecked and logged if it is a success. It is
         * then marshalled into a fresh stream with timing and size metrics and sent with the
         * request's header.
         */
        private final MultiResultListenerWithChannel<LocalConversation> createAddListenerResultListener(
            final InterchangeHeader header, final Responder responder) throws IOException {
            return new MultiResultListenerWithChannel<>(header.getReturnChannelId(), (Result<LocalConversation> result) -> {
                // A success holding null throws IllegalArgumentException here, in the thread that
                // called accept, before anything is sent.
                if (result.isSuccess()) {
                    result = Validator.addListener_validateResult(result.getResult());
                    invocationLogger.logResult(header, "ConversationLocalService.addListener: {} ", result);
                }
                // An IOException while marshalling or sending is caught and dropped, so it never
                // reaches the code that called accept.
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();

                    Object marshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "addListener", "marshalling" +
                        ".elapsed");
                    try {
                        marshalAddListenerResult(header, result, out);
                    } finally {
                        metricsCollector.stopTimer(marshallingTimerContext);
                    }
                    metricsCollector.updateHistogram("ConversationLocalService", "addListener", "marshalling.bytes", out.size());

                    // Every update goes out under the same request header, so all of them answer
                    // the one subscription request.
                    responder.send(out.toByteArray(), header);
                } catch (IOException e) {
                    // Ignore.
                }
            });
        }

        /**
         * Unlike the other handlers, every outcome reaches the caller through the listener.
         * Exceptions from the implementation become a failure update rather than being rethrown.
         */
        private final void invokeAddListener(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {

            Object unmarshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "addListener", "unmarshalling" +
                ".elapsed");
            AddListenerTuple _tuple;
            try {
                _tuple = new AddListenerTuple(r);
            } finally {
                metricsCollector.stopTimer(unmarshallingTimerContext);
            }

            r.readEnd();
            r.readEnd();
            r.readEnd();
            metricsCollector.updateHistogram("ConversationLocalService", "addListener", "unmarshalling.bytes", r.getPosition());

            // Created before the checks, so argument errors, the transport check and
            // implementation errors all travel the same channel-bound path.
            MultiResultListenerWithChannel<LocalConversation> _resultListener = createAddListenerResultListener(header, responder);

            // Argument errors are checked first, then whether the responder can send more than one
            // reply; the implementation is called only if both pass.
            Sequence<ErrorInfo> _errorList = Validator.addListener_validateArguments(_tuple.rendezvousRef);
            if (!_errorList.isEmpty()) {
                _resultListener.accept(new Failure<>(_errorList));
            } else if (!responder.isMultiSupported()) {
                // When isMultiSupported is false, a single failure with code 300 and this message
                // is sent, and the implementation is not called.
                ErrorInfo _errorInfo = new ErrorInfo(300, "Multiple responses not " +
                    "supported on this transport");
                _resultListener.accept(new Failure<>(Sequence.create(_errorInfo)));
            } else {
                try {
                    invocationLogger.logInvocation(header, "ConversationLocalService.addListener(rendezvousRef: {})", _tuple.rendezvousRef);
                metricsCollector.mark("ConversationLocalService", "addListener", "invocation");
                    // No invocation timer wraps this call; its results arrive through the listener
                    // whenever the implementation accepts them.
                    implementation.addListener(_tuple.rendezvousRef, _resultListener);
                } catch (Exception e) {
                    // The caller gets a generic failure with code 200 and not the exception's
                    // message; the exception itself goes only to the log.
                    _resultListener.accept(new Failure<>(Sequence.create(new ErrorInfo(200, "General server" +
                        " error"))));
                    invocationLogger.logError(header, e);
                }
            }
        }

        private static class LeaveTuple {

            private final ByteSequence conversationRef;

            LeaveTuple(WireFormatReader r) throws IOException {
                this.conversationRef = ByteSequence.unmarshaller.unmarshal(r);
            }

        }

        /**
         * Same flow as invokeList for one reference, returning a boolean. The recheck always
         * succeeds, so a success from the implementation is sent as is.
         */
        private final void invokeLeave(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {

            Object unmarshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "leave", "unmarshalling.elapsed");
            LeaveTuple _tuple;
            try {
                _tuple = new LeaveTuple(r);
            } finally {
                metricsCollector.stopTimer(unmarshallingTimerContext);
            }

            r.readEnd();
            r.readEnd();
            r.readEnd();
            metricsCollector.updateHistogram("ConversationLocalService", "leave", "unmarshalling.bytes", r.getPosition());

            Result<Boolean> result;

            Sequence<ErrorInfo> _errorList = Validator.leave_validateArguments(_tuple.conversationRef);
            if (!_errorList.isEmpty()) {
                result = new Failure<>(_errorList);
            } else {
                try {
                    invocationLogger.logInvocation(header, "ConversationLocalService.leave(conversationRef: {})", _tuple.conversationRef);
                    metricsCollector.mark("ConversationLocalService", "leave", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("ConversationLocalService", "leave", "invocation.elapsed");
                    try {
                        result = implementation.leave(_tuple.conversationRef);
                    } finally {
                        metricsCollector.stopTimer(invocationTimerContext);
                    }

                    if (result.isSuccess()) {
                        result = Validator.leave_validateResult(result.getResult());
                        invocationLogger.logResult(header, "ConversationLocalService.leave: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            Object marshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "leave", "marshalling.elapsed");
            try {
                marshalLeaveResult(header, result, out);
            } finally {
                metricsCollector.stopTimer(marshallingTimerContext);
            }
            metricsCollector.updateHistogram("ConversationLocalService", "leave", "marshalling.bytes", out.size());

            responder.send(out.toByteArray(), header);
        }

        private static class DeleteTuple {

            private final ByteSequence conversationRef;

            DeleteTuple(WireFormatReader r) throws IOException {
                this.conversationRef = ByteSequence.unmarshaller.unmarshal(r);
            }

        }

        /**
         * Same flow as invokeLeave, with the same argument and result rules.
         */
        private final void invokeDelete(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {

            Object unmarshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "delete", "unmarshalling.elapsed");
            DeleteTuple _tuple;
            try {
                _tuple = new DeleteTuple(r);
            } finally {
                metricsCollector.stopTimer(unmarshallingTimerContext);
            }

            r.readEnd();
            r.readEnd();
            r.readEnd();
            metricsCollector.updateHistogram("ConversationLocalService", "delete", "unmarshalling.bytes", r.getPosition());

            Result<Boolean> result;

            Sequence<ErrorInfo> _errorList = Validator.delete_validateArguments(_tuple.conversationRef);
            if (!_errorList.isEmpty()) {
                result = new Failure<>(_errorList);
            } else {
                try {
                    invocationLogger.logInvocation(header, "ConversationLocalService.delete(conversationRef: {})", _tuple.conversationRef);
                    metricsCollector.mark("ConversationLocalService", "delete", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("ConversationLocalService", "delete", "invocation.elapsed");
                    try {
                        result = implementation.delete(_tuple.conversationRef);
                    } finally {
                        metricsCollector.stopTimer(invocationTimerContext);
                    }

                    if (result.isSuccess()) {
                        result = Validator.delete_validateResult(result.getResult());
                        invocationLogger.logResult(header, "ConversationLocalService.delete: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            Object marshallingTimerContext = metricsCollector.startTimer("ConversationLocalService", "delete", "marshalling.elapsed");
            try {
                marshalDeleteResult(header, result, out);
            } finally {
                metricsCollector.stopTimer(marshallingTimerContext);
            }
            metricsCollector.updateHistogram("ConversationLocalService", "delete", "marshalling.bytes", out.size());

            // Sent only after marshalling and metrics are done, under the request's header so the
            // reply pairs with the request.
            responder.send(out.toByteArray(), header);
        }

    }

}
