/*
 * Builds and stores service invokers by reflection. register finds the static createInvoker
 * factory on the class enclosing a service interface. It calls that factory with the
 * implementation and the shared logger and metrics collector, then files the resulting invoker
 * under its service name for later lookup.
 */
package com.brinelia.linguafranca.wire.service;

import com.brinelia.linguafranca.wire.logging.InvocationLogger;
import com.brinelia.linguafranca.wire.metrics.MetricsCollector;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {

    /**
     * Keyed by getServiceName; registering a second invoker with the same name replaces the first.
     */
    private final Map<String, ServiceInvoker> invokers = new HashMap<>();
    private final InvocationLogger invocationLogger;
    private final MetricsCollector metricsCollector;

    public ServiceRegistry(InvocationLogger invocationLogger,
                           MetricsCollector metricsCollector) {
        this.invocationLogger = invocationLogger;
        this.metricsCollector = metricsCollector;
    }

    public <T> void register(Class<T> serviceInterface, T implementation) {
        Method createInvokerMethod = getCreateInvokerMethodFromServiceInterface(serviceInterface);
        ServiceInvoker invoker = createInvoker(createInvokerMethod, implementation);
        invokers.put(invoker.getServiceName(), invoker);
    }

    public ServiceInvoker getInvokerByServiceName(String serviceName) {
        // Returns null for a name that was never registered.
        return invokers.get(serviceName);
    }

    private Method getCreateInvokerMethodFromServiceInterface(Class<?> serviceInterface) {
        // getDeclaringClass is null for a top-level interface, so only interfaces nested inside a
        // holder class are accepted.
        Class<?> serviceHolderClass = serviceInterface.getDeclaringClass();

        if (serviceHolderClass == null) {
            throw new IllegalArgumentException("Not a valid service interface: " + serviceInterface);
        }

        // A static method named createInvoker is taken without checking its parameters; if several
        // exist, getDeclaredMethods order decides, and the JDK leaves that order unspecified.
        for (Method method : serviceHolderClass.getDeclaredMethods()) {
            if ("createInvoker".equals(method.getName())
                    && Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }

        throw new IllegalArgumentException("Not a valid service holder class: " + serviceHolderClass);
    }

    private ServiceInvoker createInvoker(Method createInvokerMethod, Object implementation) {
        Object invoker;

        try {
            // The receiver is null because the factory is static; arguments go in as
            // implementation, logger, collector, and any reflection failure is rethrown unchecked.
            invoker = createInvokerMethod.invoke(null,
                    implementation, invocationLogger, metricsCollector);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }

        // A null or non-ServiceInvoker return is rejected here instead of failing later at lookup.
        if (!(invoker instanceof ServiceInvoker)) {
            throw new RuntimeException("invoker must be an instance of ServiceInvoker: " + invoker);
        }

        return (ServiceInvoker) invoker;
    }


}
