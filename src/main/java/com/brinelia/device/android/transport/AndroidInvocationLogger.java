/*
 * Routes wire-layer invocation events to SLF4J, logging calls, cancellations and results at debug
 * level and failures at error level. The headers are ignored except for the operation name shown
 * on cancellations.
 */
package com.brinelia.device.android.transport;

import com.brinelia.linguafranca.wire.logging.InvocationLogger;
import com.brinelia.linguafranca.wire.types.InterchangeHeader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Invocation logger accepts the logged message with arguments from a Service.
 */
public class AndroidInvocationLogger implements InvocationLogger {

    private final Logger log = LoggerFactory.getLogger( getClass() );

    @Override
    public void logInvocation( InterchangeHeader requestHeader, String format, Object... args )  {
        // The guard skips the call entirely when debug output is off.
        if ( log.isDebugEnabled() ) {
            log.debug( format, args );
        }
    }

    @Override
    public void logCancellation( InterchangeHeader cancelHeader )  {
        if ( log.isDebugEnabled() ) {
            log.debug( "{} Cancel", cancelHeader.getOperationName() );
        }
    }

    @Override
    public void logResult( InterchangeHeader responseHeader, String format, Object result )  {
        if ( log.isDebugEnabled() ) {
            // The format should contain one {} placeholder, which is filled with the result.
            log.debug( format, result );
        }
    }

    @Override
    public void logError( InterchangeHeader responseHeader, Throwable failure )  {
        if ( log.isErrorEnabled() ) {
            // The message used as log text may be null; the stack trace still comes from the
            // throwable.
            log.error( failure.getMessage(), failure );
        }
    }
}
