/*
 * Defines the Vault remote service over the linguafranca wire format: a server-side invoker that
 * decodes requests and encodes replies, and a client that encodes calls and decodes replies. On
 * the server, invoke routes each request by operation name to a per-operation method. That method
 * unmarshals the arguments into a tuple, validates them, calls the implementation, validates its
 * result, then marshals and sends a success or failure reply through the Responder, timing stages
 * in the MetricsCollector. The client gives ClientCalls a logging callback, a parameter writer and
 * a result reader for each operation, and both sides share Validator. The order in which the
 * client writes arguments must match the order the tuple constructors read them, and streamed
 * subscription replies go out one result at a time through a listener bound to the request's
 * return channel.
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

//CHECKSTYLE:OFF

public class Vault {
    /**
     * Contract the server implementation fulfils. Compared with Interface, subscribeToItemHeaders
     * returns nothing and receives a listener already bound to a return channel, through which the
     * implementation pushes each header. It also adds _cancelOperation.
     */
    public interface ServiceInterface {
        /**
         * Puts an encrypted Vault item into the store
         *
         * @param item - the item to be put
         *
         * @param signature - the ownership signature for the item
         *
         * @return a boolean to say whether the put operation was successful
         *
         */
        Result<Boolean> putItem(EncryptedVaultItem item, OwnershipSignature signature);
        /**
         * Get an item from a vault
         *
         * @param vaultId - the id of the vault
         *
         * @param sequenceId - the id of the sequence where items are listed
         *
         * @param sequenceValue - an optional value of the sequence (at most one)
         *
         * @param itemId - the id of the item
         *
         * @param signature - the ownership signature
         *
         * @return EncryptedVaultItem - at most one matching Vault item
         *
         */
        Result<Set<EncryptedVaultItem>> getItem(QUID vaultId, QUID sequenceId, Set<Long> sequenceValue, QUID itemId, OwnershipSignature signature);
        /**
         * Get an item header from a vault
         *
         * @param vaultId - the id of the vault
         *
         * @param sequenceId - the id of the sequence where items are listed
         *
         * @param sequenceValue - an optional value of the sequence (at most one)
         *
         * @param itemId - the id of the item
         *
         * @param signature - the ownership signature
         *
         * @return EncryptedVaultItemHeader - at most one matching Vault item header
         *
         */
        Result<Set<EncryptedVaultItemHeader>> getItemHeader(QUID vaultId, QUID sequenceId, Set<Long> sequenceValue, QUID itemId, OwnershipSignature signature);
        /**
         * Query item headers of a vault
         *
         * @param vaultId - the id of the vault
         *
         * @param sequenceStates - the sequence states to query from
         *
         * @param signature - the ownership signature
         *
         * @return VaultItemQueryResults - the query results
         *
         */
        Result<VaultItemQueryResults> queryItemHeaders(QUID vaultId, Set<VaultSequenceState> sequenceStates,
                OwnershipSignature signature);
        /**
         * Open a streaming subscription to EncryptedVaultItemHeaders
         *
         * @param vaultId - the id of the vault
         *
         * @param signature - the ownership signature
         *
         * @param resultListener - receives the item headers
         *
         */
        void subscribeToItemHeaders(QUID vaultId, OwnershipSignature signature, MultiResultListenerWithChannel<EncryptedVaultItemHeader> resultListener);
        /**
         * Called by Invoker.cancel after the cancellation has been logged, with the interchange
         * header of the request being cancelled.
         */
        void _cancelOperation(InterchangeHeader requestInterchangeHeader);
    }

    /**
     * Returns a Client that sends every call over the given transport and logs through the given
     * logger; callers see it only as Interface.
     */
    public static Interface createClient(Transport transport, ClientLogger logger) {
        return new Client(transport, logger);
    }

    /**
     * Wraps a server implementation in an Invoker so decoded Vault requests can be dispatched to
     * it; the logger and metrics collector are used on every invocation.
     */
    public static ServiceInvoker createInvoker(ServiceInterface implementation, InvocationLogger logger, MetricsCollector metricsCollector) {
        return new Invoker(implementation, logger, metricsCollector);
    }

    /**
     * Server-side dispatcher. Each call to invoke handles one request from start to reply and
     * keeps no per-request state in fields, so the three fields hold only the collaborators
     * supplied at construction.
     */
    private static class Invoker implements ServiceInvoker {
        private final com.brinelia.common.Vault.ServiceInterface implementation;
        private final InvocationLogger invocationLogger;
        private final MetricsCollector metricsCollector;

        Invoker(ServiceInterface implementation, InvocationLogger invocationLogger, MetricsCollector metricsCollector) {
            this.implementation = implementation;
            this.invocationLogger = invocationLogger;
            this.metricsCollector = metricsCollector;
        }

        @Override
        public void invoke(final InterchangeHeader operationHeader, final WireFormatReader r, Responder responder) throws IOException {
            // Dispatch is by exact operation name taken from the request header. The names must
            // match those the Client passes to ClientCalls, so renaming an operation on one side
            // alone sends it to unknownOperation.
            switch (operationHeader.getOperationName()) {
                case "putItem":
                    invokePutItem(operationHeader, r, responder);
                    break;
                case "getItem":
                    invokeGetItem(operationHeader, r, responder);
                    break;
                case "getItemHeader":
                    invokeGetItemHeader(operationHeader, r, responder);
                    break;
                case "queryItemHeaders":
                    invokeQueryItemHeaders(operationHeader, r, responder);
                    break;
                case "subscribeToItemHeaders":
                    invokeSubscribeToItemHeaders(operationHeader, r, responder);
                    break;
                // Any other name, including a differently cased one, gets an error reply instead
                // of an exception.
                default:
                    unknownOperation(operationHeader, responder);
            }
        }

        @Override
        public void cancel(InterchangeHeader requestInterchangeHeader) {
            // Logging comes first, so the cancellation is recorded even if the implementation then
            // throws.
            invocationLogger.logCancellation(requestInterchangeHeader);
            implementation._cancelOperation(requestInterchangeHeader);
        }

        @Override
        public String getServiceName() {
            // Fixed name that matches the service string used in every client call and metrics key
            // in this class.
            return "Vault";
        }

        /**
         * Builds a complete failure reply in memory: a message header with the release version,
         * the request's own interchange header so the reply matches the request, then a
         * one-element failure sequence. For an operation named deleteItem, the message reads
         * Unknown operation: deleteItem on service: Vault, and the debug items repeat the service
         * and operation names. Unlike the invoke methods, this path records no metrics.
         */
        private final void unknownOperation(InterchangeHeader _ih, Responder _r) throws IOException {
            ByteArrayOutputStream _bos = new ByteArrayOutputStream();
            WireFormatWriter _w = new WireFormatWriter(_bos);
            _w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            _w.writeInterchangeHeader(_ih);
            String message = "Unknown operation: " + _ih.getOperationName() + " on service: Vault";
            ErrorInfo errorInfo = new ErrorInfo(102,
                    message, Set.create(new DebugInfoItem("serviceName", "Vault"), new DebugInfoItem("operationName", _ih.getOperationName())));
            _w.writeFailure(Sequence.create(errorInfo));
            _w.close();
            _r.send(_bos.toByteArray(), _ih);
        }

        /**
         * Decoded arguments of putItem. The constructor reads them in the same order
         * Client.putItem writes them, item then signature. Swapping the order on one side alone
         * would make the reader decode one type's bytes as the other.
         */
        private static class PutItemTuple {
            private final EncryptedVaultItem item;
            private final OwnershipSignature signature;


            PutItemTuple(WireFormatReader _r) throws IOException {
                item = EncryptedVaultItem.unmarshaller.unmarshal(_r);
                signature = OwnershipSignature.unmarshaller.unmarshal(_r);
            }
        }

        /**
         * Decoded arguments of getItem, read in the wire order vaultId, sequenceId, sequenceValue,
         * itemId, signature, which matches the Client's writeParams. sequenceValue is decoded as a
         * set of 64-bit integers and may hold any number of elements at this point; Validator
         * enforces the size limit later.
         */
        private static class GetItemTuple {
            private final QUID vaultId;
            private final QUID sequenceId;
            private final Set<Long> sequenceValue;
            private final QUID itemId;
            private final OwnershipSignature signature;


            GetItemTuple(WireFormatReader _r) throws IOException {
                vaultId = _r.readQUID();
                sequenceId = _r.readQUID();
                sequenceValue = Set.unmarshaller(WireFormatPrimitiveMarshallers.int64Unmarshaller).unmarshal(_r);
                itemId = _r.readQUID();
                signature = OwnershipSignature.unmarshaller.unmarshal(_r);
            }
        }

        /**
         * Same wire layout and field types as GetItemTuple, but kept as a separate class for
         * getItemHeader. A change to one operation's argument order must be made in its own tuple
         * and in its own client writer.
         */
        private static class GetItemHeaderTuple {
            private final QUID vaultId;
            private final QUID sequenceId;
            private final Set<Long> sequenceValue;
            private final QUID itemId;
            private final OwnershipSignature signature;


            GetItemHeaderTuple(WireFormatReader _r) throws IOException {
                vaultId = _r.readQUID();
                sequenceId = _r.readQUID();
                sequenceValue = Set.unmarshaller(WireFormatPrimitiveMarshallers.int64Unmarshaller).unmarshal(_r);
                itemId = _r.readQUID();
                signature = OwnershipSignature.unmarshaller.unmarshal(_r);
            }
        }

        /**
         * Decoded arguments of queryItemHeaders. sequenceStates is read as a set whose elements
         * are decoded with the VaultSequenceState unmarshaller.
         */
        private static class QueryItemHeadersTuple {
            private final QUID vaultId;
            private final Set<VaultSequenceState> sequenceStates;
            private final OwnershipSignature signature;


            QueryItemHeadersTuple(WireFormatReader _r) throws IOException {
                vaultId = _r.readQUID();
                sequenceStates = Set.unmarshaller(VaultSequenceState.unmarshaller).unmarshal(_r);
                signature = OwnershipSignature.unmarshaller.unmarshal(_r);
            }
        }

        /**
         * Decoded arguments of subscribeToItemHeaders: only the vault id and the signature. The
         * listener that receives results is created by the invoker and is not read from the wire.
         */
        private static class SubscribeToItemHeadersTuple {
            private final QUID vaultId;
            private final OwnershipSignature signature;


            SubscribeToItemHeadersTuple(WireFormatReader _r) throws IOException {
                vaultId = _r.readQUID();
                signature = OwnershipSignature.unmarshaller.unmarshal(_r);
            }
        }

        /**
         * Writes a putItem reply into the caller's buffer. The layout is the message header, the
         * echoed interchange header, then either a success header followed by the boolean, or the
         * failure's error sequence. Only one branch is written, so a reader must check which
         * header follows before it decodes a value. The caller owns the buffer and measures its
         * size after this returns.
         */
        private final void marshalPutItemResult(
                InterchangeHeader _ih, Result<Boolean> result, ByteArrayOutputStream _bos) throws IOException {
            WireFormatWriter _w = new WireFormatWriter(_bos);
            _w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            _w.writeInterchangeHeader(_ih);
            if (result.isSuccess()) {
                _w.writeSuccessHeader(); _w.writeBoolean(result.getResult());
            } else {
                _w.writeFailure(result.getErrors());
            }
            _w.close();
        }

        /**
         * Same layout as marshalPutItemResult, with the success value written as a set of items;
         * after validation, a success holds zero or one element.
         */
        private final void marshalGetItemResult(
                InterchangeHeader _ih, Result<Set<EncryptedVaultItem>> result, ByteArrayOutputStream _bos) throws IOException {
            WireFormatWriter _w = new WireFormatWriter(_bos);
            _w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            _w.writeInterchangeHeader(_ih);
            if (result.isSuccess()) {
                _w.writeSuccessHeader(); Set.marshaller(EncryptedVaultItem.marshaller).marshal(result.getResult(), _w);
            } else {
                _w.writeFailure(result.getErrors());
            }
            _w.close();
        }

        /**
         * Same layout again, with the success value written as a set of item headers holding zero
         * or one element after validation.
         */
        private final void marshalGetItemHeaderResult(
                InterchangeHeader _ih, Result<Set<EncryptedVaultItemHeader>> result, ByteArrayOutputStream _bos) throws IOException {
            WireFormatWriter _w = new WireFormatWriter(_bos);
            _w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            _w.writeInterchangeHeader(_ih);
            if (result.isSuccess()) {
                _w.writeSuccessHeader(); Set.marshaller(EncryptedVaultItemHeader.marshaller).marshal(result.getResult(), _w);
            } else {
                _w.writeFailure(result.getErrors());
            }
            _w.close();
        }

        /**
         * Same layout, with the success value written through the VaultItemQueryResults
         * marshaller.
         */
        private final void marshalQueryItemHeadersResult(
                InterchangeHeader _ih, Result<VaultItemQueryResults> result, ByteArrayOutputStream _bos) throws IOException {
            WireFormatWriter _w = new WireFormatWriter(_bos);
            _w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            _w.writeInterchangeHeader(_ih);
            if (result.isSuccess()) {
                _w.writeSuccessHeader(); VaultItemQueryResults.marshaller.marshal(result.getResult(), _w);
            } else {
                _w.writeFailure(result.getErrors());
            }
            _w.close();
        }

        /**
         * Writes one streamed reply. The subscription listener calls this once per result, each
         * time with the same interchange header, so every header sent on a subscription goes out
         * as its own framed message.
         */
        private final void marshalSubscribeToItemHeadersResult(
                InterchangeHeader _ih, Result<EncryptedVaultItemHeader> result, ByteArrayOutputStream _bos) throws IOException {
            WireFormatWriter _w = new WireFormatWriter(_bos);
            _w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            _w.writeInterchangeHeader(_ih);
            if (result.isSuccess()) {
                _w.writeSuccessHeader(); EncryptedVaultItemHeader.marshaller.marshal(result.getResult(), _w);
            } else {
                _w.writeFailure(result.getErrors());
            }
            _w.close();
        }

        /**
         * Handles one putItem request in fixed stages: unmarshal, validate arguments, invoke,
         * validate result, marshal, send. Argument errors become a Failure reply and the
         * implementation is not called. A null item or signature instead makes the validator
         * throw; that call sits outside the try block, so the exception leaves this method and no
         * reply is sent.
         */
        private final void invokePutItem(final InterchangeHeader _ih, final WireFormatReader _r, final Responder _mc) throws IOException {
            // The finally block stops the timer even when the tuple constructor throws on
            // malformed input, so elapsed time is recorded for failed decodes as well.
            Object timerContext = metricsCollector.startTimer("Vault", "putItem", "unmarshalling.elapsed");
            PutItemTuple _args;
            try {
                _args = new PutItemTuple(_r);
            } finally {
                metricsCollector.stopTimer(timerContext);
            }
            // Three end markers are consumed after the arguments. The position is read only after
            // them, so the unmarshalling.bytes figure includes these markers.
            _r.readEnd();
            _r.readEnd();
            _r.readEnd();
            metricsCollector.updateHistogram("Vault", "putItem", "unmarshalling.bytes", _r.getPosition());

            Result<Boolean> result;

            // Returns a possibly empty list of errors; only an empty list lets the request reach
            // the implementation.
            Sequence<ErrorInfo> _errorList = Validator.putItem_validateArguments(_args.item, _args.signature);
            if (!_errorList.isEmpty()) {
                result = new Failure<>(_errorList);
            } else {
                try {
                    // The log line, the invocation meter and the timer all run inside the try, so
                    // they happen only for requests that passed argument validation.
                    invocationLogger.logInvocation(_ih, "Vault.putItem(item: {}, signature: {})", _args.item, _args.signature);
                    metricsCollector.mark("Vault", "putItem", "invocation");
                    Object timerContext2 = metricsCollector.startTimer("Vault", "putItem", "invocation.elapsed");
                    try {
                        result = implementation.putItem(_args.item, _args.signature);
                    } finally {
                        // Stopped in finally, so a throwing implementation still records its
                        // elapsed time before the catch below sees the exception.
                        metricsCollector.stopTimer(timerContext2);
                    }
                    // Only successful results are re-checked and logged; a Failure returned by the
                    // implementation is marshalled as it is, without a result log line. For
                    // putItem, the check always yields a Success with the same boolean.
                    if (result.isSuccess()) {
                        result = Validator.putItem_validateResult(result.getResult());
                        invocationLogger.logResult(_ih, "Vault.putItem: {} ", result);
                    }
                } catch (Exception e) {
                    // Any exception from logging, from the implementation or from result
                    // validation is logged against the request and rethrown unchecked. No reply is
                    // sent for it, and the caller of invoke receives the exception.
                    invocationLogger.logError(_ih, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            // A fresh buffer is used for each request, and the reply is fully built in memory
            // before send is called, so an exception while marshalling leaves nothing sent.
            ByteArrayOutputStream _bos = new ByteArrayOutputStream();
            Object timerContext2 = metricsCollector.startTimer("Vault", "putItem", "marshalling.elapsed");
            try {
                marshalPutItemResult(_ih, result, _bos);
            } finally {
                metricsCollector.stopTimer(timerContext2);
            }
            // Recorded after marshalling, so the histogram gets the full reply length in bytes,
            // headers included.
            metricsCollector.updateHistogram("Vault", "putItem", "marshalling.bytes", _bos.size());
            // The reply is addressed with the request's interchange header, the same one written
            // inside the reply.
            _mc.send(_bos.toByteArray(), _ih);
        }

        /**
         * Same stages as invokePutItem, for getItem. Here both validators can turn the call into a
         * Failure reply: a sequenceValue of more than one element is rejected before the
         * implementation runs, and an implementation result of more than one item becomes a
         * Failure after it returns.
         */
        private final void invokeGetItem(final InterchangeHeader _ih, final WireFormatReader _r, final Responder _mc) throws IOException {
            Object timerContext = metricsCollector.startTimer("Vault", "getItem", "unmarshalling.elapsed");
            GetItemTuple _args;
            try {
                _args = new GetItemTuple(_r);
            } finally {
                metricsCollector.stopTimer(timerContext);
            }
            _r.readEnd();
            _r.readEnd();
            _r.readEnd();
            metricsCollector.updateHistogram("Vault", "getItem", "unmarshalling.bytes", _r.getPosition());

            Result<Set<EncryptedVaultItem>> result;

            // For sequenceValue {4, 9}, the list holds one error with code 103 and the message
            // size of sequenceValue (2) is not within constraint: 0..1, and the request ends with
            // that failure. An empty set or a single value passes.
            Sequence<ErrorInfo> _errorList = Validator.getItem_validateArguments(_args.vaultId, _args.sequenceId, _args.sequenceValue, _args.itemId, _args.signature);
            if (!_errorList.isEmpty()) {
                result = new Failure<>(_errorList);
            } else {
                try {
                    invocationLogger.logInvocation(_ih, "Vault.getItem(vaultId: {}, sequenceId: {}, sequenceValue: {}, itemId: {}, signature: {})", _args.vaultId, _args.sequenceId, _args.sequenceValue, _args.itemId, _args.signature);
                    metricsCollector.mark("Vault", "getItem", "invocation");
                    Object timerContext2 = metricsCollector.startTimer("Vault", "getItem", "invocation.elapsed");
                    try {
                        result = implementation.getItem(_args.vaultId, _args.sequenceId, _args.sequenceValue, _args.itemId, _args.signature);
                    } finally {
                        metricsCollector.stopTimer(timerContext2);
                    }
                    // If the implementation returns two items, getItem_validateResult replaces the
                    // success with a Failure carrying code 201, and that Failure is what gets
                    // logged and marshalled.
                    if (result.isSuccess()) {
                        result = Validator.getItem_validateResult(result.getResult());
                        invocationLogger.logResult(_ih, "Vault.getItem: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(_ih, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            ByteArrayOutputStream _bos = new ByteArrayOutputStream();
            Object timerContext2 = metricsCollector.startTimer("Vault", "getItem", "marshalling.elapsed");
            try {
                marshalGetItemResult(_ih, result, _bos);
            } finally {
                metricsCollector.stopTimer(timerContext2);
            }
            metricsCollector.updateHistogram("Vault", "getItem", "marshalling.bytes", _bos.size());
            _mc.send(_bos.toByteArray(), _ih);
        }

        /**
         * getItemHeader mirrors invokeGetItem step for step. Only the tuple, the validator pair,
         * the implementation method and the metrics and log names differ, and the same zero-or-one
         * limits apply to sequenceValue and to the returned set.
         */
        private final void invokeGetItemHeader(final InterchangeHeader _ih, final WireFormatReader _r, final Responder _mc) throws IOException {
            Object timerContext = metricsCollector.startTimer("Vault", "getItemHeader", "unmarshalling.elapsed");
            GetItemHeaderTuple _args;
            try {
                _args = new GetItemHeaderTuple(_r);
            } finally {
                metricsCollector.stopTimer(timerContext);
            }
            _r.readEnd();
            _r.readEnd();
            _r.readEnd();
            metricsCollector.updateHistogram("Vault", "getItemHeader", "unmarshalling.bytes", _r.getPosition());

            Result<Set<EncryptedVaultItemHeader>> result;

            Sequence<ErrorInfo> _errorList = Validator.getItemHeader_validateArguments(_args.vaultId, _args.sequenceId, _args.sequenceValue, _args.itemId, _args.signature);
            if (!_errorList.isEmpty()) {
                result = new Failure<>(_errorList);
            } else {
                try {
                    invocationLogger.logInvocation(_ih, "Vault.getItemHeader(vaultId: {}, sequenceId: {}, sequenceValue: {}, itemId: {}, signature: {})", _args.vaultId, _args.sequenceId, _args.sequenceValue, _args.itemId, _args.signature);
                    metricsCollector.mark("Vault", "getItemHeader", "invocation");
                    Object timerContext2 = metricsCollector.startTimer("Vault", "getItemHeader", "invocation.elapsed");
                    try {
                        result = implementation.getItemHeader(_args.vaultId, _args.sequenceId, _args.sequenceValue, _args.itemId, _args.signature);
                    } finally {
                        metricsCollector.stopTimer(timerContext2);
                    }
                    // A set of two or more headers becomes a Failure here, even though the
                    // implementation reported success.
                    if (result.isSuccess()) {
                        result = Validator.getItemHeader_validateResult(result.getResult());
                        invocationLogger.logResult(_ih, "Vault.getItemHeader: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(_ih, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            ByteArrayOutputStream _bos = new ByteArrayOutputStream();
            Object timerContext2 = metricsCollector.startTimer("Vault", "getItemHeader", "marshalling.elapsed");
            try {
                marshalGetItemHeaderResult(_ih, result, _bos);
            } finally {
                metricsCollector.stopTimer(timerContext2);
            }
            metricsCollector.updateHistogram("Vault", "getItemHeader", "marshalling.bytes", _bos.size());
            _mc.send(_bos.toByteArray(), _ih);
        }

        /**
         * queryItemHeaders has no size limits in its validators. Arguments fail only by throwing
         * on null, and a non-null result always passes, so any reply sent is the implementation's
         * own Success or Failure.
         */
        private final void invokeQueryItemHeaders(final InterchangeHeader _ih, final WireFormatReader _r, final Responder _mc) throws IOException {
            Object timerContext = metricsCollector.startTimer("Vault", "queryItemHeaders", "unmarshalling.elapsed");
            QueryItemHeadersTuple _args;
            try {
                _args = new QueryItemHeadersTuple(_r);
            } finally {
                metricsCollector.stopTimer(timerContext);
            }
            _r.readEnd();
            _r.readEnd();
            _r.readEnd();
            metricsCollector.updateHistogram("Vault", "queryItemHeaders", "unmarshalling.bytes", _r.getPosition());

            Result<VaultItemQueryResults> result;

            Sequence<ErrorInfo> _errorList = Validator.queryItemHeaders_validateArguments(_args.vaultId, _args.sequenceStates, _args.signature);
            if (!_errorList.isEmpty()) {
                result = new Failure<>(_errorList);
            } else {
                try {
                    invocationLogger.logInvocation(_ih, "Vault.queryItemHeaders(vaultId: {}, sequenceStates: {}, signature: {})", _args.vaultId, _args.sequenceStates, _args.signature);
                    metricsCollector.mark("Vault", "queryItemHeaders", "invocation");
                    Object timerContext2 = metricsCollector.startTimer("Vault", "queryItemHeaders", "invocation.elapsed");
                    try {
                        result = implementation.queryItemHeaders(_args.vaultId, _args.sequenceStates, _args.signature);
                    } finally {
                        metricsCollector.stopTimer(timerContext2);
                    }
                    if (result.isSuccess()) {
                        // A null query result makes the validator throw inside the try; it is
                        // logged and rethrown like an implementation exception.
                        result = Validator.queryItemHeaders_validateResult(result.getResult());
                        invocationLogger.logResult(_ih, "Vault.queryItemHeaders: {} ", result);
                    }
                } catch (Exception e) {
                    invocationLogger.logError(_ih, e);
                    throw new RuntimeException(e.getMessage(), e);
                }
            }
            ByteArrayOutputStream _bos = new ByteArrayOutputStream();
            Object timerContext2 = metricsCollector.startTimer("Vault", "queryItemHeaders", "marshalling.elapsed");
            try {
                marshalQueryItemHeadersResult(_ih, result, _bos);
            } finally {
                metricsCollector.stopTimer(timerContext2);
            }
            metricsCollector.updateHistogram("Vault", "queryItemHeaders", "marshalling.bytes", _bos.size());
            _mc.send(_bos.toByteArray(), _ih);
        }

        /**
         * Builds the listener the implementation pushes results into. The listener is bound to the
         * return channel id from the request header, and each result it accepts is validated,
         * logged, marshalled and sent as a separate reply with that header. Failures produced by
         * the invoker itself also go through this listener, so the client receives argument and
         * transport errors as streamed results.
         */
        private final MultiResultListenerWithChannel<EncryptedVaultItemHeader> createSubscribeToItemHeadersResultListener(final InterchangeHeader _ih, final Responder _mc) throws IOException {
            return new MultiResultListenerWithChannel<>(_ih.getReturnChannelId(), new MultiResultListener<EncryptedVaultItemHeader>() {
                @Override
                public void accept(Result<EncryptedVaultItemHeader> result) {
                    // Only successes are validated. A null header makes the validator throw out of
                    // accept before anything is sent, because the try below catches only
                    // IOException.
                    if (result.isSuccess()) {
                        result = Validator.subscribeToItemHeaders_validateResult(result.getResult());
                        invocationLogger.logResult(_ih, "Vault.subscribeToItemHeaders: {} ", result);
                    }
                    try {
                        ByteArrayOutputStream _bos = new ByteArrayOutputStream();
                        Object timerContext2 = metricsCollector.startTimer("Vault", "subscribeToItemHeaders", "marshalling.elapsed");
                        try {
                            marshalSubscribeToItemHeadersResult(_ih, result, _bos);
                        } finally {
                            metricsCollector.stopTimer(timerContext2);
                        }
                        metricsCollector.updateHistogram("Vault", "subscribeToItemHeaders", "marshalling.bytes", _bos.size());
                        _mc.send(_bos.toByteArray(), _ih);
                    } catch (IOException e) {
                        // a failed send of a single result is dropped
                    }
                }
            });
        }

        /**
         * Unlike the unary operations, this method sends nothing itself on the success path: it
         * hands the listener to the implementation and returns, and replies go out whenever the
         * implementation calls accept. No invocation.elapsed timer is taken, so the metrics cover
         * only decoding, the invocation meter and each marshalled result.
         */
        private final void invokeSubscribeToItemHeaders(final InterchangeHeader _ih, final WireFormatReader _r, final Responder _mc) throws IOException {
            Object timerContext = metricsCollector.startTimer("Vault", "subscribeToItemHeaders", "unmarshalling.elapsed");
            SubscribeToItemHeadersTuple _args;
            try {
                _args = new SubscribeToItemHeadersTuple(_r);
            } finally {
                metricsCollector.stopTimer(timerContext);
            }
            _r.readEnd();
            _r.readEnd();
            _r.readEnd();
            metricsCollector.updateHistogram("Vault", "subscribeToItemHeaders", "unmarshalling.bytes", _r.getPosition());

            // Created before validation because argument errors, the unsupported-transport error
            // and server errors are all sent through it.
            final MultiResultListenerWithChannel<EncryptedVaultItemHeader> _resultListener = createSubscribeToItemHeadersResultListener(_ih, _mc);
            Sequence<ErrorInfo> _errorList = Validator.subscribeToItemHeaders_validateArguments(_args.vaultId, _args.signature);
            if (!_errorList.isEmpty()) {
                // Argument errors on a subscription are sent as one streamed Failure, and the
                // implementation is not called.
                _resultListener.accept(new Failure<EncryptedVaultItemHeader>(_errorList));
            } else {
                // The transport capability is checked only after the arguments pass. On a
                // transport that cannot carry several replies, the client receives one failure
                // with code 300 and the implementation is never called.
                if (!_mc.isMultiSupported()) {
                    ErrorInfo _errorInfo = new ErrorInfo(300,
                            "Multiple responses not supported on this transport");
                    _resultListener.accept(new Failure<EncryptedVaultItemHeader>(Sequence.create(_errorInfo)));
                    return;
                }
                try {
                    invocationLogger.logInvocation(_ih, "Vault.subscribeToItemHeaders(vaultId: {}, signature: {})", _args.vaultId, _args.signature);
                    metricsCollector.mark("Vault", "subscribeToItemHeaders", "invocation");
                    // The implementation keeps the listener; whatever it later passes to accept is
                    // validated and sent one result at a time.
                    implementation.subscribeToItemHeaders(_args.vaultId, _args.signature, _resultListener);
                } catch (Exception e) {
                    // An exception from the subscribe call is reported to the client as a generic
                    // failure with code 200 and then logged. Unlike the unary operations, it is
                    // not rethrown, so invoke returns normally.
                    _resultListener.accept(new Failure<EncryptedVaultItemHeader>(Sequence.create(new ErrorInfo(200, "General server error"))));
                    invocationLogger.logError(_ih, e);
                }
            }
        }
    }

    /**
     * Client-side stub. Each method passes ClientCalls the transport, the release version, the
     * service and operation names, a callback that logs the parameters against the interchange
     * header, a parameter writer and a result reader. The stub holds no per-call state beyond the
     * transport and logger.
     */
    private static class Client implements Interface {
        private final Transport transport;
        private final ClientLogger logger;

        Client(Transport transport, ClientLogger logger) {
            this.transport = transport;
            this.logger = logger;
        }

        @Override
        public com.brinelia.linguafranca.wire.types.Result<Boolean> putItem(final com.brinelia.common.EncryptedVaultItem item, final com.brinelia.common.OwnershipSignature signature) {
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "Vault", "putItem", new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                    logger.logInvocation(_ih, "Invoking with parameters: (item: {}, signature: {})", item, signature);
                }
            }, new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                    // Validation runs inside the writer. A null argument throws from writeParams,
                    // and a non-empty error list is returned to ClientCalls before any argument
                    // byte is written.
                    Sequence<ErrorInfo> _errors = Validator.putItem_validateArguments(item, signature);
                    if (!_errors.isEmpty()) return _errors;
                    // The write order must match PutItemTuple's read order on the server.
                    EncryptedVaultItem.marshaller.marshal(item, _w);
                    OwnershipSignature.marshaller.marshal(signature, _w);
                    return _errors;
                }
            }, new ClientCalls.ResultReader<Boolean>() {
                @Override
                public com.brinelia.linguafranca.wire.types.Result<Boolean> readResult(WireFormatReader _r) throws IOException {
                    // The reply value is a single boolean, and putItem_validateResult wraps it in
                    // Success unconditionally.
                    boolean _result = _r.readBoolean();
                    return Validator.putItem_validateResult(_result);
                }
            }, logger);
        }

        /**
         * Same pattern for getItem. The client applies the same zero-or-one checks as the server,
         * so an oversized sequenceValue fails locally and a reply set of more than one item
         * becomes a Failure on receipt.
         */
        @Override
        public com.brinelia.linguafranca.wire.types.Result<com.brinelia.linguafranca.wire.types.Set<com.brinelia.common.EncryptedVaultItem>> getItem(final com.brinelia.linguafranca.wire.types.QUID vaultId, final com.brinelia.linguafranca.wire.types.QUID sequenceId, final com.brinelia.linguafranca.wire.types.Set<Long> sequenceValue, final com.brinelia.linguafranca.wire.types.QUID itemId, final com.brinelia.common.OwnershipSignature signature) {
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "Vault", "getItem", new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                    logger.logInvocation(_ih, "Invoking with parameters: (vaultId: {}, sequenceId: {}, sequenceValue: {}, itemId: {}, signature: {})", vaultId, sequenceId, sequenceValue, itemId, signature);
                }
            }, new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                    // For a sequenceValue holding three values, this returns one error with code
                    // 103 and nothing is written.
                    Sequence<ErrorInfo> _errors = Validator.getItem_validateArguments(vaultId, sequenceId, sequenceValue, itemId, signature);
                    if (!_errors.isEmpty()) return _errors;
                    // The five fields are written in the order GetItemTuple reads them, and
                    // sequenceValue goes out as a set of 64-bit integers.
                    _w.writeQUID(vaultId);
                    _w.writeQUID(sequenceId);
                    Set.marshaller(WireFormatPrimitiveMarshallers.int64Marshaller).marshal(sequenceValue, _w);
                    _w.writeQUID(itemId);
                    OwnershipSignature.marshaller.marshal(signature, _w);
                    return _errors;
                }
            }, new ClientCalls.ResultReader<Set<EncryptedVaultItem>>() {
                @Override
                public com.brinelia.linguafranca.wire.types.Result<com.brinelia.linguafranca.wire.types.Set<com.brinelia.common.EncryptedVaultItem>> readResult(WireFormatReader _r) throws IOException {
                    // A decoded set of more than one item is turned into a Failure with code 201
                    // instead of being returned.
                    Set<EncryptedVaultItem> _result = Set.unmarshaller(EncryptedVaultItem.unmarshaller).unmarshal(_r);
                    return Validator.getItem_validateResult(_result);
                }
            }, logger);
        }

        /**
         * Same wire layout as getItem, sent under the operation name getItemHeader so the server
         * routes it to invokeGetItemHeader.
         */
        @Override
        public com.brinelia.linguafranca.wire.types.Result<com.brinelia.linguafranca.wire.types.Set<com.brinelia.common.EncryptedVaultItemHeader>> getItemHeader(final com.brinelia.linguafranca.wire.types.QUID vaultId, final com.brinelia.linguafranca.wire.types.QUID sequenceId, final com.brinelia.linguafranca.wire.types.Set<Long> sequenceValue, final com.brinelia.linguafranca.wire.types.QUID itemId, final com.brinelia.common.OwnershipSignature signature) {
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "Vault", "getItemHeader", new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                    logger.logInvocation(_ih, "Invoking with parameters: (vaultId: {}, sequenceId: {}, sequenceValue: {}, itemId: {}, signature: {})", vaultId, sequenceId, sequenceValue, itemId, signature);
                }
            }, new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                    Sequence<ErrorInfo> _errors = Validator.getItemHeader_validateArguments(vaultId, sequenceId, sequenceValue, itemId, signature);
                    if (!_errors.isEmpty()) return _errors;
                    _w.writeQUID(vaultId);
                    _w.writeQUID(sequenceId);
                    Set.marshaller(WireFormatPrimitiveMarshallers.int64Marshaller).marshal(sequenceValue, _w);
                    _w.writeQUID(itemId);
                    OwnershipSignature.marshaller.marshal(signature, _w);
                    return _errors;
                }
            }, new ClientCalls.ResultReader<Set<EncryptedVaultItemHeader>>() {
                @Override
                public com.brinelia.linguafranca.wire.types.Result<com.brinelia.linguafranca.wire.types.Set<com.brinelia.common.EncryptedVaultItemHeader>> readResult(WireFormatReader _r) throws IOException {
                    // A decoded reply with two or more headers comes back as a Failure.
                    Set<EncryptedVaultItemHeader> _result = Set.unmarshaller(EncryptedVaultItemHeader.unmarshaller).unmarshal(_r);
                    return Validator.getItemHeader_validateResult(_result);
                }
            }, logger);
        }

        /**
         * queryItemHeaders writes vaultId, then the set of sequence states, then the signature,
         * matching QueryItemHeadersTuple.
         */
        @Override
        public com.brinelia.linguafranca.wire.types.Result<VaultItemQueryResults> queryItemHeaders(
                final QUID vaultId, final Set<VaultSequenceState> sequenceStates,
                final OwnershipSignature signature) {
            return ClientCalls.rpcCall(transport, $ReleaseVersion.VERSION, "Vault", "queryItemHeaders", new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                    logger.logInvocation(_ih, "Invoking with parameters: (vaultId: {}, sequenceStates: {}, signature: {})", vaultId, sequenceStates, signature);
                }
            }, new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                    Sequence<ErrorInfo> _errors = Validator.queryItemHeaders_validateArguments(vaultId, sequenceStates, signature);
                    if (!_errors.isEmpty()) return _errors;
                    _w.writeQUID(vaultId);
                    Set.marshaller(VaultSequenceState.marshaller).marshal(sequenceStates, _w);
                    OwnershipSignature.marshaller.marshal(signature, _w);
                    return _errors;
                }
            }, new ClientCalls.ResultReader<VaultItemQueryResults>() {
                @Override
                public Result<VaultItemQueryResults> readResult(WireFormatReader _r) throws IOException {
                    // Only a null decoded value fails here, by throwing; any non-null query result
                    // is wrapped in Success.
                    VaultItemQueryResults _result = VaultItemQueryResults.unmarshaller.unmarshal(_r);
                    return Validator.queryItemHeaders_validateResult(_result);
                }
            }, logger);
        }

        /**
         * Identifies a subscription by its arguments inside the SubscriptionId. Only vaultId takes
         * part and the signature is left out, so two subscriptions to the same vault with
         * different signatures produce equal ids.
         */
        private static class SubscribeToItemHeadersArgumentsId implements ArgumentsId {
            private final QUID vaultId;

            SubscribeToItemHeadersArgumentsId(QUID vaultId) {
                this.vaultId = vaultId;
            }

            @Override
            public boolean equals(Object o) {
                // The exact class comparison, unlike instanceof, means only another instance of
                // this class can be equal.
                if (this == o) return true;
                if (o == null || getClass() != o.getClass())
                    return false;

                SubscribeToItemHeadersArgumentsId that = (SubscribeToItemHeadersArgumentsId) o;

                // Dereferences vaultId, so equality requires a non-null id on this side.
                return vaultId.equals(that.vaultId);

            }

            @Override
            public int hashCode() {
                // Starts at 1 and folds in one field with multiplier 31: a vaultId whose hashCode
                // is 5 gives 31 * 1 + 5 = 36. Equal ids give equal hashes because both equals and
                // hashCode use vaultId alone.
                int result = 1;
                result = 31 * result + vaultId.hashCode();
                return result;
            }
        }

        /**
         * Opens a streaming subscription through ClientCalls.subscriptionCall and returns its
         * state. Parameters are written as in the unary calls, each streamed header is decoded and
         * validated, and the caller's listener is handed to subscriptionCall together with a
         * SubscriptionId.
         */
        @Override
        public MultiResultState subscribeToItemHeaders(final QUID vaultId, final OwnershipSignature signature, MultiResultListener<EncryptedVaultItemHeader> resultListener) {
            // The SubscriptionId combines the transport's return channel id, the service and
            // operation names, and the vaultId-only arguments id. It is built when this method is
            // called, before writeParams validates vaultId.
            return ClientCalls.subscriptionCall(transport, $ReleaseVersion.VERSION, "Vault", "subscribeToItemHeaders", new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                    logger.logInvocation(_ih, "Invoking with parameters: (vaultId: {}, signature: {})", vaultId, signature);
                }
            }, new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                    // A null vaultId or signature throws from here; with non-null arguments, the
                    // list is always empty.
                    Sequence<ErrorInfo> _errors = Validator.subscribeToItemHeaders_validateArguments(vaultId, signature);
                    if (!_errors.isEmpty()) return _errors;
                    _w.writeQUID(vaultId);
                    OwnershipSignature.marshaller.marshal(signature, _w);
                    return _errors;
                }
            }, new ClientCalls.ResultReader<EncryptedVaultItemHeader>() {
                @Override
                public com.brinelia.linguafranca.wire.types.Result<com.brinelia.common.EncryptedVaultItemHeader> readResult(WireFormatReader _r) throws IOException {
                    // Each streamed reply carries one header, and a non-null header is always
                    // wrapped in Success.
                    EncryptedVaultItemHeader _result = EncryptedVaultItemHeader.unmarshaller.unmarshal(_r);
                    return Validator.subscribeToItemHeaders_validateResult(_result);
                }
            }, logger, new SubscriptionId(transport.getReturnChannelId(), "Vault", "subscribeToItemHeaders", new SubscribeToItemHeadersArgumentsId(vaultId)), resultListener);
        }
    }

    /**
     * Argument and result checks shared by Invoker and Client, so both ends enforce the same
     * rules. Argument validators throw IllegalArgumentException for a null argument and collect
     * ErrorInfo entries for size limits. Result validators for object types throw on null and
     * return a Success or a Failure.
     */
    private static class Validator {
        /**
         * Both arguments only need to be non-null, and the error list is always empty when this
         * returns.
         */
        static Sequence<ErrorInfo> putItem_validateArguments(com.brinelia.common.EncryptedVaultItem item, com.brinelia.common.OwnershipSignature signature) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();
            if (item == null) {
                throw new IllegalArgumentException("item must not be null");
            }
            if (signature == null) {
                throw new IllegalArgumentException("signature must not be null");
            }
            return Sequence.fromCollection(_errorList);
        }

        /**
         * Checks run in parameter order, and a null throws at once, discarding any size error
         * already collected. With sequenceValue {1, 2} and a null itemId, the caller gets the
         * exception and not the code 103 error.
         */
        static Sequence<ErrorInfo> getItem_validateArguments(com.brinelia.linguafranca.wire.types.QUID vaultId, com.brinelia.linguafranca.wire.types.QUID sequenceId, com.brinelia.linguafranca.wire.types.Set<Long> sequenceValue, com.brinelia.linguafranca.wire.types.QUID itemId, com.brinelia.common.OwnershipSignature signature) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();
            if (vaultId == null) {
                throw new IllegalArgumentException("vaultId must not be null");
            }
            if (sequenceId == null) {
                throw new IllegalArgumentException("sequenceId must not be null");
            }
            if (sequenceValue == null) {
                throw new IllegalArgumentException("sequenceValue must not be null");
            }
            // Sizes 0 and 1 pass; only a size above one is recorded as an error.
            if (sequenceValue.size() > 1) {
                _errorList.add(new ErrorInfo(103, "size of sequenceValue (" + sequenceValue.size() + ") is not within constraint: 0..1"));
            }
            if (itemId == null) {
                throw new IllegalArgumentException("itemId must not be null");
            }
            if (signature == null) {
                throw new IllegalArgumentException("signature must not be null");
            }
            return Sequence.fromCollection(_errorList);
        }

        /**
         * Same checks in the same order as getItem_validateArguments, with the same code 103 for
         * more than one sequence value.
         */
        static Sequence<ErrorInfo> getItemHeader_validateArguments(com.brinelia.linguafranca.wire.types.QUID vaultId, com.brinelia.linguafranca.wire.types.QUID sequenceId, com.brinelia.linguafranca.wire.types.Set<Long> sequenceValue, com.brinelia.linguafranca.wire.types.QUID itemId, com.brinelia.common.OwnershipSignature signature) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();
            if (vaultId == null) {
                throw new IllegalArgumentException("vaultId must not be null");
            }
            if (sequenceId == null) {
                throw new IllegalArgumentException("sequenceId must not be null");
            }
            if (sequenceValue == null) {
                throw new IllegalArgumentException("sequenceValue must not be null");
            }
            if (sequenceValue.size() > 1) {
                _errorList.add(new ErrorInfo(103, "size of sequenceValue (" + sequenceValue.size() + ") is not within constraint: 0..1"));
            }
            if (itemId == null) {
                throw new IllegalArgumentException("itemId must not be null");
            }
            if (signature == null) {
                throw new IllegalArgumentException("signature must not be null");
            }
            return Sequence.fromCollection(_errorList);
        }

        /**
         * No size limit applies to sequenceStates, so an empty set passes.
         */
        static Sequence<ErrorInfo> queryItemHeaders_validateArguments(QUID vaultId,
                Set<VaultSequenceState> sequenceStates, OwnershipSignature signature) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();
            if (vaultId == null) {
                throw new IllegalArgumentException("vaultId must not be null");
            }
            if (sequenceStates == null) {
                throw new IllegalArgumentException("sequenceStates must not be null");
            }
            if (signature == null) {
                throw new IllegalArgumentException("signature must not be null");
            }
            return Sequence.fromCollection(_errorList);
        }

        /**
         * Used on both sides: the client calls it before writing the parameters, and the invoker
         * calls it after reading them.
         */
        static Sequence<ErrorInfo> subscribeToItemHeaders_validateArguments(com.brinelia.linguafranca.wire.types.QUID vaultId, com.brinelia.common.OwnershipSignature signature) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();
            if (vaultId == null) {
                throw new IllegalArgumentException("vaultId must not be null");
            }
            if (signature == null) {
                throw new IllegalArgumentException("signature must not be null");
            }
            return Sequence.fromCollection(_errorList);
        }

        /**
         * Takes a primitive boolean, so there is nothing to reject; every value becomes a Success.
         */
        static com.brinelia.linguafranca.wire.types.Result<Boolean> putItem_validateResult(boolean result) {
            return new Success<>(result);
        }

        /**
         * Enforces at most one item. For a result of three items, the Failure carries code 201
         * with the message size of result (3) is not within constraint: 0..1; sizes 0 and 1 return
         * a Success wrapping the same set.
         */
        static com.brinelia.linguafranca.wire.types.Result<com.brinelia.linguafranca.wire.types.Set<com.brinelia.common.EncryptedVaultItem>> getItem_validateResult(com.brinelia.linguafranca.wire.types.Set<com.brinelia.common.EncryptedVaultItem> result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();
            if (result.size() > 1) {
                _errorList.add(new ErrorInfo(201, "size of result (" + result.size() + ") is not within constraint: 0..1"));
            }
            if (_errorList.isEmpty()) {
                return new Success<>(result);
            }
            return new Failure<>(Sequence.fromCollection(_errorList));
        }

        /**
         * Same zero-or-one rule as getItem_validateResult, applied to headers.
         */
        static com.brinelia.linguafranca.wire.types.Result<com.brinelia.linguafranca.wire.types.Set<com.brinelia.common.EncryptedVaultItemHeader>> getItemHeader_validateResult(com.brinelia.linguafranca.wire.types.Set<com.brinelia.common.EncryptedVaultItemHeader> result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();
            if (result.size() > 1) {
                _errorList.add(new ErrorInfo(201, "size of result (" + result.size() + ") is not within constraint: 0..1"));
            }
            if (_errorList.isEmpty()) {
                return new Success<>(result);
            }
            return new Failure<>(Sequence.fromCollection(_errorList));
        }

        /**
         * Only rejects null; the content of the query results is not inspected.
         */
        static com.brinelia.linguafranca.wire.types.Result<VaultItemQueryResults> queryItemHeaders_validateResult(VaultItemQueryResults result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }
            return new Success<>(result);
        }

        /**
         * Applied to each streamed header on both sides, and a non-null header always passes.
         */
        static com.brinelia.linguafranca.wire.types.Result<com.brinelia.common.EncryptedVaultItemHeader> subscribeToItemHeaders_validateResult(com.brinelia.common.EncryptedVaultItemHeader result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }
            return new Success<>(result);
        }
    }

    /**
     * Contract used by callers and implemented by Client. It matches ServiceInterface for the
     * unary operations, but subscribeToItemHeaders takes a plain listener and returns the
     * subscription's state, and there is no cancellation method.
     */
    public interface Interface {
        /**
         * Puts an encrypted Vault item into the store
         *
         * @param item - the item to be put
         *
         * @param signature - the ownership signature for the item
         *
         * @return a boolean to say whether the put operation was successful
         *
         */
        Result<Boolean> putItem(EncryptedVaultItem item, OwnershipSignature signature);
        /**
         * Get an item from a vault
         *
         * @param vaultId - the id of the vault
         *
         * @param sequenceId - the id of the sequence where items are listed
         *
         * @param sequenceValue - an optional value of the sequence (at most one)
         *
         * @param itemId - the id of the item
         *
         * @param signature - the ownership signature
         *
         * @return EncryptedVaultItem - at most one matching Vault item
         *
         */
        Result<Set<EncryptedVaultItem>> getItem(QUID vaultId, QUID sequenceId, Set<Long> sequenceValue, QUID itemId, OwnershipSignature signature);
        /**
         * Get an item header from a vault
         *
         * @param vaultId - the id of the vault
         *
         * @param sequenceId - the id of the sequence where items are listed
         *
         * @param sequenceValue - an optional value of the sequence (at most one)
         *
         * @param itemId - the id of the item
         *
         * @param signature - the ownership signature
         *
         * @return EncryptedVaultItemHeader - at most one matching Vault item header
         *
         */
        Result<Set<EncryptedVaultItemHeader>> getItemHeader(QUID vaultId, QUID sequenceId, Set<Long> sequenceValue, QUID itemId, OwnershipSignature signature);
        /**
         * Query item headers of a vault
         *
         * @param vaultId - the id of the vault
         *
         * @param sequenceStates - the sequence states to query from
         *
         * @param signature - the ownership signature
         *
         * @return VaultItemQueryResults - the query results
         *
         */
        Result<VaultItemQueryResults> queryItemHeaders(QUID vaultId, Set<VaultSequenceState> sequenceStates,
                OwnershipSignature signature);
        /**
         * Open a streaming subscription to EncryptedVaultItemHeaders
         *
         * @param vaultId - the id of the vault
         *
         * @param signature - the ownership signature
         *
         * @param resultListener - receives the item headers
         *
         * @return the state of the subscription
         *
         */
        MultiResultState subscribeToItemHeaders(QUID vaultId, OwnershipSignature signature, MultiResultListener<EncryptedVaultItemHeader> resultListener);
    }

    /**
     * No instances are created; the class only groups the nested types and the two static
     * factories.
     */
    private Vault() {
    }
}
//CHECKSTYLE:ON
