/*
 * Defines one remote operation, authorizeApp, which takes an app id, app secret, user id and user
 * secret and yields a String, with both its calling and serving sides. The client proxy validates
 * the arguments, writes the four strings in order through ClientCalls.rpcCall and validates the
 * String it reads back. The server invoker dispatches on the operation name, reads the same four
 * strings in the same order, validates them, and calls the supplied implementation under timers
 * and metrics. It then marshals a success or failure reply to the responder. Validator is shared
 * by both sides, so argument and result rules stay identical, and both invocation log lines mask
 * the two secrets.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.client.ClientCalls;
import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.logging.InvocationLogger;
import com.brinelia.linguafranca.wire.metrics.MetricsCollector;
import com.brinelia.linguafranca.wire.service.ServiceInvoker;
import com.brinelia.linguafranca.wire.types.DebugInfoItem;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.Failure;
import com.brinelia.linguafranca.wire.types.Header;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.Responder;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.Set;
import com.brinelia.linguafranca.wire.types.Success;
import com.brinelia.linguafranca.wire.types.Transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class AppAuthorizationService {

    //
    //        Interfaces for application code
    //

    public interface Interface {
        /**
         * Application-facing contract served by the client proxy returned from createClient.
         */
        Result<String> authorizeApp(String appId, String appSecret, String userId, String userSecret);
    }

    /**
     * Contract a server implementation provides; _cancelOperation is reached through
     * Invoker.cancel after the cancellation has been logged.
     */
    public interface ServiceInterface {
        Result<String> authorizeApp(String appId, String appSecret, String userId, String userSecret);

        void _cancelOperation(InterchangeHeader header);
    }

    //
    //        Client proxy implementation
    //

    private AppAuthorizationService() {
    }

    /**
     * The proxy only stores the transport and logger; no remote work happens until authorizeApp is
     * called.
     */
    public static Interface createClient(Transport transport, ClientLogger logger) {
        return new Client(transport, logger);
    }

    private static class Client implements Interface {
        private final Transport transport;
        private final ClientLogger logger;

        Client(Transport transport, ClientLogger logger) {
            this.transport = transport;
            this.logger = logger;
        }

        @Override
        public Result<String> authorizeApp(final String appId, final String appSecret, final String userId, final String userSecret) {

            // The operation name passed here must match a case in Invoker.invoke, since the server
            // selects the handler by that name and answers unknown names with a failure reply.
            return ClientCalls.rpcCall(
                    transport,
                    $ReleaseVersion.VERSION,
                    "AppAuthorizationService",
                    "authorizeApp",
                    new Transport.Consumer<InterchangeHeader>() {
                        @Override
                        public void accept(InterchangeHeader _ih) {
                            // Secrets are masked so they never reach the logs
                            logger.logInvocation(_ih, "Invoking with parameters: (appId: {}, appSecret: {}, userId: {}, userSecret: {})", appId, "***", userId, "***");
                        }
                    },
                    new ClientCalls.ParamWriter() {
                        @Override
                        public Sequence<ErrorInfo> writeParams(InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                            // Validation runs before any bytes are written, so a rejected call
                            // writes no parameters; a null argument throws
                            // IllegalArgumentException out of this writer.
                            Sequence<ErrorInfo> _errors = Validator.authorizeApp_validateArguments(appId, appSecret, userId, userSecret);
                            if (!_errors.isEmpty()) {
                                return _errors;
                            } else {
                                _w.writeString(appId);
                            }
                            // The write order appId, appSecret, userId, userSecret must match the
                            // read order in AuthorizeAppTuple, because the strings are read by
                            // position, not by name.
                            _w.writeString(appSecret);
                            _w.writeString(userId);
                            _w.writeString(userSecret);

                            return _errors;
                        }
                    },
                    new ClientCalls.ResultReader<String>() {
                        @Override
                        public Result<String> readResult(WireFormatReader _r) throws IOException {
                            String _result = _r.readString();
                            // A null string in the reply raises IllegalArgumentException; any
                            // other string is wrapped in a Success.
                            return Validator.authorizeApp_validateResult(_result);
                        }
                    },
                    logger
            );
        }
    }

    //
    //        Server skeleton implementation
    //

    public static ServiceInvoker createInvoker(ServiceInterface implementation, InvocationLogger invocationLogger, MetricsCollector metricsCollector) {
        return new Invoker(implementation, invocationLogger, metricsCollector);
    }

    /**
     * Server-side dispatcher that turns one decoded request into one reply sent through the
     * Responder.
     */
    private static class Invoker implements ServiceInvoker {
        private final ServiceInterface implementation;
        private final InvocationLogger invocationLogger;
        private final MetricsCollector metricsCollector;

        Invoker(ServiceInterface implementation, InvocationLogger invocationLogger, MetricsCollector metricsCollector) {
            this.implementation = implementation;
            this.invocationLogger = invocationLogger;
            this.metricsCollector = metricsCollector;
        }

        @Override
        public void invoke(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
            // Dispatch is by operation name only; any name other than authorizeApp gets a failure
            // reply instead of an exception.
            switch (header.getOperationName()) {
                case "authorizeApp":
                    invokeAuthorizeApp(header, r, responder);
                    break;
                default:
                    unknownOperation(header, responder);
                    break;
            }
        }

        @Override
        public String getServiceName() {
            return "AppAuthorizationService";
        }


        @Override
        public void cancel(InterchangeHeader header) {
            invocationLogger.logCancellation(header);
            implementation._cancelOperation(header);
        }

        //
        //        Unknown operation invocation
        //

        private final void unknownOperation(InterchangeHeader header, Responder responder) throws IOException {
            // Builds a complete reply: a message header with the release version, then the
            // request's interchange header echoed back, then a failure holding one ErrorInfo with
            // code 102, a readable message, and the service and operation names as debug items.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            String message = "Unknown operation: " + header.getOperationName() + " on service: AppAuthorizationService";
            final DebugInfoItem serviceDebugInfo = new DebugInfoItem("serviceName", "AppAuthorizationService");
            final DebugInfoItem operationDebugInfo = new DebugInfoItem("operationName", header.getOperationName());
            w.writeFailure(Sequence.create(new ErrorInfo[]{new ErrorInfo(102, message, Set.create(new DebugInfoItem[]{serviceDebugInfo, operationDebugInfo}))}));
            w.close();
            responder.send(out.toByteArray(), header);
        }

        //
        //        AppAuthorizationService::authorizeApp method invocation
        //

        private static class AuthorizeAppTuple {
            private final String appId;
            private final String appSecret;
            private final String userId;
            private final String userSecret;

            /**
             * Reads the four strings by position in the order the client writes them; reordering
             * either side would swap values such as appId and userId without any error.
             */
            AuthorizeAppTuple(WireFormatReader r) throws IOException {
                appId = r.readString();
                appSecret = r.readString();
                userId = r.readString();
                userSecret = r.readString();
            }
        }

        /**
         * A success reply carries a success header followed by the string, while a failure reply
         * carries only the error sequence; both echo the request's interchange header.
         */
        private final void marshalAuthorizeAppResult(InterchangeHeader header, Result<String> result, ByteArrayOutputStream out) throws IOException {
            WireFormatWriter w = new WireFormatWriter(out);
            w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
            w.writeInterchangeHeader(header);
            if (result.isSuccess()) {
                w.writeSuccessHeader();
                //noinspection ConstantConditions
                w.writeString(result.getResult());
            } else {
                w.writeFailure(result.getErrors());
            }

            w.close();
        }

        private final void invokeAuthorizeApp(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
            // Times only the decoding of the four strings; the finally block stops the timer even
            // when reading throws.
            Object unmarshallingTimerContext = metricsCollector.startTimer("AppAuthorizationService", "authorizeApp", "unmarshalling.elapsed");
            AuthorizeAppTuple _tuple;
            try {
                _tuple = new AuthorizeAppTuple(r);
            } finally {
                metricsCollector.stopTimer(unmarshallingTimerContext);
            }
            // Three end markers are consumed after the arguments, and the reader's position after
            // them is recorded as the request's unmarshalling byte count.
            r.readEnd();
            r.readEnd();
            r.readEnd();
            metricsCollector.updateHistogram("AppAuthorizationService", "authorizeApp", "unmarshalling.bytes", r.getPosition());

            Result<String> result;

            // The same Validator runs again on the decoded arguments, so a null argument throws
            // IllegalArgumentException here, outside the try below, rather than becoming a Failure
            // reply.
            Sequence<ErrorInfo> _errorList = Validator.authorizeApp_validateArguments(_tuple.appId, _tuple.appSecret, _tuple.userId, _tuple.userSecret);
            if (!_errorList.isEmpty()) {
                result = new Failure<>(_errorList);
            } else {
                try {
                    // Secrets are masked so they never reach the logs
                    invocationLogger.logInvocation(header, "AppAuthorizationService.authorizeApp(appId: {}, appSecret: {}, userId: {}, userSecret: {})", _tuple.appId, "***", _tuple.userId, "***");
                    metricsCollector.mark("AppAuthorizationService", "authorizeApp", "invocation");
                    Object invocationTimerContext = metricsCollector.startTimer("AppAuthorizationService", "authorizeApp", "invocation.elapsed");
                    try {
                        // The implementation may return a Failure; only a Success is revalidated
                        // and logged, and a Failure goes straight to marshalling.
                        result = implementation.authorizeApp(_tuple.appId, _tuple.appSecret, _tuple.userId, _tuple.userSecret);
                    } finally {
                        metricsCollector.stopTimer(invocationTimerContext);
                    }
                    if (result.isSuccess()) {
                        // A null success value makes the Validator throw; the catch below logs
                        // that error and rethrows it, so no reply is sent for that request.
                        result = Validator.authorizeApp_validateResult(result.getResult());
                        invocationLogger.logResult(header, "AppAuthorizationService.authorizeApp: {} ", result);
                    }
                } catch (Exception e) {
                    // Any exception from the implementation or from result validation is logged
                    // and rethrown wrapped in a RuntimeException, so the caller of invoke, not the
                    // Responder, has to deal with it.
                    invocationLogger.logError(header, e);

                    throw new RuntimeException(e.getMessage(), e);
                }
            }

            // Reply bytes are built in memory first so their size can be recorded in the
            // marshalling histogram before sending.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Object marshallingTimerContext = metricsCollector.startTimer("AppAuthorizationService", "authorizeApp", "marshalling.elapsed");
            try {
                marshalAuthorizeAppResult(header, result, out);
            } finally {
                metricsCollector.stopTimer(marshallingTimerContext);
            }
            metricsCollector.updateHistogram("AppAuthorizationService", "authorizeApp", "marshalling.bytes", out.size());

            responder.send(out.toByteArray(), header);
        }

    }

    //
    //        Messages validations
    //

    private static class Validator {
        /**
         * Shared by client and server; each null argument throws IllegalArgumentException on its
         * own, checked in parameter order, so the returned sequence has no entries whenever the
         * method returns normally.
         */
        static Sequence<ErrorInfo> authorizeApp_validateArguments(final String appId, final String appSecret, final String userId, final String userSecret) {
            ArrayList<ErrorInfo> _errorList = new ArrayList<>();
            if (appId == null) {
                throw new IllegalArgumentException("appId must not be null");
            }
            if (appSecret == null) {
                throw new IllegalArgumentException("appSecret must not be null");
            }
            if (userId == null) {
                throw new IllegalArgumentException("userId must not be null");
            }
            if (userSecret == null) {
                throw new IllegalArgumentException("userSecret must not be null");
            }
            return Sequence.fromCollection(_errorList);
        }

        /**
         * Null is the only rejected result; any non-null string becomes a Success.
         */
        static Result<String> authorizeApp_validateResult(final String result) {
            if (result == null) {
                throw new IllegalArgumentException("result must not be null");
            }
            return new Success<>(result);
        }

    }

}
