/*
 * Defines the Conversations remote service as a client proxy and a service-side dispatcher that
 * share one Validator. On the client, each method hands ClientCalls a logging closure, a writer
 * that validates and then marshals the arguments, and a reader that unmarshals and validates the
 * reply. On the service, Invoker picks a handler by operation name, reads the arguments into a
 * per-operation tuple, validates them and calls the ServiceInterface implementation. It then
 * validates a successful result and writes a message header, the interchange header and a Success
 * or Failure body into a buffer sent through the Responder. The order in which the client writes
 * arguments must match the order in which each tuple reads them. subscribe differs: the client
 * gets a MultiResultState, and the service may push any number of results through a listener, each
 * sent as its own reply.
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
import com.brinelia.linguafranca.wire.types.ByteSequence;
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

/**
 * Holder for the service's types, with a private constructor; the private Client and Invoker can
 * only be obtained through the two static factories at the end.
 */
public class Conversations {

  /**
   * Client-side view of the Conversations interface.
   * The Wire Runtime will always validate the result.
   */
  public interface Interface {
     
    Result<ConversationPublishResult> publish(
      QUID queueId,
      EncryptedConversationItem item,
      OwnershipSignature signature
    );

    /**
     * after and fetchSize are Sets that act as optional values: the Validator accepts zero or one
     * element, so an empty set means the value is absent and a set of two or more is rejected
     * before anything is sent.
     */
    Result<ConversationQueryItemsResult> queryItems(
      QUID queueId,
      Set<ByteSequence> after,
      Set<Integer> fetchSize,
      OwnershipSignature signature
    );

    Result<ConversationAckResult> acknowledgeReceipt(
      QUID queueId,
      ByteSequence upTo,
      OwnershipSignature signature
    );

    /**
     * Unlike the other methods this returns a MultiResultState instead of a Result; each value or
     * failure is delivered to the supplied listener as it arrives.
     */
    MultiResultState subscribe(
      QUID queueId,
      OwnershipSignature signature,
      MultiResultListener<ConversationItemWithSequenceValue> _resultListener
    );

  }
  
  /**
   * Its only fields are the transport and the logger, both set once in the constructor; each call
   * builds its own closures and writer state inside ClientCalls.
   */
  private static class Client implements Interface {
  
    /**
     * Passed to every ClientCalls call; its return channel id is also part of each SubscriptionId
     * built by subscribe.
     */
    private final Transport transport;
    private final ClientLogger logger;
    
    Client(Transport transport, ClientLogger clientLogger) {
      this.transport = transport;
      this.logger = clientLogger;
    }
  
    @Override
    public Result<ConversationPublishResult> publish(
      final QUID queueId,
      final com.brinelia.common.EncryptedConversationItem item,
      final com.brinelia.common.OwnershipSignature signature
    ) {
      // rpcCall receives three closures: one logs the call, one validates and writes the
      // arguments, and one reads the reply. The writer returns the validation errors, and a
      // non-empty list returns before any argument is written. A null argument makes the Validator
      // throw IllegalArgumentException instead of producing an error entry.
      return ClientCalls.rpcCall(
        // The transport
        transport,
        // The WireRuntime version
        $ReleaseVersion.VERSION,
        // The service name
        "Conversations",
        // The method name
        "publish",
        // The logger
        (InterchangeHeader _ih) -> logger.logInvocation(_ih, "Invoking with parameters: (queueId: {}, item: {}, signature: {})",
          queueId, item, signature),
        // The parameter writer
        (InterchangeHeader _ih, WireFormatWriter _w) -> {
          // An empty sequence means the arguments passed every check; publish has no size or range
          // constraints, so this list can only be empty or the call throws on a null.
          Sequence<com.brinelia.linguafranca.wire.types.ErrorInfo> _errors = Validator.publish_validateArguments(queueId,item,signature);
          if (!_errors.isEmpty()) {
            return _errors;
          }
          // The write order queueId, item, signature must stay identical to the read order in
          // PublishTuple, because the service reads the fields back positionally.
          _w.writeQUID(queueId);
          EncryptedConversationItem.marshaller.marshal(item, _w);
          OwnershipSignature.marshaller.marshal(signature, _w);
          // The empty error sequence is returned after writing so the caller can tell that the
          // arguments were marshalled.
          return _errors;
        },
        // The result reader
        (WireFormatReader _r) -> {
          // The reply body is unmarshalled first, then passed to the Validator, which throws on a
          // null payload and otherwise wraps it in a Success.
          ConversationPublishResult _result = ConversationPublishResult.unmarshaller.unmarshal(_r);
          return Validator.publish_validateResult(_result);
        },
        // The logger
        logger
      );
    }
    
    @Override
    public Result<ConversationQueryItemsResult> queryItems(
      final QUID queueId,
      final com.brinelia.linguafranca.wire.types.Set<ByteSequence> after,
      final com.brinelia.linguafranca.wire.types.Set<java.lang.Integer> fetchSize,
      final com.brinelia.common.OwnershipSignature signature
    ) {
      // Same closure layout as publish; the only differences are the two optional Set arguments
      // and their size checks.
      return ClientCalls.rpcCall(
        // The transport
        transport,
        // The WireRuntime version
        $ReleaseVersion.VERSION,
        // The service name
        "Conversations",
        // The method name
        "queryItems",
        // The logger
        (InterchangeHeader _ih) -> logger.logInvocation(_ih, "Invoking with parameters: (queueId: {}, after: {}, fetchSize: {}, signature: {})",
          queueId, after, fetchSize, signature),
        // The parameter writer
        (InterchangeHeader _ih, WireFormatWriter _w) -> {
          // Both size checks run and their errors accumulate. For example, an after set with 2
          // elements and a fetchSize set with 3 produce two ErrorInfo entries with code 103, and
          // nothing is written.
          Sequence<com.brinelia.linguafranca.wire.types.ErrorInfo> _errors = Validator.queryItems_validateArguments(queueId,after,fetchSize,signature);
          if (!_errors.isEmpty()) {
            return _errors;
          }
          _w.writeQUID(queueId);
          // A Set is written through a marshaller built from its element marshaller; after goes
          // first and fetchSize second, matching the reads in QueryItemsTuple.
          Set.marshaller(ByteSequence.marshaller)
            .marshal(after, _w);
          // fetchSize elements are written with the 32-bit integer marshaller, so QueryItemsTuple
          // has to read them with the matching int32 unmarshaller.
          Set.marshaller(
            WireFormatPrimitiveMarshallers.int32Marshaller
          ).marshal(fetchSize, _w);
          OwnershipSignature.marshaller.marshal(signature, _w);
          return _errors;
        },
        // The result reader
        (WireFormatReader _r) -> {
          ConversationQueryItemsResult _result = ConversationQueryItemsResult.unmarshaller.unmarshal(_r);
          return Validator.queryItems_validateResult(_result);
        },
        // The logger
        logger
      );
    }
    
    @Override
    public Result<ConversationAckResult> acknowledgeReceipt(
      final QUID queueId,
      final ByteSequence upTo,
      final com.brinelia.common.OwnershipSignature signature
    ) {
      // upTo is a single required ByteSequence, not an optional Set, so its validation only
      // rejects null.
      return ClientCalls.rpcCall(
        // The transport
        transport,
        // The WireRuntime version
        $ReleaseVersion.VERSION,
        // The service name
        "Conversations",
        // The method name
        "acknowledgeReceipt",
        // The logger
        (InterchangeHeader _ih) -> logger.logInvocation(_ih, "Invoking with parameters: (queueId: {}, upTo: {}, signature: {})",
          queueId, upTo, signature),
        // The parameter writer
        (InterchangeHeader _ih, WireFormatWriter _w) -> {
          Sequence<com.brinelia.linguafranca.wire.types.ErrorInfo> _errors = Validator.acknowledgeReceipt_validateArguments(queueId,upTo,signature);
          if (!_errors.isEmpty()) {
            return _errors;
          }
          // Written as queueId, upTo, signature, the same order in which AcknowledgeReceiptTuple
          // reads them.
          _w.writeQUID(queueId);
          ByteSequence.marshaller.marshal(upTo, _w);
          OwnershipSignature.marshaller.marshal(signature, _w);
          return _errors;
        },
        // The result reader
        (WireFormatReader _r) -> {
          ConversationAckResult _result = ConversationAckResult.unmarshaller.unmarshal(_r);
          return Validator.acknowledgeReceipt_validateResult(_result);
        },
        // The logger
        logger
      );
    }
    
    /**
     * Serves as the argument part of a SubscriptionId and is built from queueId alone. Two
     * subscribe calls on the same queue with different signatures therefore give equal ids.
     */
    private static class SubscribeArgumentsId implements ArgumentsId {
      private final QUID queueId;
      
      SubscribeArgumentsId(QUID queueId) {
        this.queueId = queueId;
      }
      
      @Override
      public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        SubscribeArgumentsId other = (SubscribeArgumentsId)object;
        // Equality delegates to QUID.equals on the single field, so it agrees with hashCode, which
        // also uses only queueId.
        if (!this.queueId.equals(other.queueId)) return false;
        return true;
      }
      
      @Override
      public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Starting from 1 and multiplying by 31 before adding queueId's hash; for a queueId whose
        // hashCode is 7 the result is 31 * 1 + 7 = 38.
        result = prime * result + this.queueId.hashCode();
       return result;
      }
    }
    
    @Override
    public MultiResultState subscribe(
      final QUID queueId,
      final com.brinelia.common.OwnershipSignature signature,
      MultiResultListener<com.brinelia.common.ConversationItemWithSequenceValue> _resultListener
    ) {
      // subscriptionCall takes the same three closures as rpcCall, plus a SubscriptionId and the
      // caller's listener, which receives each validated result.
      return ClientCalls.subscriptionCall(
        // The transport
        transport,
        // The WireRuntime version
        $ReleaseVersion.VERSION,
        // The service name
        "Conversations",
        // The method name
        "subscribe",
        // The logger
        (InterchangeHeader _ih) -> logger.logInvocation(_ih, "Invoking with parameters: (queueId: {}, signature: {})",
          queueId, signature),
        // The parameter writer
        (InterchangeHeader _ih, WireFormatWriter _w) -> {
          Sequence<com.brinelia.linguafranca.wire.types.ErrorInfo> _errors = Validator.subscribe_validateArguments(queueId,signature);
          if (!_errors.isEmpty()) {
            return _errors;
          }
          // Written as queueId then signature, the order in which SubscribeTuple reads them.
          _w.writeQUID(queueId);
          OwnershipSignature.marshaller.marshal(signature, _w);
          return _errors;
        },
        // The result reader
        (WireFormatReader _r) -> {
          ConversationItemWithSequenceValue _result = ConversationItemWithSequenceValue.unmarshaller.unmarshal(_r);
          return Validator.subscribe_validateResult(_result);
        },
        // The logger
        logger,
        // The subscription Id
        new SubscriptionId(transport.getReturnChannelId(), "Conversations", "subscribe", new SubscribeArgumentsId(queueId)),
        // The result listener
        _resultListener
      );
    }
    
  }
  
  /**
   * Service-side implementation of the Conversations interface.
   * The Wire Runtime validates the client's arguments before invoking it.
   */
  public interface ServiceInterface {

    /**
     * Called by Invoker only after publish_validateArguments returned no errors; a Failure
     * returned here is sent back unchanged.
     */
    Result<ConversationPublishResult> publish(
      QUID queueId,
      EncryptedConversationItem item,
      OwnershipSignature signature
    );

    /**
     * Called only once both Sets have passed the zero-or-one size check, so each holds at most one
     * element.
     */
    Result<ConversationQueryItemsResult> queryItems(
      QUID queueId,
      Set<ByteSequence> after,
      Set<Integer> fetchSize,
      OwnershipSignature signature
    );

    Result<ConversationAckResult> acknowledgeReceipt(
      QUID queueId,
      ByteSequence upTo,
      OwnershipSignature signature
    );

    /**
     * Returns nothing. Results are pushed through the listener, and each accept call is validated,
     * marshalled and sent as its own reply on the request's return channel.
     */
    void subscribe(
      QUID queueId,
      OwnershipSignature signature,
      MultiResultListenerWithChannel<ConversationItemWithSequenceValue> _resultListener
    );

    /**
     * Reached through Invoker.cancel, after the cancellation has been logged.
     */
    void _cancelOperation(InterchangeHeader _ih);
  }
  
  /**
   * Holds the implementation, logger and metrics collector, all fixed at construction; every
   * handler records timers and byte histograms under the service name "Conversations" and its own
   * operation name.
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
    public void invoke(InterchangeHeader header, WireFormatReader _r, Responder responder) throws IOException {
      // The case labels must equal the method-name strings the client passes to ClientCalls, or
      // the request falls through to unknownOperation.
      switch (header.getOperationName()) {
        case "publish":
          invokePublish(header, _r, responder);
          break;
        case "queryItems":
          invokeQueryItems(header, _r, responder);
          break;
        case "acknowledgeReceipt":
          invokeAcknowledgeReceipt(header, _r, responder);
          break;
        case "subscribe":
          invokeSubscribe(header, _r, responder);
          break;
        default:
          // An unrecognised name gets a Failure reply instead of an exception, so the caller still
          // receives a response.
          unknownOperation(header, responder);
      }
    }
    
    @Override
    public String getServiceName() {
      return "Conversations";
    }
    
    @Override
    public void cancel(InterchangeHeader header) {
      invocationLogger.logCancellation(header);
      // The cancellation is logged before the implementation is told, so it is recorded even if
      // _cancelOperation throws.
      implementation._cancelOperation(header);
    }
    
    /**
     * Builds a complete failure message in memory: a message header with the release version, the
     * request's own interchange header so the reply reaches the caller, then one ErrorInfo with
     * code 102 carrying the service and operation names as debug items.
     */
    private final void unknownOperation(InterchangeHeader header, Responder responder) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      WireFormatWriter w = new WireFormatWriter(out);
      // The message header
      w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
      // Now write the interchange header
      w.writeInterchangeHeader(header);
      // Communicate the error
      String message = "Unknown operation: " + header.getOperationName() + " on service: Conversations";
      DebugInfoItem serviceDebugInfo = new DebugInfoItem("serviceName", "Conversations");
      DebugInfoItem operationDebugInfo = new DebugInfoItem("operationName", header.getOperationName());
      w.writeFailure(Sequence.create(new ErrorInfo[]{new ErrorInfo(102, message, Set.create(new DebugInfoItem[]{serviceDebugInfo, operationDebugInfo}))}));
      w.close();
      // The reply is sent with the same header that arrived with the request.
      responder.send(out.toByteArray(), header);
    }
    
    /**
     * Layout shared by all four marshal methods: the message header, the echoed interchange
     * header, then either a success header followed by the payload or a failure block holding the
     * error list.
     */
    private final void marshalPublishResult(InterchangeHeader header, Result<ConversationPublishResult> result,
        ByteArrayOutputStream out) throws IOException {
      WireFormatWriter w = new WireFormatWriter(out);
      // The message header
      w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
      // Now write the interchange header
      w.writeInterchangeHeader(header);
      // The result is either a Success or a Failure
      if (result.isSuccess()) {
        // The success header goes before the payload, which lets the reader tell a Success body
        // from a Failure.
        w.writeSuccessHeader();
        ConversationPublishResult.marshaller.marshal(result.getResult(), w);
      } else {
        // A Failure carries only its error sequence; no payload is written.
        w.writeFailure(result.getErrors());
      }
      w.close();
    }
    
    /**
     * Same layout as marshalPublishResult, with a ConversationQueryItemsResult payload.
     */
    private final void marshalQueryItemsResult(InterchangeHeader header, Result<ConversationQueryItemsResult> result,
        ByteArrayOutputStream out) throws IOException {
      WireFormatWriter w = new WireFormatWriter(out);
      // The message header
      w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
      // Now write the interchange header
      w.writeInterchangeHeader(header);
      // The result is either a Success or a Failure
      if (result.isSuccess()) {
        w.writeSuccessHeader();
        ConversationQueryItemsResult.marshaller.marshal(result.getResult(), w);
      } else {
        w.writeFailure(result.getErrors());
      }
      w.close();
    }
    
    /**
     * Same layout as marshalPublishResult, with a ConversationAckResult payload.
     */
    private final void marshalAcknowledgeReceiptResult(InterchangeHeader header, Result<ConversationAckResult> result,
        ByteArrayOutputStream out) throws IOException {
      WireFormatWriter w = new WireFormatWriter(out);
      // The message header
      w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
      // Now write the interchange header
      w.writeInterchangeHeader(header);
      // The result is either a Success or a Failure
      if (result.isSuccess()) {
        w.writeSuccessHeader();
        ConversationAckResult.marshaller.marshal(result.getResult(), w);
      } else {
        w.writeFailure(result.getErrors());
      }
      w.close();
    }
    
    /**
     * Called once for each result that reaches the subscribe listener, so one subscription can
     * produce many messages with the same interchange header.
     */
    private final void marshalSubscribeResult(InterchangeHeader header, Result<ConversationItemWithSequenceValue> result,
        ByteArrayOutputStream out) throws IOException {
      WireFormatWriter w = new WireFormatWriter(out);
      // The message header
      w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
      // Now write the interchange header
      w.writeInterchangeHeader(header);
      // The result is either a Success or a Failure
      if (result.isSuccess()) {
        w.writeSuccessHeader();
        ConversationItemWithSequenceValue.marshaller.marshal(result.getResult(), w);
      } else {
        w.writeFailure(result.getErrors());
      }
      w.close();
    }
    
    /**
     * The steps are: timed unmarshalling, the end markers, a byte-count histogram, argument
     * validation, a timed call to the implementation, result validation, timed marshalling, then
     * send. Each timer is stopped in a finally block, so it closes even when its step throws.
     */
    private final void invokePublish(InterchangeHeader header, WireFormatReader _r, Responder responder) throws IOException {
      // Read the parameters and signal end of each object
      
      Object unmarshallingTimerContext = metricsCollector.startTimer("Conversations", "publish", "unmarshalling.elapsed");
      PublishTuple _tuple;
      try {
        // An IOException from reading stops the handler after the timer is closed; no reply is
        // built for that request.
        _tuple = new PublishTuple(_r);
      } finally {
        metricsCollector.stopTimer(unmarshallingTimerContext);
      }
  
      // The end markers are read after the tuple and before the reader position is sampled, so the
      // byte histogram includes them.
      _r.readEnd();
      _r.readEnd();
      _r.readEnd();
      
      // Update the metrics for the unmarshalling phase
      metricsCollector.updateHistogram("Conversations", "publish", "unmarshalling.bytes", _r.getPosition());
      
      // Validate the arguments
      Sequence<ErrorInfo> _errorList = Validator.publish_validateArguments(_tuple.queueId, _tuple.item, _tuple.signature);
      
      Result<ConversationPublishResult> result;
      // When validation reports errors, the implementation is not called and the invocation is
      // neither logged nor marked; the errors go back as a Failure.
      if (!_errorList.isEmpty()) {
        result = new Failure<>(_errorList);
      } else {
        // Invoke the server side
        try {
          invocationLogger.logInvocation(header, "Conversations.publish(queueId: {}, item: {}, signature: {})",
            _tuple.queueId, _tuple.item, _tuple.signature);
          metricsCollector.mark("Conversations", "publish", "invocation");
          Object invocationTimerContext = metricsCollector.startTimer("Conversations", "publish", "invocation.elapsed");
          try {
            // The implementation's return value is timed on its own; the invocation counter was
            // marked just before.
            result = implementation.publish(_tuple.queueId, _tuple.item, _tuple.signature);
          } finally {
            metricsCollector.stopTimer(invocationTimerContext);
          }
          // Validate the result
          if (result.isSuccess()) {
            // Only a Success is re-validated and logged. A Failure from the implementation passes
            // through untouched, while a Success holding null makes the Validator throw.
            result = Validator.publish_validateResult(result.getResult());
            invocationLogger.logResult(header, "Conversations.publish: {} ", result);
          }
        } catch (Exception e) {
          invocationLogger.logError(header, e);
          // Any exception here, including the Validator's IllegalArgumentException, is logged and
          // rethrown wrapped, so the handler ends without sending a reply.
          throw new RuntimeException(e.getMessage(), e);
        }
      }
      
      // Marshalling requires a buffer
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Object marshallingTimerContext = metricsCollector.startTimer("Conversations", "publish", "marshalling.elapsed");
      try {
        marshalPublishResult(header, result, out);
      } finally {
        metricsCollector.stopTimer(marshallingTimerContext);
      }
      
      // Update the metrics for the marshalling phase
      metricsCollector.updateHistogram("Conversations", "publish", "marshalling.bytes", out.size());
      
      responder.send(out.toByteArray(), header);
    }
    
    /**
     * Holds the arguments read in a fixed order: queueId, item, signature. Any change here needs
     * the same change in the client's parameter writer.
     */
    private static class PublishTuple {
      
      private final QUID queueId;
      private final com.brinelia.common.EncryptedConversationItem item;
      private final com.brinelia.common.OwnershipSignature signature;
      
      PublishTuple(WireFormatReader _r) throws IOException {
        this.queueId = _r.readQUID();
        this.item = EncryptedConversationItem.unmarshaller.unmarshal(_r);
        this.signature = OwnershipSignature.unmarshaller.unmarshal(_r);
      }
    }
    
    /**
     * Same steps as invokePublish, using QueryItemsTuple and the queryItems metric names.
     */
    private final void invokeQueryItems(InterchangeHeader header, WireFormatReader _r, Responder responder) throws IOException {
      // Read the parameters and signal end of each object
      
      Object unmarshallingTimerContext = metricsCollector.startTimer("Conversations", "queryItems", "unmarshalling.elapsed");
      QueryItemsTuple _tuple;
      try {
        _tuple = new QueryItemsTuple(_r);
      } finally {
        metricsCollector.stopTimer(unmarshallingTimerContext);
      }
  
      _r.readEnd();
      _r.readEnd();
      _r.readEnd();
      
      // Update the metrics for the unmarshalling phase
      metricsCollector.updateHistogram("Conversations", "queryItems", "unmarshalling.bytes", _r.getPosition());
      
      // Validate the arguments
      Sequence<ErrorInfo> _errorList = Validator.queryItems_validateArguments(_tuple.queueId, _tuple.after, _tuple.fetchSize, _tuple.signature);
      
      Result<ConversationQueryItemsResult> result;
      if (!_errorList.isEmpty()) {
        result = new Failure<>(_errorList);
      } else {
        // Invoke the server side
        try {
          invocationLogger.logInvocation(header, "Conversations.queryItems(queueId: {}, after: {}, fetchSize: {}, signature: {})",
            _tuple.queueId, _tuple.after, _tuple.fetchSize, _tuple.signature);
          metricsCollector.mark("Conversations", "queryItems", "invocation");
          Object invocationTimerContext = metricsCollector.startTimer("Conversations", "queryItems", "invocation.elapsed");
          try {
            result = implementation.queryItems(_tuple.queueId, _tuple.after, _tuple.fetchSize, _tuple.signature);
          } finally {
            metricsCollector.stopTimer(invocationTimerContext);
          }
          // Validate the result
          if (result.isSuccess()) {
            result = Validator.queryItems_validateResult(result.getResult());
            invocationLogger.logResult(header, "Conversations.queryItems: {} ", result);
          }
        } catch (Exception e) {
          invocationLogger.logError(header, e);
          // As in invokePublish, an exception is logged and rethrown, and no reply is sent.
          throw new RuntimeException(e.getMessage(), e);
        }
      }
      
      // Marshalling requires a buffer
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Object marshallingTimerContext = metricsCollector.startTimer("Conversations", "queryItems", "marshalling.elapsed");
      try {
        marshalQueryItemsResult(header, result, out);
      } finally {
        metricsCollector.stopTimer(marshallingTimerContext);
      }
      
      // Update the metrics for the marshalling phase
      metricsCollector.updateHistogram("Conversations", "queryItems", "marshalling.bytes", out.size());
      
      responder.send(out.toByteArray(), header);
    }
    
    /**
     * Reads queueId, the after set, the fetchSize set as 32-bit integers, then signature, matching
     * the client's write order.
     */
    private static class QueryItemsTuple {
      
      private final QUID queueId;
      private final com.brinelia.linguafranca.wire.types.Set<ByteSequence> after;
      private final com.brinelia.linguafranca.wire.types.Set<java.lang.Integer> fetchSize;
      private final com.brinelia.common.OwnershipSignature signature;
      
      QueryItemsTuple(WireFormatReader _r) throws IOException {
        this.queueId = _r.readQUID();
        this.after = Set.unmarshaller(
          ByteSequence.unmarshaller).unmarshal(_r);
        this.fetchSize = Set.unmarshaller(
          WireFormatPrimitiveMarshallers.int32Unmarshaller).unmarshal(_r);
        this.signature = OwnershipSignature.unmarshaller.unmarshal(_r);
      }
    }
    
    /**
     * Same steps as invokePublish, using AcknowledgeReceiptTuple and the acknowledgeReceipt metric
     * names.
     */
    private final void invokeAcknowledgeReceipt(InterchangeHeader header, WireFormatReader _r, Responder responder) throws IOException {
      // Read the parameters and signal end of each object
      
      Object unmarshallingTimerContext = metricsCollector.startTimer("Conversations", "acknowledgeReceipt", "unmarshalling.elapsed");
      AcknowledgeReceiptTuple _tuple;
      try {
        _tuple = new AcknowledgeReceiptTuple(_r);
      } finally {
        metricsCollector.stopTimer(unmarshallingTimerContext);
      }
  
      _r.readEnd();
      _r.readEnd();
      _r.readEnd();
      
      // Update the metrics for the unmarshalling phase
      metricsCollector.updateHistogram("Conversations", "acknowledgeReceipt", "unmarshalling.bytes", _r.getPosition());
      
      // Validate the arguments
      Sequence<ErrorInfo> _errorList = Validator.acknowledgeReceipt_validateArguments(_tuple.queueId, _tuple.upTo, _tuple.signature);
      
      Result<ConversationAckResult> result;
      if (!_errorList.isEmpty()) {
        result = new Failure<>(_errorList);
      } else {
        // Invoke the server side
        try {
          invocationLogger.logInvocation(header, "Conversations.acknowledgeReceipt(queueId: {}, upTo: {}, signature: {})",
            _tuple.queueId, _tuple.upTo, _tuple.signature);
          metricsCollector.mark("Conversations", "acknowledgeReceipt", "invocation");
          Object invocationTimerContext = metricsCollector.startTimer("Conversations", "acknowledgeReceipt", "invocation.elapsed");
          try {
            result = implementation.acknowledgeReceipt(_tuple.queueId, _tuple.upTo, _tuple.signature);
          } finally {
            metricsCollector.stopTimer(invocationTimerContext);
          }
          // Validate the result
          if (result.isSuccess()) {
            result = Validator.acknowledgeReceipt_validateResult(result.getResult());
            invocationLogger.logResult(header, "Conversations.acknowledgeReceipt: {} ", result);
          }
        } catch (Exception e) {
          invocationLogger.logError(header, e);
          // As in the other single-reply handlers, the exception propagates and no reply is sent.
          throw new RuntimeException(e.getMessage(), e);
        }
      }
      
      // Marshalling requires a buffer
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      Object marshallingTimerContext = metricsCollector.startTimer("Conversations", "acknowledgeReceipt", "marshalling.elapsed");
      try {
        marshalAcknowledgeReceiptResult(header, result, out);
      } finally {
        metricsCollector.stopTimer(marshallingTimerContext);
      }
      
      // Update the metrics for the marshalling phase
      metricsCollector.updateHistogram("Conversations", "acknowledgeReceipt", "marshalling.bytes", out.size());
      
      responder.send(out.toByteArray(), header);
    }
    
    /**
     * Reads queueId, upTo and signature in the order the client writes them.
     */
    private static class AcknowledgeReceiptTuple {
      
      private final QUID queueId;
      private final ByteSequence upTo;
      private final com.brinelia.common.OwnershipSignature signature;
      
      AcknowledgeReceiptTuple(WireFormatReader _r) throws IOException {
        this.queueId = _r.readQUID();
        this.upTo = ByteSequence.unmarshaller.unmarshal(_r);
        this.signature = OwnershipSignature.unmarshaller.unmarshal(_r);
      }
    }
    
    /**
     * Wraps a listener with the request's return channel id. Each accept validates a Success,
     * marshals a full reply with the original header and sends it. An IOException while sending is
     * dropped, but an exception from the Validator is thrown to whoever called accept.
     */
    private final MultiResultListenerWithChannel<com.brinelia.common.ConversationItemWithSequenceValue> createSubscribeResultListener(final InterchangeHeader header, final Responder responder) throws IOException {
      return new MultiResultListenerWithChannel<>(header.getReturnChannelId(), new MultiResultListener<com.brinelia.common.ConversationItemWithSequenceValue>() {
        @Override
        public void accept(Result<com.brinelia.common.ConversationItemWithSequenceValue> result) {
          if (result.isSuccess()) {
            // A Failure skips validation and logging and is marshalled as is.
            result = Validator.subscribe_validateResult(result.getResult());
            invocationLogger.logResult(header, "Conversations.subscribe: {} ", result);
          }
          try {
            // Marshalling requires a buffer
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Marshalling time is measured once per result here, not once per request.
            Object marshallingTimerContext = metricsCollector.startTimer("Conversations", "subscribe", "marshalling.elapsed");
            try {
              marshalSubscribeResult(header, result, out);
            } finally {
              metricsCollector.stopTimer(marshallingTimerContext);
            }
            
            // Update the metrics for the marshalling phase
            metricsCollector.updateHistogram("Conversations", "subscribe", "marshalling.bytes", out.size());
            
            responder.send(out.toByteArray(), header);
          } catch (IOException ioe) {
            // The response cannot be sent back after an IO error, so it is dropped
          }
        }
      });
    }
    
    /**
     * Reads and times the arguments like the other handlers, but replies through a listener and
     * takes no timer around the implementation call.
     */
    private final void invokeSubscribe(InterchangeHeader header, WireFormatReader _r, Responder responder) throws IOException {
      // Read the parameters and signal end of each object
      
      Object unmarshallingTimerContext = metricsCollector.startTimer("Conversations", "subscribe", "unmarshalling.elapsed");
      SubscribeTuple _tuple;
      try {
        _tuple = new SubscribeTuple(_r);
      } finally {
        metricsCollector.stopTimer(unmarshallingTimerContext);
      }
  
      _r.readEnd();
      _r.readEnd();
      _r.readEnd();
      
      // Update the metrics for the unmarshalling phase
      metricsCollector.updateHistogram("Conversations", "subscribe", "unmarshalling.bytes", _r.getPosition());
      
      // The listener is built before validation, so validation failures, the transport check and
      // server errors all reach the caller through the same reply path.
      MultiResultListenerWithChannel<com.brinelia.common.ConversationItemWithSequenceValue> _resultListener = createSubscribeResultListener(header, responder);
      
      // Validate the arguments
      Sequence<ErrorInfo> _errorList = Validator.subscribe_validateArguments(_tuple.queueId, _tuple.signature);
      
      if (!_errorList.isEmpty()) {
        // Validation errors are sent as one Failure, and the implementation is never called.
        _resultListener.accept(new Failure<>(_errorList));
      } else {
        // When the responder cannot carry several replies, the caller gets one Failure with code
        // 300 and the handler returns before logging or calling the implementation.
        if (!responder.isMultiSupported()) {
          ErrorInfo _errorInfo = new ErrorInfo(300, "Multiple responses not supported on this transport");
          _resultListener.accept(new Failure<>(Sequence.create(new ErrorInfo[]{_errorInfo})));
          return;
        }
        // Invoke the server side
        try {
          invocationLogger.logInvocation(header, "Conversations.subscribe(queueId: {}, signature: {})",
            _tuple.queueId, _tuple.signature);
          metricsCollector.mark("Conversations", "subscribe", "invocation");
          // The implementation receives the listener and may call accept any number of times to
          // push results.
          implementation.subscribe(_tuple.queueId, _tuple.signature, _resultListener);
        } catch (Exception e) {
          // Unlike the single-reply handlers, an exception is turned into a Failure with code 200
          // and sent to the caller before it is logged, and it is not rethrown.
          _resultListener.accept(new Failure<>(Sequence.create(new ErrorInfo[]{new ErrorInfo(200, "General server error")})));
          invocationLogger.logError(header, e);
        }
      }
    }
    
    /**
     * Reads queueId then signature, matching the client's subscribe writer.
     */
    private static class SubscribeTuple {
      
      private final QUID queueId;
      private final com.brinelia.common.OwnershipSignature signature;
      
      SubscribeTuple(WireFormatReader _r) throws IOException {
        this.queueId = _r.readQUID();
        this.signature = OwnershipSignature.unmarshaller.unmarshal(_r);
      }
    }
    
  }
  
  /**
   * Used by both Client and Invoker, so both sides apply the same rules. A null argument throws
   * IllegalArgumentException, while a size violation is collected as an ErrorInfo. Result checks
   * throw on null and otherwise wrap the value in a Success.
   */
  private static class Validator {
  
    static Sequence<ErrorInfo> publish_validateArguments(
      QUID queueId,
      EncryptedConversationItem item,
      OwnershipSignature signature
    ) {
      // Starts empty and only the size checks in queryItems ever add to it, so for publish it is
      // returned empty whenever no null throws.
      ArrayList<ErrorInfo> _errorList = new ArrayList<>();
      if (queueId == null) throw new IllegalArgumentException("queueId must not be null");
      if (item == null) throw new IllegalArgumentException("item must not be null");
      if (signature == null) throw new IllegalArgumentException("signature must not be null");
      return Sequence.fromCollection(_errorList);
    }
    
    static Sequence<ErrorInfo> queryItems_validateArguments(
      QUID queueId,
      Set<ByteSequence> after,
      Set<Integer> fetchSize,
      OwnershipSignature signature
    ) {
      ArrayList<ErrorInfo> _errorList = new ArrayList<>();
      if (queueId == null) throw new IllegalArgumentException("queueId must not be null");
      if (after == null) throw new IllegalArgumentException("after must not be null");
      // A size of 0 or 1 passes. A size of 2 adds "size of after (2) is not within constraint:
      // 0..1" with code 103, and the remaining checks still run.
      if (after.size() > 1) _errorList.add(new ErrorInfo(103, "size of after (" + after.size() + ") is not within constraint: 0..1"));
      if (fetchSize == null) throw new IllegalArgumentException("fetchSize must not be null");
      // Checked independently of after, so both violations can appear in the same list.
      if (fetchSize.size() > 1) _errorList.add(new ErrorInfo(103, "size of fetchSize (" + fetchSize.size() + ") is not within constraint: 0..1"));
      if (signature == null) throw new IllegalArgumentException("signature must not be null");
      return Sequence.fromCollection(_errorList);
    }
    
    static Sequence<ErrorInfo> acknowledgeReceipt_validateArguments(
      QUID queueId,
      ByteSequence upTo,
      OwnershipSignature signature
    ) {
      ArrayList<ErrorInfo> _errorList = new ArrayList<>();
      if (queueId == null) throw new IllegalArgumentException("queueId must not be null");
      if (upTo == null) throw new IllegalArgumentException("upTo must not be null");
      if (signature == null) throw new IllegalArgumentException("signature must not be null");
      return Sequence.fromCollection(_errorList);
    }
    
    /**
     * Only null checks apply, so a non-null queueId and signature always produce an empty
     * sequence.
     */
    static Sequence<ErrorInfo> subscribe_validateArguments(
      QUID queueId,
      OwnershipSignature signature
    ) {
      ArrayList<ErrorInfo> _errorList = new ArrayList<>();
      if (queueId == null) throw new IllegalArgumentException("queueId must not be null");
      if (signature == null) throw new IllegalArgumentException("signature must not be null");
      return Sequence.fromCollection(_errorList);
    }
    
    /**
     * The only check is for null; any non-null payload is accepted and wrapped in a Success.
     */
    static Result<ConversationPublishResult> publish_validateResult(ConversationPublishResult result) {
      if (result == null) throw new IllegalArgumentException("result must not be null");
      return new Success<>(result);
    }
    
    static Result<ConversationQueryItemsResult> queryItems_validateResult(ConversationQueryItemsResult result) {
      if (result == null) throw new IllegalArgumentException("result must not be null");
      return new Success<>(result);
    }
    
    static Result<ConversationAckResult> acknowledgeReceipt_validateResult(ConversationAckResult result) {
      if (result == null) throw new IllegalArgumentException("result must not be null");
      return new Success<>(result);
    }
    
    /**
     * Called once per streamed result by the service listener, and on the client for each reply
     * the subscription reader decodes.
     */
    static Result<ConversationItemWithSequenceValue> subscribe_validateResult(ConversationItemWithSequenceValue result) {
      if (result == null) throw new IllegalArgumentException("result must not be null");
      return new Success<>(result);
    }
  
  }
  
  // Do not instantiate
  private Conversations() {}
  
  /**
   * Creates a client implementation of the Conversations interface.
   * 
   * @param transport The Transport to use
   * @return An implementation of the Interface which uses the supplied transport to delegate each invocation  
   */
  public static Interface createClient(Transport transport, ClientLogger clientLogger) {
    // The returned client holds only the transport and logger given here.
    return new Client(transport, clientLogger);
  }
  
  /**
   * Creates an invoker of the service implementation of the interface.
   * The returned object is used to invoke the supplied implementation when a request has been received.
   * 
   * @param implementation the implementation
   * @return A service invoker
   */
  public static ServiceInvoker createInvoker(ServiceInterface implementation, InvocationLogger invocationLogger, MetricsCollector metricsCollector) {
    // The same implementation receives every operation dispatched by the returned invoker, and
    // metrics and logs go to the collector and logger given here.
    return new Invoker(implementation, invocationLogger, metricsCollector);
  }

}
