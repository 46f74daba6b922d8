/*
 * Builds remote invocations, sends them through a Transport and turns the replies into results.
 * rpcCall writes a message header, an interchange header, an invocation header and the parameters
 * into a byte buffer. It then registers a one-shot listener, sends the bytes and returns a promise
 * that the listener or the send-failure callback fulfils later. subscriptionCall does the same for
 * multi-result calls, but when the transport already knows the subscription it reuses that
 * interchange header and sends nothing. Both paths share createMessageListener, which decodes each
 * reply, ignores replies for other calls and decides when the listener removes itself.
 */
package com.brinelia.linguafranca.wire.client;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
import com.brinelia.linguafranca.wire.types.ErrorMultiResultState;
import com.brinelia.linguafranca.wire.types.Failure;
import com.brinelia.linguafranca.wire.types.Header;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;
import com.brinelia.linguafranca.wire.types.InvocationHeader;
import com.brinelia.linguafranca.wire.types.ListenerMultiResultState;
import com.brinelia.linguafranca.wire.types.MessageListener;
import com.brinelia.linguafranca.wire.types.MultiResultListener;
import com.brinelia.linguafranca.wire.types.MultiResultState;
import com.brinelia.linguafranca.wire.types.PromiseResult;
import com.brinelia.linguafranca.wire.types.Result;
import com.brinelia.linguafranca.wire.types.ResultHeader;
import com.brinelia.linguafranca.wire.types.Sequence;
import com.brinelia.linguafranca.wire.types.ServiceResponseHeader;
import com.brinelia.linguafranca.wire.types.SubscriptionId;
import com.brinelia.linguafranca.wire.types.Transport;
import com.brinelia.linguafranca.wire.types.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds only static helpers and keeps no state of its own; pending calls live in the Transport's
 * listener registrations and in the promise or result listener each call is given.
 */
public class ClientCalls {

    /**
     * Returns at once: a parameter error yields an already-built Failure, otherwise an unfulfilled
     * PromiseResult that the reply listener or the send-error callback completes later.
     */
    public static <T> Result<T> rpcCall(Transport transport,
                                        Version releaseVersion, 
                                        String serviceName,
                                        String operationName,
                                        Transport.Consumer<InterchangeHeader> invocationLogger,
                                        ParamWriter paramWriter,
                                        ResultReader<T> resultReader,
                                        ClientLogger logger) {

        // create the interchange header
        final InterchangeHeader interchangeHeader = new InterchangeHeader(
                transport.getReturnChannelId(),
                transport.getNextCorrelationId(), serviceName, operationName);

        // The invocation is logged before any parameter is written, so it is logged even when the
        // parameters fail.
        invocationLogger.accept(interchangeHeader);


        // marshal the invocation
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final Header messageHeader = new Header(releaseVersion);
        try {
            // The writer is closed when this block ends, also on the early return below, and
            // before the buffer is read for sending.
            try (WireFormatWriter writer = new WireFormatWriter(out)) {
                writer.writeMessageHeader(messageHeader);
                writer.writeInterchangeHeader(interchangeHeader);
                writer.writeInvocationHeader(InvocationHeader.invoke(transport.getAppCredentials()));

                // A non-empty error list ends the call here, before any listener is registered or
                // any byte is sent, so nothing has to be cleaned up.
                Sequence<ErrorInfo> errorList = paramWriter.writeParams(interchangeHeader, writer);

                if (!errorList.isEmpty()) {
                    Result<T> result = new Failure<T>(errorList);
                    logger.logResult(interchangeHeader, result);
                    return result;
                }
            }
        } catch (IOException e) {
            // An IOException from writing reaches the caller as an unchecked exception rather than
            // as a Failure result.
            throw new RuntimeException(e.getMessage(), e);
        }

        // send the invocation
        final PromiseResult<T> promiseResult = new PromiseResult<T>();

        // create the message listener that will be notified of the result
        final MessageListener listener =
                createRpcListener(transport, interchangeHeader, resultReader, promiseResult, logger);

        // The listener is registered before send is called, so it is already in place for any
        // reply the transport delivers.
        transport.addMessageListener(listener);

        // send the bytes
        transport.send(out.toByteArray(), new Transport.Consumer<ErrorInfo>() {
            @Override
            public void accept(ErrorInfo errorInfo) {
                // when the bytes cannot be sent
                transport.removeMessageListener(listener);
                // If sending fails, the listener is removed first so that no later reply can
                // fulfil the same promise a second time, and the single ErrorInfo becomes the
                // Failure.
                promiseResult.fulfil(new Failure<T>(Sequence.create(errorInfo)));
            }
        });

        // return the result promise
        return promiseResult;
    }

    /**
     * Unlike rpcCall, results go to resultListener, which may be called many times; the returned
     * MultiResultState holds the listener and headers that were registered under subscriptionId.
     */
    public static <T> MultiResultState subscriptionCall(Transport transport,
                                                        Version releaseVersion,
                                                        String serviceName,
                                                        String operationName,
                                                        Transport.Consumer<InterchangeHeader> invocationLogger,
                                                        ParamWriter paramWriter,
                                                        ResultReader<T> resultReader,
                                                        ClientLogger logger,
                                                        SubscriptionId subscriptionId,
                                                        final MultiResultListener<T> resultListener) {

        // reuse the interchange header of an existing subscription, otherwise send a new invocation
        InterchangeHeader interchangeHeader = transport.getSubscriptionInterchangeHeader(subscriptionId);

        // A null header means the transport has no subscription under this id, so a new invocation
        // is marshalled and sent.
        if (interchangeHeader == null) {
            interchangeHeader = new InterchangeHeader(
                    transport.getReturnChannelId(),
                    transport.getNextCorrelationId(), serviceName, operationName);

            invocationLogger.accept(interchangeHeader);

            // marshal the invocation
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final Header messageHeader = new Header(releaseVersion);
            try {
                WireFormatWriter writer = new WireFormatWriter(out);
                // Java 9 form of try-with-resources on an existing final variable; the writer is
                // still closed on the early return below.
                try (writer) {
                    writer.writeMessageHeader(messageHeader);
                    writer.writeInterchangeHeader(interchangeHeader);

                    writer.writeInvocationHeader(InvocationHeader.invoke(transport.getAppCredentials()));

                    Sequence<ErrorInfo> errorList = paramWriter.writeParams(interchangeHeader, writer);

                    if (!errorList.isEmpty()) {
                        Result<T> result = new Failure<T>(errorList);
                        logger.logResult(interchangeHeader, result);
                        // The parameter failure is delivered to the listener synchronously, before
                        // this method returns, and the returned ErrorMultiResultState carries only
                        // the interchange header since nothing was registered.
                        resultListener.accept(result);
                        return new ErrorMultiResultState(interchangeHeader);
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException(e.getMessage(), e);
            }

            // send the invocation
            final SubscriptionId subscriptionId_ = subscriptionId;

            // create the message listener that will be notified of the result
            final MessageListener listener =
                    createSubListener(transport, interchangeHeader, resultReader, resultListener, subscriptionId_, logger);

            // remember the listener
            transport.addSubscriptionMessageListener(subscriptionId, listener, interchangeHeader);

            // send the bytes
            transport.send(out.toByteArray(), new Transport.Consumer<ErrorInfo>() {
                @Override
                public void accept(ErrorInfo errorInfo) {
                    // A send failure unregisters this subscription's listener and reports the
                    // error through the same resultListener that would have received results.
                    transport.removeSubscriptionMessageListener(subscriptionId_, listener);
                    resultListener.accept(new Failure<T>(Sequence.create(errorInfo)));
                }
            });

            // Built with the same header, subscription id and listener that were registered, so
            // the state refers to exactly this registration.
            return new ListenerMultiResultState(transport, messageHeader, interchangeHeader,
                    subscriptionId, listener, logger);

        } else {

            // Existing subscription: the reused header is logged again, but no invocation is sent;
            // the new listener only hears replies whose interchange header matches the one already
            // on the wire.
            invocationLogger.accept(interchangeHeader);

            final MessageListener listener =
                    createSubListener(transport, interchangeHeader, resultReader, resultListener, subscriptionId, logger);

            // synthesise the call
            final Header messageHeader = new Header(releaseVersion);

            // remember the listener
            transport.addSubscriptionMessageListener(subscriptionId, listener, interchangeHeader);

            // The message header here is built only for the returned state, as nothing is sent on
            // this path.
            return new ListenerMultiResultState(transport, messageHeader, interchangeHeader,
                    subscriptionId, listener, logger);
        }
    }

    /**
     * Subscription flavour: the listener stays registered after a successful result, unregisters
     * by subscription id, and passes every result to resultListener.
     */
    private static <T> MessageListener createSubListener(final Transport transport,
                                                         InterchangeHeader interchangeHeader,
                                                         ResultReader<T> resultReader,
                                                         final MultiResultListener<T> resultListener,
                                                         final SubscriptionId subscriptionId,
                                                         ClientLogger logger) {
        return createMessageListener(interchangeHeader, resultReader, true,
                new Transport.Consumer<MessageListener>() {
                    @Override
                    public void accept(MessageListener messageListener) {
                        transport.removeSubscriptionMessageListener(subscriptionId, messageListener);
                    }
                },
                new Transport.Consumer<Result<T>>() {
                    @Override
                    public void accept(Result<T> result) {
                        resultListener.accept(result);
                    }
                },
                logger);
    }

    /**
     * RPC flavour: the listener unregisters on the first reply it accepts, and that result fulfils
     * the promise.
     */
    private static <T> MessageListener createRpcListener(final Transport transport,
                                                         InterchangeHeader interchangeHeader,
                                                         ResultReader<T> resultReader,
                                                         final PromiseResult<T> promiseResult,
                                                         ClientLogger logger) {
        return createMessageListener(interchangeHeader, resultReader, false,
                new Transport.Consumer<MessageListener>() {
                    @Override
                    public void accept(MessageListener messageListener) {
                        transport.removeMessageListener(messageListener);
                    }
                },
                new Transport.Consumer<Result<T>>() {
                    @Override
                    public void accept(Result<T> result) {
                        promiseResult.fulfil(result);
                    }
                },
                logger);
    }

    /**
     * Each payload is read as message header, service response header and then, unless it carries
     * an error, a result header followed by either the typed result or a list of errors. isMulti
     * only decides whether a successful reply keeps the listener registered.
     */
    private static <T> MessageListener createMessageListener(final InterchangeHeader interchangeHeader,
                                                             final ResultReader<T> resultReader,
                                                             final boolean isMulti,
                                                             final Transport.Consumer<MessageListener> removeListener,
                                                             final Transport.Consumer<Result<T>> resultConsumer,
                                                             final ClientLogger logger) {
        return new MessageListener() {

            // The unchecked warning comes from the raw Sequence returned by the error-list
            // unmarshaller below.
            @SuppressWarnings({"unchecked", "RedundantCast"})
            @Override
            public void onMessage(byte[] payload) {
                WireFormatReader reader = null;
                ServiceResponseHeader serviceResponseHeader = null;
                try {
                    reader = new WireFormatReader(new ByteArrayInputStream(payload));

                    reader.readMessageHeader();
                    serviceResponseHeader = reader.readServiceResponseHeader();

                    // optionally, check that this message correlates with the invocation
                    if (serviceResponseHeader.isInterchangeHeader()) {
                        // A reply tagged for another call is skipped without removing the
                        // listener; a reply with no interchange header skips this check and is
                        // taken as this call's.
                        if (!(interchangeHeader.equals(serviceResponseHeader.getInterchangeHeader()))) {
                            return;
                        }
                    }

                    // if the response contains an error info, then notify the result and remove myself
                    if (serviceResponseHeader.isErrorInfo()) {
                        // on the client side, for no matter what reason, stop listening for further events
                        removeListener.accept(this);
                        // create a failure result
                        Result<T> result = new Failure<T>(Sequence.create(serviceResponseHeader.getErrorInfo()));
                        // and notify of it
                        consumeWithLogging(result);
                        // The failure built from the error info is logged and delivered only after
                        // the listener is removed, for RPC and subscription alike.
                        return;
                    }

                    // if it's not a subscription call, then remove the listener
                    if (!isMulti) removeListener.accept(this);

                    // read the result start
                    ResultHeader resultHeader = reader.readResultStart();

                    // if the result is successful, then dispatch to the reader ...
                    if (resultHeader.isSuccess()) {
                        // On success the reader, now positioned after the result start, goes to
                        // the caller's ResultReader. An RPC listener was already removed just
                        // above, while a subscription listener stays for further results.
                        consumeWithLogging(resultReader.readResult(reader));
                        return;
                    }

                    // otherwise stop listening and return a failure
                    removeListener.accept(this);


                    // For a failed result the remaining payload is read as a sequence of ErrorInfo
                    // values, and the listener has already been removed.
                    Sequence<ErrorInfo> errorInfos = (Sequence<ErrorInfo>) Sequence.
                            unmarshaller(ErrorInfo.unmarshaller).unmarshal(reader);

                    consumeWithLogging(new Failure<T>(errorInfos));

                } catch (Exception e) {
                    // a call whose listener is removed hears nothing more, so it fails with what could not be read
                    if (!isMulti && serviceResponseHeader != null) {
                        // Only RPC calls whose service response header was read get this Failure;
                        // a subscription gets no result here, and neither does a reply whose
                        // headers could not be read.
                        consumeWithLogging(new Failure<T>(Sequence.create(new ErrorInfo(ErrorInfo.INVALID_OPERATION_RESULT, e.getMessage()))));
                    }
                    // The exception also propagates to the transport code that called onMessage,
                    // after any failure above has been delivered.
                    throw new RuntimeException(e.getMessage(), e);
                } finally {
                    if (reader != null) {
                        try {
                            // Three readEnd calls run and then close, and any exception from them
                            // is swallowed, so this cleanup never replaces the outcome or
                            // exception from above.
                            reader.readEnd();
                            reader.readEnd();
                            reader.readEnd();
                            reader.close();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                }
            }

            // Every result is logged with this call's interchange header before it is handed on,
            // so the log entry always comes before delivery.
            private void consumeWithLogging(Result<T> result) {
                logger.logResult(interchangeHeader, result);
                resultConsumer.accept(result);
            }
        };
    }

    /**
     * Called once per new invocation, after the headers are written; a non-empty returned sequence
     * aborts the call unsent, while an IOException surfaces as a RuntimeException.
     */
    public interface ParamWriter {
        /**
         * Write a set of parameters to the output
         * and return any errors that resulted from writing the parameters
         */
        Sequence<ErrorInfo> writeParams(InterchangeHeader interchangeHeader, WireFormatWriter writer) throws IOException;
    }
    /**
     * Used only when the result header reports success, with the reader positioned after the
     * result start; the Result it returns is logged and delivered unchanged.
     */
    public interface ResultReader<T> {
        Result<T> readResult(WireFormatReader reader) throws IOException;
    }
}
