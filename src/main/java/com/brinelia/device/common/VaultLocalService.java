/*
 * Implements both ends of the VaultLocalService remote calls: a client stub that encodes put, get,
 * listHeaders, delete and addListener requests, and a server invoker that decodes them and drives
 * a ServiceInterface implementation. On the client, each method hands ClientCalls a logging
 * callback, a ParamWriter that validates and marshals arguments, and a ResultReader that
 * unmarshals and re-validates the reply. On the server, invoke dispatches on the operation name,
 * unmarshals parameters, calls the implementation, validates its result and sends a success or
 * failure frame through the Responder. Both ends share Validator, and their operation names and
 * marshaller/unmarshaller pairs must stay in step.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.types.ByteSequence;
import com.brinelia.linguafranca.wire.types.DebugInfoItem;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.Header;
import com.brinelia.linguafranca.wire.types.MultiResultListener;
import com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel;
import com.brinelia.linguafranca.wire.types.MultiResultState;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves only as a namespace: the private constructor prevents instances, and callers obtain the
 * private Client and Invoker implementations through createClient and createInvoker.
 */
public class VaultLocalService {

    /**
     * Caller-side view of the service; unlike ServiceInterface, addListener takes a plain listener
     * and returns a MultiResultState, and there is no cancellation method.
     */
    public interface Interface {

        /**
         * A successful result always holds a non-null ByteSequence, because put_validateResult
         * throws on null before any Success is built.
         */
        Result<ByteSequence> put(LocalVaultItem vaultItem);
        
        /**
         *  Retrieves the item pointed to by vaultItemRef.
         */
        Result<Set<LocalVaultItem>> get(ByteSequence vaultItemRef);
        
        /**
         * Lists the headers of the stored items.
         */
        Result<Set<LocalVaultItemHeader>> listHeaders();
        
        /**
         *  Starts a subscription; item headers are delivered to the listener.
         */
        MultiResultState addListener(MultiResultListener<LocalVaultItemHeader> resultListener);

        /**
         * The boolean reply goes through delete_validateResult, which has no constraint, so a
         * success may hold either true or false.
         */
        Result<Boolean> delete(ByteSequence vaultItemRef);
        
    }
    
    /**
     * Holds no per-call state beyond its two final fields; each method builds fresh anonymous
     * callbacks that capture that call's arguments.
     */
    private static class Client implements Interface {
        /**
         * Carries every request, and for addListener also supplies the return channel id placed in
         * the SubscriptionId.
         */
        private final com.brinelia.linguafranca.wire.types.Transport transport;
        private final com.brinelia.linguafranca.wire.logging.ClientLogger logger;

        Client(com.brinelia.linguafranca.wire.types.Transport transport, com.brinelia.linguafranca.wire.logging.ClientLogger clientLogger) {
            this.transport = transport;
            logger = clientLogger;
        }

        /**
         *  Stores an item in a vault
         */
        public Result<ByteSequence> put(LocalVaultItem vaultItem) {

            // Delegates the round trip to ClientCalls.rpcCall with the version constant, the
            // service name and the operation name "put", which must equal the case label in
            // Invoker.invoke or the server answers with the unknown-operation failure.
            return com.brinelia.linguafranca.wire.client.ClientCalls.<ByteSequence>rpcCall(transport,
                    $ReleaseVersion.VERSION, "VaultLocalService", "put",
                                    new com.brinelia.linguafranca.wire.types.Transport.Consumer<com.brinelia.linguafranca.wire.types.InterchangeHeader>() {
                                        public void accept(com.brinelia.linguafranca.wire.types.InterchangeHeader _ih) {
                                            // Logs the argument against the interchange header
                                            // that rpcCall hands in, so the log entry belongs to
                                            // that exchange.
                                            logger.logInvocation(_ih, "Invoking with parameters: (vaultItem: {})",vaultItem);
                                        }
                                    },
                                    new com.brinelia.linguafranca.wire.client.ClientCalls.ParamWriter() {
                                        public com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> writeParams(com.brinelia.linguafranca.wire.types.InterchangeHeader _ih,
                                                                                                                 WireFormatWriter _w) throws IOException {
                                            // put_validateArguments throws
                                            // IllegalArgumentException for a null vaultItem; any
                                            // errors it returns are handed back to rpcCall without
                                            // writing the parameter, and an empty sequence means
                                            // the item was marshalled.
                                            com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> _errors = Validator.put_validateArguments(vaultItem);
                                            if (!_errors.isEmpty()) {
                                                return _errors;
                                            }  else {
                                                // Writes the item with LocalVaultItem.marshaller;
                                                // the server's PutTuple reads it back with
                                                // LocalVaultItem.unmarshaller, so the two must
                                                // describe the same layout.
                                                LocalVaultItem.marshaller.marshal(vaultItem, _w);
                                                return _errors;
                                            }
                                        }
                                    },
                                    new com.brinelia.linguafranca.wire.client.ClientCalls.ResultReader<ByteSequence>() {
                                        public com.brinelia.linguafranca.wire.types.Result<ByteSequence> readResult(WireFormatReader _r) throws IOException {
                                            // Reads the payload with the unmarshaller matching the
                                            // marshaller used in marshalPutResult, then re-applies
                                            // the result check locally, so a null payload throws
                                            // IllegalArgumentException here.
                                            ByteSequence _result = ByteSequence.unmarshaller.unmarshal(_r);
                                            return Validator.put_validateResult(_result);
                                        }
                                    },
                                    logger
                                );
        }
        
        /**
         *  Retrieves the item pointed to by vaultItemRef.
         */
        public Result<Set<LocalVaultItem>> get(ByteSequence vaultItemRef) {
            // Same pattern as put for operation "get": a null vaultItemRef fails in the validator,
            // otherwise the ByteSequence is marshalled as the only parameter.
            return com.brinelia.linguafranca.wire.client.ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION,
                    "VaultLocalService", "get",
                            new com.brinelia.linguafranca.wire.types.Transport.Consumer<com.brinelia.linguafranca.wire.types.InterchangeHeader>() {
                                public void accept(com.brinelia.linguafranca.wire.types.InterchangeHeader _ih) {
                                    logger.logInvocation(_ih,"Invoking with parameters: (vaultItemRef: {})",vaultItemRef);
                                }
                            },
                            new com.brinelia.linguafranca.wire.client.ClientCalls.ParamWriter() {
                                public com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> writeParams(com.brinelia.linguafranca.wire.types.InterchangeHeader _ih,
                                                                                                         WireFormatWriter _w) throws IOException {
                                    com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> _errors = Validator.get_validateArguments(vaultItemRef);
                                    if (!_errors.isEmpty()) {
                                        return _errors;
                                    }  else {
                                        ByteSequence.marshaller.marshal(vaultItemRef, _w);
                                        return _errors;
                                    }
                                }
                            },
                            new com.brinelia.linguafranca.wire.client.ClientCalls.ResultReader<Set<LocalVaultItem>>() {
                                public com.brinelia.linguafranca.wire.types.Result<Set<LocalVaultItem>> readResult(WireFormatReader _r) throws IOException {
                                    com.brinelia.linguafranca.wire.types.Set<LocalVaultItem> _result =
                                            Set.unmarshaller(LocalVaultItem.unmarshaller).unmarshal(_r);
                                    // Enforces the 0..1 size rule on the client too: a reply of
                                    // two items becomes a Failure with code 201 and message "size
                                    // of result (2) is not within constraint: 0..1", while an
                                    // empty set is a valid success.
                                    return Validator.get_validateResult(_result);
                                }
                            },
                            logger
                    );
        }
        
        /**
         * Lists the headers of the stored items.
         */
        public Result<Set<LocalVaultItemHeader>> listHeaders() {
            // No arguments, so nothing is validated and the invocation log shows an empty
            // parameter list.
            return com.brinelia.linguafranca.wire.client.ClientCalls.rpcCall(transport,
                    $ReleaseVersion.VERSION, "VaultLocalService", "listHeaders",
                            new com.brinelia.linguafranca.wire.types.Transport.Consumer<com.brinelia.linguafranca.wire.types.InterchangeHeader>() {
                                public void accept(com.brinelia.linguafranca.wire.types.InterchangeHeader _ih) {
                                    logger.logInvocation(_ih,"Invoking with parameters: ()");
                                }
                            },
                            new com.brinelia.linguafranca.wire.client.ClientCalls.ParamWriter() {
                                public com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> writeParams(com.brinelia.linguafranca.wire.types.InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                                    // Returns no errors and writes nothing; invokeListHeaders on
                                    // the server reads no parameters either.
                                    return Sequence.empty();
                                }
                            },
                            new com.brinelia.linguafranca.wire.client.ClientCalls.ResultReader<Set<LocalVaultItemHeader>>() {
                                public com.brinelia.linguafranca.wire.types.Result<Set<LocalVaultItemHeader>> readResult(WireFormatReader _r) throws IOException {
                                    com.brinelia.linguafranca.wire.types.Set<LocalVaultItemHeader> _result = Set.unmarshaller(LocalVaultItemHeader.unmarshaller).unmarshal(_r);
                                    // Only null is rejected; a set of any size, including empty,
                                    // passes.
                                    return Validator.listHeaders_validateResult(_result);
                                }
                            },
                            logger
                    );
        }
        
        /**
         *  Starts a subscription; item headers are delivered to the listener.
         */
        public com.brinelia.linguafranca.wire.types.MultiResultState addListener(com.brinelia.linguafranca.wire.types.MultiResultListener<LocalVaultItemHeader> _resultListener) {
            // Uses subscriptionCall instead of rpcCall: the same logging, parameter and result
            // callbacks, plus a SubscriptionId built from the transport's return channel id with
            // the service and operation names, and the caller's listener; the returned
            // MultiResultState comes from that call.
            return com.brinelia.linguafranca.wire.client.ClientCalls.<LocalVaultItemHeader>subscriptionCall(
                    transport, $ReleaseVersion.VERSION,
                    "VaultLocalService", "addListener",
                            new com.brinelia.linguafranca.wire.types.Transport.Consumer<com.brinelia.linguafranca.wire.types.InterchangeHeader>() {
                                public void accept(com.brinelia.linguafranca.wire.types.InterchangeHeader _ih) {
                                    logger.logInvocation(_ih,"Invoking with parameters: ()");
                                }
                            },
                            new com.brinelia.linguafranca.wire.client.ClientCalls.ParamWriter() {
                                public com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> writeParams(com.brinelia.linguafranca.wire.types.InterchangeHeader _ih,
                                                                               WireFormatWriter _w) throws IOException {
                                    return Sequence.empty();
                                }
                            },
                            new com.brinelia.linguafranca.wire.client.ClientCalls.ResultReader<LocalVaultItemHeader>() {
                                public com.brinelia.linguafranca.wire.types.Result<LocalVaultItemHeader> readResult(WireFormatReader _r) throws IOException {
                                    // Runs once per delivered message; each carries a single
                                    // LocalVaultItemHeader, written by marshalAddListenerResult,
                                    // and becomes a Success only when non-null.
                                    LocalVaultItemHeader _result = LocalVaultItemHeader.unmarshaller.unmarshal(_r);
                                    return Validator.addListener_validateResult(_result);
                                }
                            },
                            logger,
                            new com.brinelia.linguafranca.wire.types.SubscriptionId(transport.getReturnChannelId(), "VaultLocalService", "addListener"),_resultListener
                    );
        }

        public Result<Boolean> delete(ByteSequence vaultItemRef) {
            // Same shape as get with operation "delete"; the argument is marshalled with
            // ByteSequence.marshaller, matching DeleteTuple on the server.
            return com.brinelia.linguafranca.wire.client.ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION,
                    "VaultLocalService", "delete",
                            new com.brinelia.linguafranca.wire.types.Transport.Consumer<com.brinelia.linguafranca.wire.types.InterchangeHeader>() {
                                public void accept(com.brinelia.linguafranca.wire.types.InterchangeHeader _ih) {
                                    logger.logInvocation(_ih,"Invoking with parameters: (vaultItemRef: {})",vaultItemRef);
                                }
                            },
                            new com.brinelia.linguafranca.wire.client.ClientCalls.ParamWriter() {
                                public com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> writeParams(com.brinelia.linguafranca.wire.types.InterchangeHeader _ih,
                                                                               WireFormatWriter _w) throws IOException {
                                    com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> _errors = Validator.delete_validateArguments(vaultItemRef);
                                    if (!_errors.isEmpty()) {
                                        return _errors;
                                    }  else {
                                        ByteSequence.marshaller.marshal(vaultItemRef, _w);
                                        return _errors;
                                    }
                                }
                            },
                            new com.brinelia.linguafranca.wire.client.ClientCalls.ResultReader<Boolean>() {
                                public com.brinelia.linguafranca.wire.types.Result<Boolean> readResult(WireFormatReader _r) throws IOException {
                                    // The payload is a bare boolean, the counterpart of
                                    // writeBoolean in marshalDeleteResult; its validator never
                                    // fails.
                                    boolean _result = _r.readBoolean();
                                    return Validator.delete_validateResult(_result);
                                }
                            },
                            logger
                    );
        }
    }

    /**
     * Contract the server implementation fulfils; Invoker calls it after unmarshalling and
     * argument validation and validates its results again before sending. Its addListener receives
     * a MultiResultListenerWithChannel whose accept marshals and sends each result itself, so the
     * implementation pushes results by calling accept.
     */
    public interface ServiceInterface {

        Result<ByteSequence> put(LocalVaultItem vaultItem);
        
        /**
         *  Retrieves the item pointed to by vaultItemRef.
         */
        Result<Set<LocalVaultItem>> get(ByteSequence vaultItemRef);
        
        /**
         * Lists the headers of the stored items.
         */
        Result<Set<LocalVaultItemHeader>> listHeaders();
        
        /**
         *  Starts a subscription; item headers are delivered to the listener.
         */
        void addListener(MultiResultListenerWithChannel<LocalVaultItemHeader> resultListener);

        Result<Boolean> delete(ByteSequence vaultItemRef);
        
        /**
         * Invoker.cancel forwards here after logging the cancellation, passing the header of the
         * exchange being cancelled.
         */
        void _cancelOperation(com.brinelia.linguafranca.wire.types.InterchangeHeader interchangeHeader);
    }

    /**
     * Server-side dispatcher: turns each request/response call into at most one reply (none when
     * the implementation throws, since the exception is rethrown) and each addListener call into a
     * stream of replies.
     */
    private static class Invoker implements com.brinelia.linguafranca.wire.service.ServiceInvoker {
        private final ServiceInterface implementation;
        private final com.brinelia.linguafranca.wire.logging.InvocationLogger invocationLogger;
        /**
         * Receives timers, marks and byte histograms keyed by service name, operation name and a
         * metric name such as "invocation.elapsed".
         */
        private final com.brinelia.linguafranca.wire.metrics.MetricsCollector metricsCollector;

        Invoker (ServiceInterface implementation,
                                                  com.brinelia.linguafranca.wire.logging.InvocationLogger invocationLogger,
                                                  com.brinelia.linguafranca.wire.metrics.MetricsCollector metricsCollector) {
            this.implementation = implementation;
            this.invocationLogger = invocationLogger;
            this.metricsCollector = metricsCollector;
        }

        /**
         * Each invokeX handler reads its own parameters and the trailing ends from r, so adding an
         * operation needs a new case here, a handler, and a client method using the same name
         * string.
         */
        public void invoke(com.brinelia.linguafranca.wire.types.InterchangeHeader header, WireFormatReader r,
                           com.brinelia.linguafranca.wire.types.Responder responder) throws IOException {
            switch (header.getOperationName()) {
                case "put":
                    invokePut(header, r, responder);
                    break;
                case "get":
                    invokeGet(header, r, responder);
                    break;
                case "listHeaders":
                    invokeListHeaders(header, r, responder);
                    break;
                case "addListener":
                    invokeAddListener(header, r, responder);
                    break;
                case "delete":
                    invokeDelete(header, r, responder);
                    break;
                default:
                    // An unrecognised name is answered with a failure message rather than an
                    // exception, so the caller still receives a reply.
                    unknownOperation(header, responder);
            }
        }

        /**
         * Same string the client passes to ClientCalls for every operation.
         */
        public String getServiceName() {
            return "VaultLocalService";
        }

        /**
         * Logs first and then delegates; what cancelling means is left entirely to the
         * implementation.
         */
        public void cancel(com.brinelia.linguafranca.wire.types.InterchangeHeader interchangeHeader) {
            invocationLogger.logCancellation(interchangeHeader);
            implementation._cancelOperation(interchangeHeader);
        }

        /**
         * Holds the unmarshalled put parameter; constructing it consumes the item from the reader,
         * which is why it is built inside the unmarshalling timer.
         */
        private static class PutTuple {

            private final LocalVaultItem vaultItem;

            PutTuple(WireFormatReader r) throws IOException {

                vaultItem = LocalVaultItem.unmarshaller.unmarshal(r);
            }
        }
     
        /**
         * Parameter holder for get; its read must match the single ByteSequence the client's
         * ParamWriter writes.
         */
        private static class GetTuple {

            private final ByteSequence vaultItemRef;

            GetTuple(WireFormatReader r) throws IOException {

                vaultItemRef = ByteSequence.unmarshaller.unmarshal(r);
            }
        }
        
        /**
         * Parameter holder for delete, read the same way as GetTuple.
         */
        private static class DeleteTuple {

            private final ByteSequence vaultItemRef;

            DeleteTuple(WireFormatReader r) throws IOException {

                vaultItemRef = ByteSequence.unmarshaller.unmarshal(r);
            }
        }

        /**
         * Builds a complete failure response by hand, since there is no Result to marshal: message
         * header, echoed interchange header, then one ErrorInfo with code 102 and two debug items
         * naming the service and the operation.
         */
        private final void unknownOperation(com.brinelia.linguafranca.wire.types.InterchangeHeader header,
                                            com.brinelia.linguafranca.wire.types.Responder responder) throws IOException {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            // For example, operation "rename" yields "Unknown operation: rename on service:
            // VaultLocalService".
            String message = "Unknown operation: " + header.getOperationName() + " on service: VaultLocalService";
            DebugInfoItem serviceDebugInfo = new DebugInfoItem("serviceName", "VaultLocalService");
            DebugInfoItem operationDebugInfo = new DebugInfoItem("operationName", header.getOperationName());
            w.writeFailure(Sequence.create(new ErrorInfo[]{new ErrorInfo(102, message,
                    Set.create(new DebugInfoItem[]{serviceDebugInfo, operationDebugInfo}))}));
            w.close();
            // Sends the bytes together with the request's header, like every other reply in this
            // class.
            responder.send(out.toByteArray(), header);

        }

        /**
         * Every marshalXResult writes the same frame: message header with the version constant,
         * the echoed interchange header, then either a success header followed by the payload or
         * the error sequence; only the payload encoding differs.
         */
        private final void marshalPutResult(com.brinelia.linguafranca.wire.types.InterchangeHeader header,
                                            Result<ByteSequence> 
                                             result,
                                            ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            // A Failure, whether from validation or from the implementation, skips the success
            // header and writes the errors instead, so the client's reader sees a failure frame.
            if (result.isSuccess()) {
                w.writeSuccessHeader();
                ByteSequence.marshaller.marshal(result.getResult(), w);
            } else {
                w.writeFailure(result.getErrors());
            }
            // Closed before returning because the caller reads out.size() and out.toByteArray()
            // next.
            w.close();
        }

        private final void marshalGetResult(com.brinelia.linguafranca.wire.types.InterchangeHeader header,
                                            Result<Set<LocalVaultItem>> result,
                                            ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            if (result.isSuccess()) {
                w.writeSuccessHeader();
                // By this point a success holds at most one item, because get_validateResult
                // already ran in invokeGet.
                Set.<LocalVaultItem>marshaller(LocalVaultItem.marshaller).marshal(result.getResult(), w);
            } else {
                w.writeFailure(result.getErrors());
            }
            w.close();
        }

        private final void marshalListHeadersResult(com.brinelia.linguafranca.wire.types.InterchangeHeader header,
                                            Result<Set<LocalVaultItemHeader>> result,
                                            ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            if (result.isSuccess()) {
                w.writeSuccessHeader();
                // Sets of any size are written here; no size constraint applies to listHeaders.
                Set.<LocalVaultItemHeader>marshaller(LocalVaultItemHeader.marshaller).marshal(result.getResult(), w);
            } else {
                w.writeFailure(result.getErrors());
            }
            w.close();
        }

        private final void marshalAddListenerResult(com.brinelia.linguafranca.wire.types.InterchangeHeader header,
                                                    Result<LocalVaultItemHeader>
                                             result,
                                                    ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            if (result.isSuccess()) {
                w.writeSuccessHeader();
                // Writes one header per subscription message; called from the listener built in
                // createAddListenerResultListener once for each delivered result.
                LocalVaultItemHeader.marshaller.marshal(result.getResult(), w);
            } else {
                w.writeFailure(result.getErrors());
            }
            w.close();
        }

        private final void marshalDeleteResult(com.brinelia.linguafranca.wire.types.InterchangeHeader header,
                                               Result<Boolean> result,
                                               ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            if (result.isSuccess()) {
                w.writeSuccessHeader();
                // Written as a raw boolean, read back with readBoolean in the client's delete
                // reader.
                w.writeBoolean(result.getResult());
            } else {
                w.writeFailure(result.getErrors());
            }
            w.close();
        }
        
        /**
         * Request/response pipeline for put: unmarshal the parameter under a timer, consume the
         * trailing ends, validate, invoke the implementation, re-validate a successful result,
         * then marshal and send. A non-empty argument error list skips the implementation and is
         * sent as a Failure.
         */
        private final void invokePut(com.brinelia.linguafranca.wire.types.InterchangeHeader header, WireFormatReader r, com.brinelia.linguafranca.wire.types.Responder responder) throws IOException {
            Object unmarshallingTimerContext = metricsCollector.startTimer("VaultLocalService", "put", "unmarshalling.elapsed");
            PutTuple _tuple;
            // The finally stops the timer even when unmarshalling throws, so no timer context is
            // left running on malformed input.
            try {
                _tuple = new PutTuple(r);
            } finally {
                metricsCollector.stopTimer(unmarshallingTimerContext);
            }
            // The three readEnd calls must follow the parameters and precede getPosition, so the
            // unmarshalling.bytes histogram records the reader position after them.
            r.readEnd();
            r.readEnd();
            r.readEnd();
            metricsCollector.updateHistogram("VaultLocalService", "put", "unmarshalling.bytes", r.getPosition());

            com.brinelia.linguafranca.wire.types.Result<ByteSequence> result;
            // Runs outside the try below: a null vaultItem makes the validator throw
            // IllegalArgumentException, which leaves this method without logError and without a
            // reply.
            com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> _errorList = Validator.put_validateArguments(_tuple.vaultItem);
            if (!_errorList.isEmpty()) {
                result = new com.brinelia.linguafranca.wire.types.Failure<ByteSequence>(_errorList);
            } else {

                try {

                    // The invocation is logged and counted before the implementation runs, so the
                    // counter includes calls that later throw.
                    invocationLogger.logInvocation(header,
                            "VaultLocalService.put(vaultItem: {})",_tuple.vaultItem);
                    metricsCollector.mark("VaultLocalService", "put", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("VaultLocalService", "put", "invocation.elapsed");
                    try {
                        result = implementation.put(_tuple.vaultItem);
                    } finally {
                        metricsCollector.stopTimer(invocationTimerContext);
                    }
                    // Only successes are re-validated and logged; a Failure returned by the
                    // implementation is sent as is. A null success payload makes
                    // put_validateResult throw, which the catch turns into a RuntimeException.
                    if (result.isSuccess()) {
                        result = Validator.put_validateResult(result.getResult());
                        invocationLogger.logResult(header, "VaultLocalService.put: {} ", result);
                    }
                } catch (Exception e) {
                    // Any exception from logging, the implementation or result validation is
                    // logged and rethrown wrapped, so this method sends no response for the
                    // request.
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            // Marshalling has its own timer, and marshalling.bytes records the encoded response
            // size taken from out.size().
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Object marshallingTimerContext = metricsCollector.startTimer("VaultLocalService", "put", "marshalling.elapsed");
            try {
                marshalPutResult(header, result, out);
            } finally {
                metricsCollector.stopTimer(marshallingTimerContext);
            }
            metricsCollector.updateHistogram("VaultLocalService", "put", "marshalling.bytes", out.size());
            responder.send(out.toByteArray(), header);
            
        } 
        
        /**
         * Same pipeline as invokePut for get, differing only in the parameter type, the validators
         * and the result marshaller.
         */
        private final void invokeGet(com.brinelia.linguafranca.wire.types.InterchangeHeader header, WireFormatReader r, com.brinelia.linguafranca.wire.types.Responder responder) throws IOException {
            Object unmarshallingTimerContext = metricsCollector.startTimer("VaultLocalService", "get", "unmarshalling.elapsed");
            GetTuple _tuple;
            try {
                _tuple = new GetTuple(r);
            } finally {
                metricsCollector.stopTimer(unmarshallingTimerContext);
            }
            r.readEnd();
            r.readEnd();
            r.readEnd();
            metricsCollector.updateHistogram("VaultLocalService", "get", "unmarshalling.bytes", r.getPosition());

            com.brinelia.linguafranca.wire.types.Result<Set<LocalVaultItem>> result;
            com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> _errorList = Validator.get_validateArguments(_tuple.vaultItemRef);
            if (!_errorList.isEmpty()) {
                result = new com.brinelia.linguafranca.wire.types.Failure<Set<LocalVaultItem>>(_errorList);
            } else {

                try {

                    invocationLogger.logInvocation(header,
                            "VaultLocalService.get(vaultItemRef: {})",_tuple.vaultItemRef);
                    metricsCollector.mark("VaultLocalService", "get", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("VaultLocalService", "get", "invocation.elapsed");
                    try {
                        result = implementation.get(_tuple.vaultItemRef);
                    } finally {
                        metricsCollector.stopTimer(invocationTimerContext);
                    }
                    if (result.isSuccess()) {
                        // Here the size rule applies: if the implementation returns a two-item
                        // set, the Success is replaced by a Failure with code 201, which is logged
                        // through logResult and marshalled as a failure.
                        result = Validator.get_validateResult(result.getResult());
                        invocationLogger.logResult(header, "VaultLocalService.get: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Object marshallingTimerContext = metricsCollector.startTimer("VaultLocalService", "get", "marshalling.elapsed");
            try {
                marshalGetResult(header, result, out);
            } finally {
                metricsCollector.stopTimer(marshallingTimerContext);
            }
            metricsCollector.updateHistogram("VaultLocalService", "get", "marshalling.bytes", out.size());
            responder.send(out.toByteArray(), header);
            
        }
        
        /**
         * No parameters, so there is no tuple, no argument validation and no unmarshalling timer
         * or byte histogram; the three readEnd calls are still made before invoking.
         */
        private final void invokeListHeaders(com.brinelia.linguafranca.wire.types.InterchangeHeader header, WireFormatReader r, com.brinelia.linguafranca.wire.types.Responder responder) throws IOException {
            r.readEnd();
            r.readEnd();
            r.readEnd();

            com.brinelia.linguafranca.wire.types.Result<Set<LocalVaultItemHeader>> result;
            try {

                invocationLogger.logInvocation(header,
                        "VaultLocalService.listHeaders()");
                metricsCollector.mark("VaultLocalService", "listHeaders", "invocation");
                Object invocationTimerContext = metricsCollector.startTimer("VaultLocalService", "listHeaders", "invocation.elapsed");
                try {
                    result = implementation.listHeaders();
                } finally {
                    metricsCollector.stopTimer(invocationTimerContext);
                }
                if (result.isSuccess()) {
                    result = Validator.listHeaders_validateResult(result.getResult());
                    invocationLogger.logResult(header, "VaultLocalService.listHeaders: {} ", result);
                }
            } catch (Exception e) {
                invocationLogger.logError(header, e);
                throw new RuntimeException(e.getMessage(), e);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Object marshallingTimerContext = metricsCollector.startTimer("VaultLocalService", "listHeaders", "marshalling.elapsed");
            try {
                marshalListHeadersResult(header, result, out);
            } finally {
                metricsCollector.stopTimer(marshallingTimerContext);
            }
            metricsCollector.updateHistogram("VaultLocalService", "listHeaders", "marshalling.bytes", out.size());
            responder.send(out.toByteArray(), header);

        }

        /**
         * Same pipeline as invokePut for delete; result validation cannot fail because
         * delete_validateResult accepts any boolean.
         */
        private final void invokeDelete(com.brinelia.linguafranca.wire.types.InterchangeHeader header, WireFormatReader r, com.brinelia.linguafranca.wire.types.Responder responder) throws IOException {
            Object unmarshallingTimerContext = metricsCollector.startTimer("VaultLocalService", "delete", "unmarshalling.elapsed");
            DeleteTuple _tuple;
            try {
                _tuple = new DeleteTuple(r);
            } finally {
                metricsCollector.stopTimer(unmarshallingTimerContext);
            }
            r.readEnd();
            r.readEnd();
            r.readEnd();
            metricsCollector.updateHistogram("VaultLocalService", "delete", "unmarshalling.bytes", r.getPosition());

            com.brinelia.linguafranca.wire.types.Result<Boolean> result;
            com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> _errorList = Validator.delete_validateArguments(_tuple.vaultItemRef);
            if (!_errorList.isEmpty()) {
                result = new com.brinelia.linguafranca.wire.types.Failure<Boolean>(_errorList);
            } else {

                try {

                    invocationLogger.logInvocation(header,
                            "VaultLocalService.delete(vaultItemRef: {})",_tuple.vaultItemRef);
                    metricsCollector.mark("VaultLocalService", "delete", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("VaultLocalService", "delete", "invocation.elapsed");
                    try {
                        result = implementation.delete(_tuple.vaultItemRef);
                    } finally {
                        metricsCollector.stopTimer(invocationTimerContext);
                    }
                    if (result.isSuccess()) {
                        result = Validator.delete_validateResult(result.getResult());
                        invocationLogger.logResult(header, "VaultLocalService.delete: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(header, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Object marshallingTimerContext = metricsCollector.startTimer("VaultLocalService", "delete", "marshalling.elapsed");
            try {
                marshalDeleteResult(header, result, out);
            } finally {
                metricsCollector.stopTimer(marshallingTimerContext);
            }
            metricsCollector.updateHistogram("VaultLocalService", "delete", "marshalling.bytes", out.size());
            responder.send(out.toByteArray(), header);

        }

        /**
         * Builds the per-subscription listener bound to the request's return channel; each accept
         * validates, logs, marshals and sends one response using the header and responder captured
         * here, so every pushed result reuses the original request's header.
         */
        private final com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel<LocalVaultItemHeader> createAddListenerResultListener(final com.brinelia.linguafranca.wire.types.InterchangeHeader header,
                                                                                                                                final com.brinelia.linguafranca.wire.types.Responder responder) throws IOException {

            return new com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel<LocalVaultItemHeader>(header.getReturnChannelId(),
                    new com.brinelia.linguafranca.wire.types.MultiResultListener<LocalVaultItemHeader>() {
                        public void accept(com.brinelia.linguafranca.wire.types.Result<LocalVaultItemHeader> result) {
                            if (result.isSuccess()) {
                                // A Success with a null header makes the validator throw
                                // IllegalArgumentException out of accept, since only IOException
                                // is caught below; Failures go straight to marshalling without
                                // logResult.
                                result = Validator.addListener_validateResult(result.getResult());
                                invocationLogger.logResult(header, "VaultLocalService.addListener: {} ", result);
                            }

                            // Send errors are swallowed so one failed push does not propagate into
                            // whoever called accept.
                            try {
                                ByteArrayOutputStream out = new ByteArrayOutputStream();
                                Object marshallingTimerContext = metricsCollector.startTimer("VaultLocalService", "addListener", "marshalling.elapsed");
                                try {
                                    marshalAddListenerResult(header, result, out);
                                } finally {
                                    metricsCollector.stopTimer(marshallingTimerContext);
                                }
                                metricsCollector.updateHistogram("VaultLocalService", "addListener", "marshalling.bytes", out.size());
                                responder.send(out.toByteArray(), header);
                            } catch (IOException e) {
                                // send failures are ignored
                            }
                        }
                    }
            );
        }

        /**
         * Subscription entry point: consumes the request ends, creates the channel-bound listener,
         * then either reports an error through it or hands it to the implementation; unlike the
         * other handlers it never rethrows implementation exceptions.
         */
        private final void invokeAddListener(com.brinelia.linguafranca.wire.types.InterchangeHeader header,
                                             WireFormatReader r, com.brinelia.linguafranca.wire.types.Responder responder) throws IOException {
            r.readEnd();
            r.readEnd();
            r.readEnd();

            com.brinelia.linguafranca.wire.types.MultiResultListenerWithChannel<LocalVaultItemHeader> _resultListener =
                    createAddListenerResultListener(header, responder);

            // Transports without multi-response support get one failure with code 300 through the
            // same listener, and the implementation is never called.
            if (!responder.isMultiSupported()) {
                ErrorInfo _errorInfo = new ErrorInfo(300, "Multiple responses not supported on this transport");
                _resultListener.accept(
                        new com.brinelia.linguafranca.wire.types.Failure<LocalVaultItemHeader>(
                                com.brinelia.linguafranca.wire.types.Sequence.create(new ErrorInfo[]{_errorInfo})));
                return;
            }
            try {
                invocationLogger.logInvocation(header, "VaultLocalService.addListener()");
                metricsCollector.mark("VaultLocalService", "addListener", "invocation");
                // No invocation timer here; the implementation keeps the listener and may push
                // results through it after this method returns.
                implementation.addListener(_resultListener);
            } catch (Exception e) {
                // An exception from the implementation is reported to the subscriber as a failure
                // with code 200 and a generic message, then logged, and is not rethrown.
                _resultListener.accept(
                        new com.brinelia.linguafranca.wire.types.Failure<LocalVaultItemHeader>(com.brinelia.linguafranca.wire.types.Sequence
                                .create(new ErrorInfo[]{new ErrorInfo(200,
                                        "General server error")})));
                invocationLogger.logError(header, e);
            }
        }
    }

    /**
     * Shared by Client and Invoker, so both ends apply the same rules. Argument checks throw on
     * null rather than returning errors; result checks wrap valid values in Success.
     */
    private static class Validator {

        /**
         * Throws IllegalArgumentException for null; otherwise returns the empty error sequence
         * built from the empty list.
         */
        static com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> put_validateArguments(LocalVaultItem vaultItem) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();
            if (vaultItem == null) {
                throw new IllegalArgumentException("vaultItem must not be null");
            }
            return Sequence.fromCollection(_errorList);
        }
        
        /**
         * Same null rule as put_validateArguments, applied to the reference passed to get;
         * delete_validateArguments below repeats it.
         */
        static com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> get_validateArguments(ByteSequence vaultItemRef) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();
            if (vaultItemRef == null) {
                throw new IllegalArgumentException("vaultItemRef must not be null");
            }
            return Sequence.fromCollection(_errorList);
        }

        static com.brinelia.linguafranca.wire.types.Sequence<ErrorInfo> delete_validateArguments(ByteSequence vaultItemRef) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();
            if (vaultItemRef == null) {
                throw new IllegalArgumentException("vaultItemRef must not be null");
            }
            return Sequence.fromCollection(_errorList);
        }

        /**
         * Non-null results become a Success; null throws, which on the server is caught in
         * invokePut and rethrown wrapped.
         */
        static com.brinelia.linguafranca.wire.types.Result<ByteSequence> put_validateResult(ByteSequence result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }

            return new com.brinelia.linguafranca.wire.types.Success<ByteSequence>(result);
        }
        
        /**
         * The only validator here that returns a Failure: null still throws, but a set with more
         * than one element yields error code 201.
         */
        static Result<Set<LocalVaultItem>> get_validateResult(Set<LocalVaultItem> result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();

            // Sizes 0 and 1 pass; size 3 adds "size of result (3) is not within constraint: 0..1".
            if (!(result.size() <= 1)) {
                _errorList.add(new ErrorInfo(201, "size of result (" + result.size() + ") is not within constraint: 0..1"));
            }
            if (_errorList.isEmpty()) {
                return new com.brinelia.linguafranca.wire.types.Success<Set<LocalVaultItem>>(result);
            } else {
                return new com.brinelia.linguafranca.wire.types.Failure<Set<LocalVaultItem>>(Sequence.<ErrorInfo>fromCollection(_errorList));
            }
        }

        /**
         * Rejects only null; the set may have any size.
         */
        static Result<Set<LocalVaultItemHeader>> listHeaders_validateResult(Set<LocalVaultItemHeader> result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }
            return new com.brinelia.linguafranca.wire.types.Success<Set<LocalVaultItemHeader>>(result);
        }

        /**
         * Applied to every subscription message, both in the client's result reader and in the
         * server's listener.
         */
        static Result<LocalVaultItemHeader> addListener_validateResult(LocalVaultItemHeader result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }
            return new com.brinelia.linguafranca.wire.types.Success<LocalVaultItemHeader>(result);
        }

        /**
         * Takes a primitive, so there is no null case and every value succeeds.
         */
        static Result<Boolean> delete_validateResult(boolean result) {
            return new com.brinelia.linguafranca.wire.types.Success<Boolean>(result);
        }

    }

    private VaultLocalService() {

    }

    /**
     * Each call returns a new Client bound to the given transport and logger.
     */
    public static Interface createClient(com.brinelia.linguafranca.wire.types.Transport transport, com.brinelia.linguafranca.wire.logging.ClientLogger clientLogger) {
        return new Client(transport, clientLogger);
    }

    /**
     * Wraps the implementation for a server; the returned ServiceInvoker reports
     * "VaultLocalService" from getServiceName and routes by operation name in invoke.
     */
    public static com.brinelia.linguafranca.wire.service.ServiceInvoker createInvoker(ServiceInterface implementation,
                                                                                                      com.brinelia.linguafranca.wire.logging.InvocationLogger invocationLogger,
                                                                                                      com.brinelia.linguafranca.wire.metrics.MetricsCollector metricsCollector) {
        return new Invoker(implementation, invocationLogger, metricsCollector);
    }
}
