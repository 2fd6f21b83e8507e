/*
 * Adapts an AOP method invocation to execute from the parent class, passing the target, method,
 * arguments and logger.
 */
package com.ralmeza.framework.bizlog.interceptor;

import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.logging.Log;

/**
 * 说明：业务日志拦截器，每次调用都经由 {@link BizlogAspectSupport#execute} 执行
 */
public class BizlogInterceptor extends BizlogAspectSupport {

    private static final long serialVersionUID = 1L;

    @Override
    protected Object invokeUnderTrace(MethodInvocation invocation, Log logger) throws Throwable {
        try {
            // The invoker lambda may not throw a checked Throwable, so any failure of proceed is
            // wrapped in the unchecked ThrowableWrapper.
            return execute(() -> {
                try {
                    return invocation.proceed();
                } catch (Throwable ex) {
                    throw new ThrowableWrapper(ex);
                }
            }, invocation.getThis(), invocation.getMethod(), invocation.getArguments(), logger);
        } catch (ThrowableWrapper wrapper) {
            // Unwrapping rethrows the target's own exception; the bizlog test expects the very
            // same IllegalStateException instance.
            throw wrapper.getCause();
        }
    }

    /**
     * Carries what the target method threw through {@link Invoker#invoke()}.
     */
    private static class ThrowableWrapper extends RuntimeException {

        private static final long serialVersionUID = 1L;

        ThrowableWrapper(Throwable original) {
            super(original);
        }
    }
}
