/*
 * Defines a remote "Ping" service with one parameterless operation, "ping", that returns a
 * boolean, along with a client stub and a server-side invoker. createClient wraps a Transport in
 * Client, whose ping passes ClientCalls.rpcCall a logging callback, a writer that sends no
 * parameters, and a reader that decodes the boolean reply and runs it through Validator.
 * createInvoker wraps a ServiceInterface implementation in Invoker, which dispatches incoming
 * calls by operation name. The invoker times both the implementation call and the reply
 * marshalling, then sends the encoded reply through the Responder. Both sides use the same
 * Validator, so client and server accept the same results.
 */
package com.brinelia.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.client.ClientCalls;
import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.logging.InvocationLogger;
import com.brinelia.linguafranca.wire.metrics.MetricsCollector;
import com.brinelia.linguafranca.wire.service.ServiceInvoker;
import com.brinelia.linguafranca.wire.types.DebugInfoItem;
import com.brinelia.linguafranca.wire.types.ErrorInfo;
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

public class Ping
{
    /**
     * This is the client-facing view; ServiceInterface adds _cancelOperation, which only the
     * server side implements.
     */
    public interface Interface
    {
        Result<Boolean> ping();
    }
    public interface ServiceInterface
    {
        Result<Boolean> ping();
        void _cancelOperation( InterchangeHeader header );
    }
    private static class Client implements Interface
    {
        private final Transport transport;
        private final ClientLogger logger;

        Client( Transport transport, ClientLogger clientLogger )
        {
            this.transport = transport;
            this.logger = clientLogger;
        }

        public Result<Boolean> ping( )
        {
            // Identifies the call by the release version, the service name "Ping" and the
            // operation name "ping"; the invoker on the server side dispatches on that operation
            // name.
            return ClientCalls.rpcCall(
                transport,
                com.brinelia.common.$ReleaseVersion.VERSION,

                "Ping",
                "ping",

                new Transport.Consumer<InterchangeHeader>() {
                    public void accept( InterchangeHeader _ih ) {
                        logger.logInvocation( _ih, "Invoking with parameters: ()" );
                    }
                },

                new ClientCalls.ParamWriter() {
                    public Sequence<ErrorInfo> writeParams( InterchangeHeader _ih, WireFormatWriter _w ) throws IOException {
                        // There are no parameters, so nothing is written and no validation errors
                        // are reported.
                        return Sequence.<ErrorInfo>empty();
                    }
                },

                new ClientCalls.ResultReader<Boolean>() {
                    public Result<Boolean> readResult( WireFormatReader _r ) throws IOException {
                        // A successful reply carries one boolean, which passes through the same
                        // Validator the server used.
                        boolean _result = _r.readBoolean();
                        return Validator.ping_validateResult( _result );
                    }
                },
                logger
            );
        }

    }

    private static class Invoker implements ServiceInvoker
    {

        private final ServiceInterface implementation;
        private final InvocationLogger invocationLogger;
        private final MetricsCollector metricsCollector;

        Invoker( ServiceInterface implementation, InvocationLogger invocationLogger, MetricsCollector metricsCollector )
        {
            this.implementation = implementation;
            this.invocationLogger = invocationLogger;
            this.metricsCollector = metricsCollector;
        }

        @Override
        public void invoke( InterchangeHeader header, WireFormatReader r, Responder responder ) throws IOException
        {
            // The string switch is case-sensitive, so any operation name other than exactly "ping"
            // gets an error reply instead of an exception.
            switch ( header.getOperationName() )
            {
            case "ping":
                invokePing( header, r, responder );
                break;

            default:
                unknownOperation( header, responder );
                break;
            }
        }

        @Override
        public String getServiceName()
        {
            return "Ping";
        }

        @Override
        public void cancel( InterchangeHeader header )
        {
            // Logging happens before delegating, so the cancellation is recorded even if the
            // implementation throws.
            invocationLogger.logCancellation( header );
            implementation._cancelOperation( header );
        }

        /**
         * Builds a complete reply: a message header with the release version, the caller's
         * interchange header echoed back, then a failure holding one ErrorInfo with code 102, a
         * readable message and debug items naming the service and the operation. For an operation
         * "pong" the message reads "Unknown operation: pong on service: Ping".
         */
        private final void unknownOperation( InterchangeHeader header, Responder responder ) throws IOException
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            WireFormatWriter w = new WireFormatWriter( out );
            w.writeMessageHeader( new Header( com.brinelia.common.$ReleaseVersion.VERSION ) );
            w.writeInterchangeHeader( header );
            String message = "Unknown operation: " + header.getOperationName() + " on service: Ping";
            DebugInfoItem serviceDebugInfo = new DebugInfoItem( "serviceName", "Ping" );
            DebugInfoItem operationDebugInfo = new DebugInfoItem( "operationName", header.getOperationName() );
            w.writeFailure( Sequence.create( new ErrorInfo( 102, message, Set.create( serviceDebugInfo, operationDebugInfo ) ) ) );
            w.close();
            responder.send( out.toByteArray(), header );
        }

        /**
         * Writes the reply into out as a message header, the echoed interchange header, and then
         * either a success header followed by the boolean or the failure's error list.
         */
        private final void marshalPingResult( InterchangeHeader header, Result<Boolean> result, ByteArrayOutputStream out ) throws IOException
        {
            WireFormatWriter w = new WireFormatWriter( out );
            w.writeMessageHeader( new Header( com.brinelia.common.$ReleaseVersion.VERSION ) );
            w.writeInterchangeHeader( header );

            // Write the result.
            if ( result.isSuccess() )
            {
                w.writeSuccessHeader();
                w.writeBoolean( result.getResult() );
            }
            else
            {
                w.writeFailure( result.getErrors() );
            }
            w.close();
        }
        private final void invokePing( InterchangeHeader header, WireFormatReader r, Responder responder ) throws IOException
        {
            // The operation has no parameters; consume the remaining end markers.
            r.readEnd();
            r.readEnd();
            r.readEnd();
            Result<Boolean> result;
            try
            {
                // Logging, the invocation counter and the timer all use the service and operation
                // names as metric keys.
                invocationLogger.logInvocation( header, "Ping.ping()" );
                metricsCollector.mark( "Ping", "ping", "invocation" );
                @SuppressWarnings( "resource" )
                Object invocationTimerContext = metricsCollector.startTimer( "Ping", "ping", "invocation.elapsed" );
                // The finally block stops the elapsed-time timer even when the implementation
                // throws.
                try
                {
                    result = implementation.ping();
                }
                finally
                {
                    metricsCollector.stopTimer( invocationTimerContext );
                }
                // Validate the result.
                if ( result.isSuccess() )
                {
                    // Only successful results are revalidated and logged; a failure result from
                    // the implementation is marshalled unchanged.
                    result = Ping.Validator.ping_validateResult( result.getResult() );
                    invocationLogger.logResult( header, "Ping.ping: {} ", result );
                }
            }
            catch ( Exception e )
            {
                // Any exception from the implementation or from validation is logged and rethrown
                // as RuntimeException, so no reply is sent through the responder for this call.
                invocationLogger.logError( header, e );
                throw new RuntimeException( e.getMessage(), e );
            }
            // Marshalling is timed separately from the invocation, and the encoded size in bytes
            // feeds a histogram.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            @SuppressWarnings( "resource" )
            Object marshallingTimerContext = metricsCollector.startTimer( "Ping", "ping", "marshalling.elapsed" );
            try
            {
                marshalPingResult( header, result, out );
            }
            finally
            {
                metricsCollector.stopTimer( marshallingTimerContext );
            }
            metricsCollector.updateHistogram( "Ping", "ping", "marshalling.bytes", out.size() );
            // The reply is sent only after it has been fully encoded into memory.
            responder.send( out.toByteArray(), header );
        }
    }

    // Validation of operation results; a boolean ping result needs no checks beyond marshalling.
    private static class Validator
    {
        /**
         * Always wraps the value in Success; both Client.ping and invokePing route their result
         * through here.
         */
        static Result<Boolean> ping_validateResult( boolean result )
        {
            return new Success<Boolean>( result );
        }
    }

    /**
     * The constructor is private so the class is never instantiated; it only groups the nested
     * types and the two factories.
     */
    private Ping()
    {
    }

    /** Create a client for the <code>Ping</code> service using the given transport. */
    public static Interface createClient( Transport transport, ClientLogger clientLogger )
    {
        return new Client( transport, clientLogger );
    }

    /**
     * Create an invoker for the <code>Ping</code> service using the specified service interface implementation.
     */
    public static ServiceInvoker createInvoker( ServiceInterface implementation, InvocationLogger invocationLogger,
                                                MetricsCollector metricsCollector )
    {
        // Each invoker keeps its implementation, logger and metrics collector in final fields and
        // holds no per-call state.
        return new Invoker( implementation, invocationLogger, metricsCollector );
    }
}
