/*
 * Defines the remote contract for RendezvousLocalService and both of its ends over a Transport. On
 * the calling side, Client turns each method into a ClientCalls request: it logs the call, checks
 * the arguments with Validator, writes them with wire marshallers, then reads the reply and checks
 * it again. On the serving side, Invoker dispatches each incoming request by operation name, reads
 * the arguments into a tuple for that operation, checks them, calls the ServiceInterface
 * implementation, checks its result and writes a reply through the Responder, timing each phase
 * with a MetricsCollector. The order in which Client writes arguments must match the order in
 * which each tuple reads them.
 */
package com.brinelia.device.common;

import com.brinelia.linguafranca.wire.WireFormatReader;
import com.brinelia.linguafranca.wire.WireFormatWriter;
import com.brinelia.linguafranca.wire.client.ClientCalls;
import com.brinelia.linguafranca.wire.logging.ClientLogger;
import com.brinelia.linguafranca.wire.logging.InvocationLogger;
import com.brinelia.linguafranca.wire.metrics.MetricsCollector;
import com.brinelia.linguafranca.wire.service.ServiceInvoker;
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
import com.brinelia.linguafranca.wire.types.WireFormatPrimitiveMarshallers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Only the two nested interfaces and the static factories are reachable from outside. Client,
 * Validator and Invoker are private, so callers get behaviour only through createClient and
 * createInvoker.
 */
public class RendezvousLocalService {
  
  private RendezvousLocalService() {
    // private constructor as class is just for namespacing
  }

  /**
   * Caller-facing contract returned by createClient. Each operation answers with a Result, which
   * is either a Success holding the value or a Failure holding ErrorInfo items. addListener
   * instead registers a listener for a stream of results and returns the MultiResultState that
   * ClientCalls.subscriptionCall produces.
   */
  public interface Interface {
    public Result<Set<LocalRendezvous>> create(LocalRendezvousCreationParams params);
    /**
     * duration is a set limited to zero or one element. With two or more elements, Validator
     * reports error 103, so an empty set and a single Integer are the only accepted shapes.
     */
    public Result<Set<LocalRendezvous>> activate(ByteSequence ref, Set<Integer> duration);
    /**
     * The Boolean reply is never range-checked: any value the server sends is wrapped in a
     * Success.
     */
    public Result<Boolean> deactivate(ByteSequence ref);
    /**
     * Takes no arguments, and its result set is the only LocalRendezvous set with no size limit.
     */
    public Result<Set<LocalRendezvous>> list();
    /**
     * The reply set may hold at most one element, so an empty set is still a valid Success.
     */
    public Result<Set<LocalRendezvous>> get(ByteSequence ref);
    /**
     * tag travels as a plain string, and the reply is a set of ByteSequence limited to zero or one
     * element.
     */
    public Result<Set<ByteSequence>> respond(String tag);
    public MultiResultState addListener(MultiResultListener<LocalRendezvous> resultListener);
    /**
     * The argument is named rendezvousRef here and in DeleteTuple. It is encoded exactly like the
     * ref of deactivate and get.
     */
    public Result<Boolean> delete(ByteSequence rendezvousRef);
  }
  
  /**
   * Contract that the service side implements and passes to createInvoker. It mirrors Interface
   * except for subscriptions: addListener receives a listener already bound to the caller's return
   * channel and returns nothing. _cancelOperation is called by Invoker.cancel only after the
   * cancellation has been logged.
   */
  public interface ServiceInterface {
    // operations
    public Result<Set<LocalRendezvous>> create(LocalRendezvousCreationParams params);
    public Result<Set<LocalRendezvous>> activate(ByteSequence ref, Set<Integer> duration);
    public Result<Boolean> deactivate(ByteSequence ref);
    public Result<Set<LocalRendezvous>> list();
    public Result<Set<LocalRendezvous>> get(ByteSequence ref);
    public Result<Set<ByteSequence>> respond(String tag);
    /**
     * The listener passed in is built by createAddListenerResultListener. Each result given to its
     * accept method is checked and sent to the caller as its own reply message carrying the
     * original request header.
     */
    public void addListener(MultiResultListenerWithChannel<LocalRendezvous> resultListener);
    public Result<Boolean> delete(ByteSequence rendezvousRef);
    // the invoker will call this method if the underlying call has been cancelled
    public void _cancelOperation(InterchangeHeader header);
  }
  
  /**
   * Each call returns a new Client that keeps the given transport and logger for every request it
   * makes. Nothing else is shared between clients.
   */
  public static Interface createClient(Transport transport, ClientLogger clientLogger) {
    return new Client(transport, clientLogger);
  }
  
  /**
   * Wraps the implementation in an Invoker that reports RendezvousLocalService from getServiceName
   * and serves all eight operations through invoke.
   */
  public static ServiceInvoker createInvoker(ServiceInterface implementation,
          InvocationLogger invocationLogger, MetricsCollector metricsCollector) {
    return new Invoker(implementation, invocationLogger, metricsCollector);
  }
  
  /**
   * Each method passes ClientCalls the transport, the version constant, the service and operation
   * names, and three callbacks. The first logs the call once an InterchangeHeader exists, the
   * second checks and writes the parameters, and the third reads the reply payload and checks it.
   * The operation names must match the cases in Invoker.invoke exactly, or the server answers with
   * error 102.
   */
  private static class Client implements Interface {
    
    /**
     * Carries every request. For addListener, its return channel id also forms part of the
     * SubscriptionId.
     */
    private final Transport transport;
    private final ClientLogger logger;
    
    Client(Transport transport, ClientLogger clientLogger) {
      this.transport = transport;
      this.logger = clientLogger;
    }
    
    @Override
    public Result<Set<LocalRendezvous>> create(
            final LocalRendezvousCreationParams params) {
      // All three callbacks capture the same params reference. A null params makes the validator
      // throw IllegalArgumentException inside writeParams, and the callback does not catch it, so
      // only non-null params are ever marshalled.
      return ClientCalls.<Set<LocalRendezvous>>rpcCall(
              transport,
              $ReleaseVersion.VERSION,
              "RendezvousLocalService",
              "create",
              new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                  // Logging sits in the header callback, so each log line is tied to the
                  // InterchangeHeader that ClientCalls creates for this particular request.
                  logger.logInvocation(_ih, "Invoking with parameters: (params: {})", params);
                }
              },
              new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(
                        InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                  Sequence<ErrorInfo> _errors = Validator.create_validateArguments(params);
                  // A non-empty error list goes back to ClientCalls before anything is written, so
                  // a request that fails local checks gets no parameter bytes from this callback.
                  // The empty list returned after marshalling signals that the parameters were
                  // written.
                  if (!_errors.isEmpty()) {
                    return _errors;
                  }
                  LocalRendezvousCreationParams.marshaller.marshal(params, _w);
                  return _errors;
                }
              },
              new ClientCalls.ResultReader<Set<LocalRendezvous>>() {
                @Override
                public Result<Set<LocalRendezvous>> readResult(
                        WireFormatReader _r) throws IOException {
                  // The reply is decoded as a set of LocalRendezvous and checked again on this
                  // side. For example, a set of two elements becomes a Failure with code 201, even
                  // though the server applies the same rule before sending.
                  Set<LocalRendezvous> _result = Set.unmarshaller(LocalRendezvous.unmarshaller).unmarshal(_r);
                  return Validator.create_validateResult(_result);
                }
              },
              logger);
    }


    @Override
    public Result<Set<LocalRendezvous>> activate(
            final ByteSequence ref,
            final Set<Integer> duration) {
      // Two arguments are checked together, and the reply is a set of LocalRendezvous checked
      // against the same zero-or-one rule as create.
      return ClientCalls.<Set<LocalRendezvous>>rpcCall(
              transport,
              $ReleaseVersion.VERSION,
              "RendezvousLocalService",
              "activate",
              new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                  logger.logInvocation(_ih, "Invoking with parameters: (ref: {}, duration: {})", ref, duration);
                }
              },
              new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(
                        InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                  // Example: for a duration holding 30 and 60, the validator adds ErrorInfo 103
                  // with the text "size of duration (2) is not within constraint: 0..1", and the
                  // callback returns before writing. For an empty set or a single value, the list
                  // stays empty.
                  Sequence<ErrorInfo> _errors = Validator.activate_validateArguments(ref, duration);
                  if (!_errors.isEmpty()) {
                    return _errors;
                  }
                  // ref is written before duration, and ActivateTuple reads them back in that
                  // order. Swapping these two lines would make the server misread every activate
                  // request.
                  ByteSequence.marshaller.marshal(ref, _w);
                  // Elements are encoded with the int32 marshaller, which ActivateTuple matches
                  // with the int32 unmarshaller.
                  Set.marshaller(WireFormatPrimitiveMarshallers.int32Marshaller).marshal(duration, _w);
                  return _errors;
                }
              },
              new ClientCalls.ResultReader<Set<LocalRendezvous>>() {
                @Override
                public Result<Set<LocalRendezvous>> readResult(
                        WireFormatReader _r) throws IOException {
                  Set<LocalRendezvous> _result = Set.unmarshaller(LocalRendezvous.unmarshaller).unmarshal(_r);
                  return Validator.activate_validateResult(_result);
                }
              },
              logger);
    }


    @Override
    public Result<Boolean> deactivate(
            final ByteSequence ref) {
      // The reply payload is one boolean read directly from the reader. The result validator wraps
      // it in a Success without further checks.
      return ClientCalls.<Boolean>rpcCall(
              transport,
              $ReleaseVersion.VERSION,
              "RendezvousLocalService",
              "deactivate",
              new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                  logger.logInvocation(_ih, "Invoking with parameters: (ref: {})", ref);
                }
              },
              new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(
                        InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                  Sequence<ErrorInfo> _errors = Validator.deactivate_validateArguments(ref);
                  if (!_errors.isEmpty()) {
                    return _errors;
                  }
                  ByteSequence.marshaller.marshal(ref, _w);
                  return _errors;
                }
              },
              new ClientCalls.ResultReader<Boolean>() {
                @Override
                public Result<Boolean> readResult(
                        WireFormatReader _r) throws IOException {
                  boolean _result = _r.readBoolean();
                  return Validator.deactivate_validateResult(_result);
                }
              },
              logger);
    }


    @Override
    public Result<Set<LocalRendezvous>> list() {
      // list has no arguments, so writeParams writes nothing and always reports an empty error
      // list. Invoker.invokeList reads no tuple on the other end.
      return ClientCalls.<Set<LocalRendezvous>>rpcCall(
              transport,
              $ReleaseVersion.VERSION,
              "RendezvousLocalService",
              "list",
              new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                  logger.logInvocation(_ih, "Invoking with parameters: ()");
                }
              },
              new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(
                        InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                  return Sequence.<ErrorInfo>empty();
                }
              },
              new ClientCalls.ResultReader<Set<LocalRendezvous>>() {
                @Override
                public Result<Set<LocalRendezvous>> readResult(
                        WireFormatReader _r) throws IOException {
                  // Unlike create, activate, get and respond, the list result has no size rule:
                  // any non-null set, however many entries it has, becomes a Success.
                  Set<LocalRendezvous> _result = Set.unmarshaller(LocalRendezvous.unmarshaller).unmarshal(_r);
                  return Validator.list_validateResult(_result);
                }
              },
              logger);
    }


    @Override
    public Result<Set<LocalRendezvous>> get(
            final ByteSequence ref) {
      // Checks and writes one ByteSequence, which GetTuple reads back. The reply set is limited to
      // zero or one element by get_validateResult.
      return ClientCalls.<Set<LocalRendezvous>>rpcCall(
              transport,
              $ReleaseVersion.VERSION,
              "RendezvousLocalService",
              "get",
              new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                  logger.logInvocation(_ih, "Invoking with parameters: (ref: {})", ref);
                }
              },
              new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(
                        InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                  Sequence<ErrorInfo> _errors = Validator.get_validateArguments(ref);
                  if (!_errors.isEmpty()) {
                    return _errors;
                  }
                  ByteSequence.marshaller.marshal(ref, _w);
                  return _errors;
                }
              },
              new ClientCalls.ResultReader<Set<LocalRendezvous>>() {
                @Override
                public Result<Set<LocalRendezvous>> readResult(
                        WireFormatReader _r) throws IOException {
                  Set<LocalRendezvous> _result = Set.unmarshaller(LocalRendezvous.unmarshaller).unmarshal(_r);
                  return Validator.get_validateResult(_result);
                }
              },
              logger);
    }


    @Override
    public Result<Set<ByteSequence>> respond(
            final String tag) {
      // tag is written with writeString rather than through a marshaller object, and RespondTuple
      // reads it back with readString.
      return ClientCalls.<Set<ByteSequence>>rpcCall(
              transport,
              $ReleaseVersion.VERSION,
              "RendezvousLocalService",
              "respond",
              new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                  logger.logInvocation(_ih, "Invoking with parameters: (tag: {})", tag);
                }
              },
              new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(
                        InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                  Sequence<ErrorInfo> _errors = Validator.respond_validateArguments(tag);
                  if (!_errors.isEmpty()) {
                    return _errors;
                  }
                  _w.writeString(tag);
                  return _errors;
                }
              },
              new ClientCalls.ResultReader<Set<ByteSequence>>() {
                @Override
                public Result<Set<ByteSequence>> readResult(
                        WireFormatReader _r) throws IOException {
                  // The reply is a set of ByteSequence, decoded with the same element unmarshaller
                  // that marshalRespondResult's marshaller pairs with, then held to at most one
                  // element.
                  Set<ByteSequence> _result = Set.unmarshaller(ByteSequence.unmarshaller).unmarshal(_r);
                  return Validator.respond_validateResult(_result);
                }
              },
              logger);
    }


    @Override
    public MultiResultState addListener(
            final MultiResultListener<LocalRendezvous> resultListener) {
      // Uses subscriptionCall instead of rpcCall. The SubscriptionId combines the transport's
      // return channel id with the service and operation names, and resultListener is passed along
      // so that later replies decoded by the ResultReader can reach it. No parameters are sent, so
      // the server has nothing to check.
      return ClientCalls.<LocalRendezvous> subscriptionCall(transport, $ReleaseVersion.VERSION,
              "RendezvousLocalService",
              "addListener",
              new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                  logger.logInvocation(_ih, "Invoking with parameters: ()");
                }
              },
              new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(
                        InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                  return Sequence.<ErrorInfo>empty();
                }
              },
              new ClientCalls.ResultReader<LocalRendezvous>() {
                @Override
                public Result<LocalRendezvous> readResult(WireFormatReader _r) throws IOException {
                  // Each message in the stream carries a single LocalRendezvous, not a set. A null
                  // value makes the validator throw IllegalArgumentException out of readResult.
                  LocalRendezvous _result = LocalRendezvous.unmarshaller.unmarshal(_r);
                  return Validator.addListener_validateResult(_result);
                }
              },
              logger,
              new SubscriptionId(transport.getReturnChannelId(), "RendezvousLocalService", "addListener"),
              resultListener);
    }


    @Override
    public Result<Boolean> delete(
            final ByteSequence rendezvousRef) {
      // Same shape as deactivate: one ByteSequence goes out and one boolean comes back, and the
      // boolean is always wrapped in a Success.
      return ClientCalls.<Boolean>rpcCall(
              transport,
              $ReleaseVersion.VERSION,
              "RendezvousLocalService",
              "delete",
              new Transport.Consumer<InterchangeHeader>() {
                @Override
                public void accept(InterchangeHeader _ih) {
                  logger.logInvocation(_ih, "Invoking with parameters: (rendezvousRef: {})", rendezvousRef);
                }
              },
              new ClientCalls.ParamWriter() {
                @Override
                public Sequence<ErrorInfo> writeParams(
                        InterchangeHeader _ih, WireFormatWriter _w) throws IOException {
                  Sequence<ErrorInfo> _errors = Validator.delete_validateArguments(rendezvousRef);
                  if (!_errors.isEmpty()) {
                    return _errors;
                  }
                  ByteSequence.marshaller.marshal(rendezvousRef, _w);
                  return _errors;
                }
              },
              new ClientCalls.ResultReader<Boolean>() {
                @Override
                public Result<Boolean> readResult(
                        WireFormatReader _r) throws IOException {
                  boolean _result = _r.readBoolean();
                  return Validator.delete_validateResult(_result);
                }
              },
              logger);
    }


  }
  
  /**
   * Shared by Client and Invoker, so both ends apply the same checks. Argument checks throw
   * IllegalArgumentException on null and collect range violations as ErrorInfo with code 103.
   * Result checks throw on a null result, turn a set of more than one element into a Failure with
   * code 201, and otherwise return a Success holding the same value.
   */
  private static class Validator {
    
    static Sequence<ErrorInfo> create_validateArguments(
            LocalRendezvousCreationParams params) {
      ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
      // The null check throws instead of adding an ErrorInfo. In Client the exception leaves
      // writeParams; in Invoker it leaves invokeCreate before the try block, so it is not passed
      // to logError and no reply is written.
      if (params == null) {
        throw new IllegalArgumentException("params must not be null");
      }
      return Sequence.<ErrorInfo>fromCollection(_errorList);
    }
    
    static Sequence<ErrorInfo> activate_validateArguments(
            ByteSequence ref,
            Set<Integer> duration) {
      ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
      if (ref == null) {
        throw new IllegalArgumentException("ref must not be null");
      }
      if (duration == null) {
        throw new IllegalArgumentException("duration must not be null");
      }
      // The condition accepts sizes 0 and 1; size 3 gives "size of duration (3) is not within
      // constraint: 0..1". Unlike the null checks, this is reported as data, so on the Invoker
      // side it becomes a Failure that is sent back rather than an exception.
      if (!(duration.size() <= 1)) {
        _errorList.add(new ErrorInfo(103, "size of duration (" + duration.size() + ") "
           + "is not within constraint: 0..1"));
      }
      return Sequence.<ErrorInfo>fromCollection(_errorList);
    }
    
    static Sequence<ErrorInfo> deactivate_validateArguments(
            ByteSequence ref) {
      ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
      if (ref == null) {
        throw new IllegalArgumentException("ref must not be null");
      }
      return Sequence.<ErrorInfo>fromCollection(_errorList);
    }
    
    static Sequence<ErrorInfo> get_validateArguments(
            ByteSequence ref) {
      ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
      if (ref == null) {
        throw new IllegalArgumentException("ref must not be null");
      }
      return Sequence.<ErrorInfo>fromCollection(_errorList);
    }
    
    static Sequence<ErrorInfo> respond_validateArguments(
            String tag) {
      ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
      if (tag == null) {
        throw new IllegalArgumentException("tag must not be null");
      }
      return Sequence.<ErrorInfo>fromCollection(_errorList);
    }
    
    static Sequence<ErrorInfo> delete_validateArguments(
            ByteSequence rendezvousRef) {
      ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
      if (rendezvousRef == null) {
        throw new IllegalArgumentException("rendezvousRef must not be null");
      }
      return Sequence.<ErrorInfo>fromCollection(_errorList);
    }
    
    
    /**
     * Null is checked before the error list exists, so a null set throws rather than producing a
     * Failure. A set of size 0 or 1 passes through unchanged inside a Success. Size 2 gives a
     * Failure with one ErrorInfo, code 201 and text "size of result (2) is not within constraint:
     * 0..1".
     */
    static Result<Set<LocalRendezvous>> create_validateResult(Set<LocalRendezvous> result) {
      if (result == null) {
        throw new IllegalArgumentException("result must not be null");
      }
      ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
      if (!(result.size() <= 1)) {
        _errorList.add(new ErrorInfo(201, "size of result (" + result.size() + ") "
           + "is not within constraint: 0..1"));
      }
      if (_errorList.isEmpty()) {
        return new Success<Set<LocalRendezvous>>(result);
      } else {
        return new Failure<Set<LocalRendezvous>>(Sequence.<ErrorInfo>fromCollection(_errorList));
      }
    }
    
    /**
     * Same rule as create_validateResult: at most one LocalRendezvous, or a Failure with code 201.
     */
    static Result<Set<LocalRendezvous>> activate_validateResult(Set<LocalRendezvous> result) {
      if (result == null) {
        throw new IllegalArgumentException("result must not be null");
      }
      ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
      if (!(result.size() <= 1)) {
        _errorList.add(new ErrorInfo(201, "size of result (" + result.size() + ") "
           + "is not within constraint: 0..1"));
      }
      if (_errorList.isEmpty()) {
        return new Success<Set<LocalRendezvous>>(result);
      } else {
        return new Failure<Set<LocalRendezvous>>(Sequence.<ErrorInfo>fromCollection(_errorList));
      }
    }
    
    /**
     * A primitive boolean has no null case and no range to check, so every value becomes a
     * Success.
     */
    static Result<Boolean> deactivate_validateResult(boolean result) {
      return new Success<Boolean>(result);
    }
    
    /**
     * Only the null check applies, so a list result of any size is returned as a Success.
     */
    static Result<Set<LocalRendezvous>> list_validateResult(Set<LocalRendezvous> result) {
      if (result == null) {
        throw new IllegalArgumentException("result must not be null");
      }
      return new Success<Set<LocalRendezvous>>(result);
    }
    
    /**
     * Same zero-or-one rule as create and activate, applied to the set returned by get.
     */
    static Result<Set<LocalRendezvous>> get_validateResult(Set<LocalRendezvous> result) {
      if (result == null) {
        throw new IllegalArgumentException("result must not be null");
      }
      ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
      if (!(result.size() <= 1)) {
        _errorList.add(new ErrorInfo(201, "size of result (" + result.size() + ") "
           + "is not within constraint: 0..1"));
      }
      if (_errorList.isEmpty()) {
        return new Success<Set<LocalRendezvous>>(result);
      } else {
        return new Failure<Set<LocalRendezvous>>(Sequence.<ErrorInfo>fromCollection(_errorList));
      }
    }
    
    /**
     * Applies the zero-or-one size rule to a set of ByteSequence, returning the set in a Success
     * or a Failure with code 201.
     */
    static Result<Set<ByteSequence>> respond_validateResult(Set<ByteSequence> result) {
      if (result == null) {
        throw new IllegalArgumentException("result must not be null");
      }
      ArrayList<ErrorInfo> _errorList = new ArrayList<ErrorInfo>();
      if (!(result.size() <= 1)) {
        _errorList.add(new ErrorInfo(201, "size of result (" + result.size() + ") "
           + "is not within constraint: 0..1"));
      }
      if (_errorList.isEmpty()) {
        return new Success<Set<ByteSequence>>(result);
      } else {
        return new Failure<Set<ByteSequence>>(Sequence.<ErrorInfo>fromCollection(_errorList));
      }
    }
    
    /**
     * Checks a single streamed element. Any non-null value succeeds, and there is no size rule
     * because the value is not a set.
     */
    static Result<LocalRendezvous> addListener_validateResult(LocalRendezvous result) {
      if (result == null) {
        throw new IllegalArgumentException("result must not be null");
      }
      return new Success<LocalRendezvous>(result);
    }
    
    /**
     * Like deactivate, every boolean result becomes a Success.
     */
    static Result<Boolean> delete_validateResult(boolean result) {
      return new Success<Boolean>(result);
    }
    
  }
  
  /**
   * Holds the implementation and the logger and metrics collector used for every request. Each
   * single-reply operation follows the same steps: time the reading of a tuple, call readEnd three
   * times, record the bytes read, check the arguments, call the implementation under a timer,
   * check a successful result, marshal the reply under a timer, record the bytes written and send
   * the reply with the original header.
   */
  private static class Invoker implements ServiceInvoker {
    
    private final ServiceInterface implementation;
    private final InvocationLogger invocationLogger;
    /**
     * Every metric is keyed by the service name, the operation name and a phase label such as
     * unmarshalling.elapsed or marshalling.bytes.
     */
    private final MetricsCollector metricsCollector;

    /**
     * Each tuple reads its operation's arguments in its constructor, in the same order Client
     * writes them. A read error surfaces as IOException from the constructor and so from invoke.
     */
    private static class CreateTuple {
      private final LocalRendezvousCreationParams params;

      CreateTuple(WireFormatReader r) throws IOException {
        params = LocalRendezvousCreationParams.unmarshaller.unmarshal(r);
      }
    }
    
    /**
     * Reads ref first and then the int32 set, matching Client.activate; the size rule on duration
     * is applied afterwards by the validator, not here.
     */
    private static class ActivateTuple {
      private final ByteSequence ref;
      private final Set<Integer> duration;

      ActivateTuple(WireFormatReader r) throws IOException {
        ref = ByteSequence.unmarshaller.unmarshal(r);
        duration = Set.unmarshaller(WireFormatPrimitiveMarshallers.int32Unmarshaller).unmarshal(r);
      }
    }
    
    private static class DeactivateTuple {
      private final ByteSequence ref;

      DeactivateTuple(WireFormatReader r) throws IOException {
        ref = ByteSequence.unmarshaller.unmarshal(r);
      }
    }
    
    private static class GetTuple {
      private final ByteSequence ref;

      GetTuple(WireFormatReader r) throws IOException {
        ref = ByteSequence.unmarshaller.unmarshal(r);
      }
    }
    
    /**
     * The only tuple that reads a raw string instead of using an unmarshaller, mirroring
     * writeString in Client.respond.
     */
    private static class RespondTuple {
      private final String tag;

      RespondTuple(WireFormatReader r) throws IOException {
        tag = r.readString();
      }
    }
    
    private static class DeleteTuple {
      private final ByteSequence rendezvousRef;

      DeleteTuple(WireFormatReader r) throws IOException {
        rendezvousRef = ByteSequence.unmarshaller.unmarshal(r);
      }
    }
    
    Invoker(ServiceInterface implementation,
    		InvocationLogger invocationLogger, MetricsCollector metricsCollector) {
      this.implementation = implementation;
      this.invocationLogger = invocationLogger;
      this.metricsCollector = metricsCollector;
    }

    @Override
    public void invoke(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
      // Dispatch uses an exact string match on the operation name. Any other name, including one
      // that differs only in case, goes to unknownOperation, which replies with error 102 instead
      // of throwing.
      switch(header.getOperationName()) {
        case "create":
          invokeCreate(header, r, responder);
          break;
        case "activate":
          invokeActivate(header, r, responder);
          break;
        case "deactivate":
          invokeDeactivate(header, r, responder);
          break;
        case "list":
          invokeList(header, r, responder);
          break;
        case "get":
          invokeGet(header, r, responder);
          break;
        case "respond":
          invokeRespond(header, r, responder);
          break;
        case "addListener":
          invokeAddListener(header, r, responder);
          break;
        case "delete":
          invokeDelete(header, r, responder);
          break;
        default:
          unknownOperation(header, responder);
      }
    }
    
    @Override
    public String getServiceName() {
      return "RendezvousLocalService";
    }
    
    /**
     * The cancellation is logged before the implementation is told, so it is recorded even if
     * _cancelOperation throws.
     */
    @Override
    public void cancel(InterchangeHeader header) {
      invocationLogger.logCancellation(header);
      implementation._cancelOperation(header);
    }
    
    /**
     * Builds the whole reply in memory: a message header with the version constant, the request's
     * own interchange header, then a failure with one ErrorInfo. For an operation named rename,
     * the message is "Unknown operation: rename on service: RendezvousLocalService", and the two
     * DebugInfoItem entries repeat the service and operation names as key and value pairs. No
     * parameter bytes are read and no metrics are recorded.
     */
    private final void unknownOperation(InterchangeHeader header, Responder responder) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      WireFormatWriter w = new WireFormatWriter(out);
      w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
      w.writeInterchangeHeader(header);
      String message = "Unknown operation: " + header.getOperationName() + " on service: RendezvousLocalService";
      DebugInfoItem serviceDebugInfo = new DebugInfoItem("serviceName", "RendezvousLocalService");
      DebugInfoItem operationDebugInfo = new DebugInfoItem("operationName", header.getOperationName());
      w.writeFailure(Sequence.create(new ErrorInfo(102, message, Set.create(serviceDebugInfo, operationDebugInfo))));
      w.close();
      responder.send(out.toByteArray(), header);
    }

    /**
     * Every marshal method writes the same layout into out: message header, the request's
     * interchange header, then either a success header followed by the payload or a failure
     * holding the result's ErrorInfo sequence. The writer is closed before the method returns, and
     * callers read out only afterwards.
     */
    private final void marshalCreateResult(InterchangeHeader header, Result<Set<LocalRendezvous>> result, ByteArrayOutputStream out) throws IOException {
        WireFormatWriter w = new WireFormatWriter(out);
        w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
        w.writeInterchangeHeader(header);
        if (result.isSuccess()) {
            w.writeSuccessHeader();
            Set.marshaller(LocalRendezvous.marshaller).marshal(result.getResult(), w);
        } else {
            w.writeFailure(result.getErrors());
        }
        w.close();
    }
    /**
     * Same layout as marshalCreateResult, with a set of LocalRendezvous as the success payload.
     */
    private final void marshalActivateResult(InterchangeHeader header, Result<Set<LocalRendezvous>> result, ByteArrayOutputStream out) throws IOException {
        WireFormatWriter w = new WireFormatWriter(out);
        w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
        w.writeInterchangeHeader(header);
        if (result.isSuccess()) {
            w.writeSuccessHeader();
            Set.marshaller(LocalRendezvous.marshaller).marshal(result.getResult(), w);
        } else {
            w.writeFailure(result.getErrors());
        }
        w.close();
    }
    /**
     * The success payload is a single boolean written directly, matching readBoolean in
     * Client.deactivate.
     */
    private final void marshalDeactivateResult(InterchangeHeader header, Result<Boolean> result, ByteArrayOutputStream out) throws IOException {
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
     * Same layout, with the unrestricted list set as the payload.
     */
    private final void marshalListResult(InterchangeHeader header, Result<Set<LocalRendezvous>> result, ByteArrayOutputStream out) throws IOException {
        WireFormatWriter w = new WireFormatWriter(out);
        w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
        w.writeInterchangeHeader(header);
        if (result.isSuccess()) {
            w.writeSuccessHeader();
            Set.marshaller(LocalRendezvous.marshaller).marshal(result.getResult(), w);
        } else {
            w.writeFailure(result.getErrors());
        }
        w.close();
    }
    /**
     * Same layout, with the get set, already held to at most one element, as the payload.
     */
    private final void marshalGetResult(InterchangeHeader header, Result<Set<LocalRendezvous>> result, ByteArrayOutputStream out) throws IOException {
        WireFormatWriter w = new WireFormatWriter(out);
        w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
        w.writeInterchangeHeader(header);
        if (result.isSuccess()) {
            w.writeSuccessHeader();
            Set.marshaller(LocalRendezvous.marshaller).marshal(result.getResult(), w);
        } else {
            w.writeFailure(result.getErrors());
        }
        w.close();
    }
    /**
     * The payload is a set of ByteSequence, matching the ByteSequence unmarshaller that
     * Client.respond uses.
     */
    private final void marshalRespondResult(InterchangeHeader header, Result<Set<ByteSequence>> result, ByteArrayOutputStream out) throws IOException {
        WireFormatWriter w = new WireFormatWriter(out);
        w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
        w.writeInterchangeHeader(header);
        if (result.isSuccess()) {
            w.writeSuccessHeader();
            Set.marshaller(ByteSequence.marshaller).marshal(result.getResult(), w);
        } else {
            w.writeFailure(result.getErrors());
        }
        w.close();
    }
    /**
     * Writes one LocalRendezvous per message, not a set. It runs once for each result the
     * subscription listener receives.
     */
    private final void marshalAddListenerResult(InterchangeHeader header, Result<LocalRendezvous> result, ByteArrayOutputStream out) throws IOException {
        WireFormatWriter w = new WireFormatWriter(out);
        w.writeMessageHeader(new Header($ReleaseVersion.VERSION));
        w.writeInterchangeHeader(header);
        if (result.isSuccess()) {
            w.writeSuccessHeader();
            LocalRendezvous.marshaller.marshal(result.getResult(), w);
        } else {
            w.writeFailure(result.getErrors());
        }
        w.close();
    }
    /**
     * Single boolean payload, matching readBoolean in Client.delete.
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
     * The reference sequence that the other single-reply invoke methods repeat with a different
     * tuple, validator, implementation call and marshal method.
     */
    private final void invokeCreate(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
        CreateTuple _tuple;
        // The timer is stopped in finally, so a malformed request that makes the tuple constructor
        // throw still closes its timing context before the IOException leaves invoke.
        Object unmarshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "create", "unmarshalling.elapsed");
        try {
            _tuple = new CreateTuple(r);
        } finally {
            metricsCollector.stopTimer(unmarshallingTimerContext);
        }
    	// The three readEnd calls run after the tuple is read and before getPosition, so the
    	// unmarshalling.bytes histogram records the reader position after them.
    	r.readEnd(); r.readEnd(); r.readEnd();
        metricsCollector.updateHistogram("RendezvousLocalService", "create", "unmarshalling.bytes", r.getPosition());
        Result<Set<LocalRendezvous>> result;
        // Arguments are checked again on this side even though Client checked them before sending.
        Sequence<ErrorInfo> _errorList = Validator.create_validateArguments(_tuple.params);
        if (!_errorList.isEmpty()) {
            result = new Failure<Set<LocalRendezvous>>(_errorList);
        } else {
            try {
                invocationLogger.logInvocation(header, "RendezvousLocalService.create(params: {})", _tuple.params);
                metricsCollector.mark("RendezvousLocalService", "create", "invocation");
                Object invocationTimerContext = metricsCollector.startTimer("RendezvousLocalService", "create", "invocation.elapsed");
                try {
                    result = implementation.create(_tuple.params);
                } finally {
                    metricsCollector.stopTimer(invocationTimerContext);
                }
                // Only a Success is checked again. A Failure returned by the implementation is
                // marshalled as it is and is not passed to logResult.
                if (result.isSuccess()) {
                    result = Validator.create_validateResult(result.getResult());
                    invocationLogger.logResult(header, "RendezvousLocalService.create: {} ", result);
                }
            } catch(Exception e) {
                // Any exception from the implementation or from the result validator is logged and
                // rethrown as a RuntimeException with the same message. This method then writes no
                // reply for the request.
                invocationLogger.logError(header, e);
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        // The reply is built fully in memory before send, so out.size() gives the complete message
        // length, headers included, for the marshalling.bytes histogram.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object marshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "create", "marshalling.elapsed");
        try {
            marshalCreateResult(header, result, out);
        } finally {
            metricsCollector.stopTimer(marshallingTimerContext);
        }
        metricsCollector.updateHistogram("RendezvousLocalService", "create", "marshalling.bytes", out.size());
        responder.send(out.toByteArray(), header);
    }

    /**
     * Follows invokeCreate step by step, with a two-field tuple and a size check on duration that
     * can turn the request into a Failure without calling the implementation.
     */
    private final void invokeActivate(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
        ActivateTuple _tuple;
        Object unmarshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "activate", "unmarshalling.elapsed");
        try {
            _tuple = new ActivateTuple(r);
        } finally {
            metricsCollector.stopTimer(unmarshallingTimerContext);
        }
    	r.readEnd(); r.readEnd(); r.readEnd();
        metricsCollector.updateHistogram("RendezvousLocalService", "activate", "unmarshalling.bytes", r.getPosition());
        Result<Set<LocalRendezvous>> result;
        Sequence<ErrorInfo> _errorList = Validator.activate_validateArguments(_tuple.ref, _tuple.duration);
        // Example: if duration decodes to a set of two integers, the error list is non-empty. The
        // implementation is never called, no invocation mark is recorded, and the reply carries
        // error 103.
        if (!_errorList.isEmpty()) {
            result = new Failure<Set<LocalRendezvous>>(_errorList);
        } else {
            try {
                invocationLogger.logInvocation(header, "RendezvousLocalService.activate(ref: {}, duration: {})", _tuple.ref, _tuple.duration);
                metricsCollector.mark("RendezvousLocalService", "activate", "invocation");
                Object invocationTimerContext = metricsCollector.startTimer("RendezvousLocalService", "activate", "invocation.elapsed");
                try {
                    result = implementation.activate(_tuple.ref, _tuple.duration);
                } finally {
                    metricsCollector.stopTimer(invocationTimerContext);
                }
                // If the implementation returns a set of two LocalRendezvous, it becomes a Failure
                // with code 201 here, before marshalling.
                if (result.isSuccess()) {
                    result = Validator.activate_validateResult(result.getResult());
                    invocationLogger.logResult(header, "RendezvousLocalService.activate: {} ", result);
                }
            } catch(Exception e) {
                invocationLogger.logError(header, e);
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object marshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "activate", "marshalling.elapsed");
        try {
            marshalActivateResult(header, result, out);
        } finally {
            metricsCollector.stopTimer(marshallingTimerContext);
        }
        metricsCollector.updateHistogram("RendezvousLocalService", "activate", "marshalling.bytes", out.size());
        responder.send(out.toByteArray(), header);
    }

    /**
     * Same sequence as invokeCreate with a single ByteSequence argument. The result check cannot
     * fail, so a Success from the implementation is always sent as a Success.
     */
    private final void invokeDeactivate(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
        DeactivateTuple _tuple;
        Object unmarshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "deactivate", "unmarshalling.elapsed");
        try {
            _tuple = new DeactivateTuple(r);
        } finally {
            metricsCollector.stopTimer(unmarshallingTimerContext);
        }
    	r.readEnd(); r.readEnd(); r.readEnd();
        metricsCollector.updateHistogram("RendezvousLocalService", "deactivate", "unmarshalling.bytes", r.getPosition());
        Result<Boolean> result;
        Sequence<ErrorInfo> _errorList = Validator.deactivate_validateArguments(_tuple.ref);
        if (!_errorList.isEmpty()) {
            result = new Failure<Boolean>(_errorList);
        } else {
            try {
                invocationLogger.logInvocation(header, "RendezvousLocalService.deactivate(ref: {})", _tuple.ref);
                metricsCollector.mark("RendezvousLocalService", "deactivate", "invocation");
                Object invocationTimerContext = metricsCollector.startTimer("RendezvousLocalService", "deactivate", "invocation.elapsed");
                try {
                    result = implementation.deactivate(_tuple.ref);
                } finally {
                    metricsCollector.stopTimer(invocationTimerContext);
                }
                if (result.isSuccess()) {
                    result = Validator.deactivate_validateResult(result.getResult());
                    invocationLogger.logResult(header, "RendezvousLocalService.deactivate: {} ", result);
                }
            } catch(Exception e) {
                invocationLogger.logError(header, e);
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object marshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "deactivate", "marshalling.elapsed");
        try {
            marshalDeactivateResult(header, result, out);
        } finally {
            metricsCollector.stopTimer(marshallingTimerContext);
        }
        metricsCollector.updateHistogram("RendezvousLocalService", "deactivate", "marshalling.bytes", out.size());
        responder.send(out.toByteArray(), header);
    }

    /**
     * list has no arguments, so no tuple is read, no unmarshalling timer or byte histogram is
     * recorded, and no argument check runs. The readEnd calls still run before the implementation
     * is called.
     */
    private final void invokeList(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
    	r.readEnd(); r.readEnd(); r.readEnd();
        Result<Set<LocalRendezvous>> result;
        try {
            invocationLogger.logInvocation(header, "RendezvousLocalService.list()");
            metricsCollector.mark("RendezvousLocalService", "list", "invocation");
            Object invocationTimerContext = metricsCollector.startTimer("RendezvousLocalService", "list", "invocation.elapsed");
            try {
                result = implementation.list();
            } finally {
                metricsCollector.stopTimer(invocationTimerContext);
            }
            // The list result check only rejects null, so any successful set is sent back
            // unchanged.
            if (result.isSuccess()) {
                result = Validator.list_validateResult(result.getResult());
                invocationLogger.logResult(header, "RendezvousLocalService.list: {} ", result);
            }
        } catch(Exception e) {
            invocationLogger.logError(header, e);
            throw new RuntimeException(e.getMessage(), e);
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object marshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "list", "marshalling.elapsed");
        try {
            marshalListResult(header, result, out);
        } finally {
            metricsCollector.stopTimer(marshallingTimerContext);
        }
        metricsCollector.updateHistogram("RendezvousLocalService", "list", "marshalling.bytes", out.size());
        responder.send(out.toByteArray(), header);
    }

    /**
     * Same sequence as invokeDeactivate, but a returned set of more than one LocalRendezvous is
     * turned into a Failure with code 201 before sending.
     */
    private final void invokeGet(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
        GetTuple _tuple;
        Object unmarshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "get", "unmarshalling.elapsed");
        try {
            _tuple = new GetTuple(r);
        } finally {
            metricsCollector.stopTimer(unmarshallingTimerContext);
        }
    	r.readEnd(); r.readEnd(); r.readEnd();
        metricsCollector.updateHistogram("RendezvousLocalService", "get", "unmarshalling.bytes", r.getPosition());
        Result<Set<LocalRendezvous>> result;
        Sequence<ErrorInfo> _errorList = Validator.get_validateArguments(_tuple.ref);
        if (!_errorList.isEmpty()) {
            result = new Failure<Set<LocalRendezvous>>(_errorList);
        } else {
            try {
                invocationLogger.logInvocation(header, "RendezvousLocalService.get(ref: {})", _tuple.ref);
                metricsCollector.mark("RendezvousLocalService", "get", "invocation");
                Object invocationTimerContext = metricsCollector.startTimer("RendezvousLocalService", "get", "invocation.elapsed");
                try {
                    result = implementation.get(_tuple.ref);
                } finally {
                    metricsCollector.stopTimer(invocationTimerContext);
                }
                if (result.isSuccess()) {
                    result = Validator.get_validateResult(result.getResult());
                    invocationLogger.logResult(header, "RendezvousLocalService.get: {} ", result);
                }
            } catch(Exception e) {
                invocationLogger.logError(header, e);
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object marshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "get", "marshalling.elapsed");
        try {
            marshalGetResult(header, result, out);
        } finally {
            metricsCollector.stopTimer(marshallingTimerContext);
        }
        metricsCollector.updateHistogram("RendezvousLocalService", "get", "marshalling.bytes", out.size());
        responder.send(out.toByteArray(), header);
    }

    /**
     * Reads the tag with readString. A set of more than one ByteSequence from the implementation
     * is turned into a Failure with code 201.
     */
    private final void invokeRespond(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
        RespondTuple _tuple;
        Object unmarshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "respond", "unmarshalling.elapsed");
        try {
            _tuple = new RespondTuple(r);
        } finally {
            metricsCollector.stopTimer(unmarshallingTimerContext);
        }
    	r.readEnd(); r.readEnd(); r.readEnd();
        metricsCollector.updateHistogram("RendezvousLocalService", "respond", "unmarshalling.bytes", r.getPosition());
        Result<Set<ByteSequence>> result;
        Sequence<ErrorInfo> _errorList = Validator.respond_validateArguments(_tuple.tag);
        if (!_errorList.isEmpty()) {
            result = new Failure<Set<ByteSequence>>(_errorList);
        } else {
            try {
                invocationLogger.logInvocation(header, "RendezvousLocalService.respond(tag: {})", _tuple.tag);
                metricsCollector.mark("RendezvousLocalService", "respond", "invocation");
                Object invocationTimerContext = metricsCollector.startTimer("RendezvousLocalService", "respond", "invocation.elapsed");
                try {
                    result = implementation.respond(_tuple.tag);
                } finally {
                    metricsCollector.stopTimer(invocationTimerContext);
                }
                if (result.isSuccess()) {
                    result = Validator.respond_validateResult(result.getResult());
                    invocationLogger.logResult(header, "RendezvousLocalService.respond: {} ", result);
                }
            } catch(Exception e) {
                invocationLogger.logError(header, e);
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object marshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "respond", "marshalling.elapsed");
        try {
            marshalRespondResult(header, result, out);
        } finally {
            metricsCollector.stopTimer(marshallingTimerContext);
        }
        metricsCollector.updateHistogram("RendezvousLocalService", "respond", "marshalling.bytes", out.size());
        responder.send(out.toByteArray(), header);
    }

    /**
     * Same sequence as invokeDeactivate, with rendezvousRef as the only argument and a boolean
     * result that is always sent as a Success.
     */
    private final void invokeDelete(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
        DeleteTuple _tuple;
        Object unmarshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "delete", "unmarshalling.elapsed");
        try {
            _tuple = new DeleteTuple(r);
        } finally {
            metricsCollector.stopTimer(unmarshallingTimerContext);
        }
    	r.readEnd(); r.readEnd(); r.readEnd();
        metricsCollector.updateHistogram("RendezvousLocalService", "delete", "unmarshalling.bytes", r.getPosition());
        Result<Boolean> result;
        Sequence<ErrorInfo> _errorList = Validator.delete_validateArguments(_tuple.rendezvousRef);
        if (!_errorList.isEmpty()) {
            result = new Failure<Boolean>(_errorList);
        } else {
            try {
                invocationLogger.logInvocation(header, "RendezvousLocalService.delete(rendezvousRef: {})", _tuple.rendezvousRef);
                metricsCollector.mark("RendezvousLocalService", "delete", "invocation");
                Object invocationTimerContext = metricsCollector.startTimer("RendezvousLocalService", "delete", "invocation.elapsed");
                try {
                    result = implementation.delete(_tuple.rendezvousRef);
                } finally {
                    metricsCollector.stopTimer(invocationTimerContext);
                }
                if (result.isSuccess()) {
                    result = Validator.delete_validateResult(result.getResult());
                    invocationLogger.logResult(header, "RendezvousLocalService.delete: {} ", result);
                }
            } catch(Exception e) {
                invocationLogger.logError(header, e);
                throw new RuntimeException(e.getMessage(), e);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Object marshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "delete", "marshalling.elapsed");
        try {
            marshalDeleteResult(header, result, out);
        } finally {
            metricsCollector.stopTimer(marshallingTimerContext);
        }
        metricsCollector.updateHistogram("RendezvousLocalService", "delete", "marshalling.bytes", out.size());
        responder.send(out.toByteArray(), header);
    }

    /**
     * Builds a listener bound to the request's return channel id. It captures the header and
     * responder, so each result, whenever it arrives, is sent as a separate message tagged with
     * the original InterchangeHeader. Checking and logResult apply only to Success values; a
     * Failure is marshalled directly.
     */
    private final MultiResultListenerWithChannel<LocalRendezvous> createAddListenerResultListener(final InterchangeHeader header, final Responder responder) throws IOException {
        return new MultiResultListenerWithChannel<LocalRendezvous>(header.getReturnChannelId(), new MultiResultListener<LocalRendezvous>() {
            @Override
            public void accept(Result<LocalRendezvous> result) {
                if (result.isSuccess()) {
                    // A null element makes the validator throw IllegalArgumentException out of
                    // accept, before anything is marshalled or sent.
                    result = Validator.addListener_validateResult(result.getResult());
                    invocationLogger.logResult(header, "RendezvousLocalService.addListener: {} ", result);
                }
                try {
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // Marshalling is timed separately for each streamed element, so the
                    // addListener marshalling metrics get one entry per message sent.
                    Object marshallingTimerContext = metricsCollector.startTimer("RendezvousLocalService", "addListener", "marshalling.elapsed");
                    try {
                        marshalAddListenerResult(header, result, out);
                    } finally {
                        metricsCollector.stopTimer(marshallingTimerContext);
                    }
                    metricsCollector.updateHistogram("RendezvousLocalService", "addListener", "marshalling.bytes", out.size());
                    responder.send(out.toByteArray(), header);
                } catch (IOException e) {
                    // we can't actually handle any IO problems
                }
            }
        });
    }
    
    /**
     * No arguments are read. The listener is created before the transport check, so both the
     * unsupported-transport error and later results go out through the same marshal-and-send path.
     */
    private final void invokeAddListener(InterchangeHeader header, WireFormatReader r, Responder responder) throws IOException {
    	r.readEnd(); r.readEnd(); r.readEnd();
        final MultiResultListenerWithChannel<LocalRendezvous> _resultListener = createAddListenerResultListener(header, responder);
        
        // When the responder cannot carry more than one reply, a single Failure with code 300 is
        // sent and the implementation is never called.
        if (!responder.isMultiSupported()) {
          ErrorInfo _errorInfo = new ErrorInfo(300, "Multiple responses not supported on this transport");
          _resultListener.accept(new Failure<LocalRendezvous>(Sequence.create(_errorInfo)));
          return;
        }
        
        // Unlike the single-reply operations, this call is not timed and exceptions are not
        // rethrown. An exception from addListener is answered with a Failure carrying code 200 and
        // then logged, and the real results arrive later through _resultListener.
        try {
          invocationLogger.logInvocation(header, "RendezvousLocalService.addListener()");
          metricsCollector.mark("RendezvousLocalService", "addListener", "invocation");
          implementation.addListener(_resultListener);
        } catch(Exception e) {
          _resultListener.accept(new Failure<LocalRendezvous>(Sequence.create(new ErrorInfo(200, "General server error"))));
          invocationLogger.logError(header, e);
        }
    }

  }
}
