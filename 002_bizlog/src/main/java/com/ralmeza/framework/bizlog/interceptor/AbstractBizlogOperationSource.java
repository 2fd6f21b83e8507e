/*
 * Resolves the business-log operations of a method for a target class, leaving subclasses to read
 * them from a method or from a class. Each result is computed once per method and target-class
 * pair and then kept in a concurrent map. Callers receive null where no operations exist.
 */
package com.ralmeza.framework.bizlog.interceptor;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.aop.support.AopUtils;
import org.springframework.core.MethodClassKey;

/**
 * 说明：业务日志方法源的基类，按方法和目标类缓存解析结果
 * <p>
 * The most specific method of the target class is looked up first, then its class, then the
 * method as given (the interface method of a JDK proxy).
 */
@SuppressWarnings("serial")
public abstract class AbstractBizlogOperationSource implements BizlogOperationSource, Serializable {

    /**
     * An empty list marks a method that has no operations.
     */
    private final Map<MethodClassKey, Collection<BizlogOperation>> operationCache =
            new ConcurrentHashMap<MethodClassKey, Collection<BizlogOperation>>(1024);

    @Override
    public Collection<BizlogOperation> getBizlogOperations(Method method, Class<?> targetClass) {
        // Two threads that miss the same key may both compute it, and the later put replaces the
        // earlier entry.
        MethodClassKey cacheKey = new MethodClassKey(method, targetClass);
        Collection<BizlogOperation> cached = this.operationCache.get(cacheKey);
        if (cached == null) {
            Collection<BizlogOperation> ops = computeBizlogOperations(method, targetClass);
            // A null lookup result is stored as the empty list, so a miss is cached too and is not
            // computed again.
            cached = (ops != null ? ops : Collections.<BizlogOperation>emptyList());
            this.operationCache.put(cacheKey, cached);
        }
        // Turning empty back into null means callers test for null, never for an empty collection.
        return (cached.isEmpty() ? null : cached);
    }

    private Collection<BizlogOperation> computeBizlogOperations(Method method, Class<?> targetClass) {
        // Non-public methods are rejected only when a subclass overrides this flag to true; the
        // base default lets every method through.
        if (allowPublicMethodsOnly() && !Modifier.isPublic(method.getModifiers())) {
            return null;
        }
        // For an interface method called on class Impl, this returns Impl's override, so
        // annotations on the implementation are found first.
        Method specificMethod = AopUtils.getMostSpecificMethod(method, targetClass);
        Collection<BizlogOperation> ops = findBizlogOperations(specificMethod);
        if (ops == null) {
            ops = findBizlogOperations(specificMethod.getDeclaringClass());
        }
        // The method as given is tried only when it differs from the specific one, which avoids
        // repeating the same lookup.
        if (ops == null && specificMethod != method) {
            ops = findBizlogOperations(method);
        }
        return ops;
    }

    /**
     * A subclass returns null when nothing is declared; any non-null result, even an empty one,
     * ends the search at that step.
     */
    protected abstract Collection<BizlogOperation> findBizlogOperations(Method method);

    protected abstract Collection<BizlogOperation> findBizlogOperations(Class<?> clazz);

    /**
     * Returning true makes every non-public method resolve to no operations.
     */
    protected boolean allowPublicMethodsOnly() {
        return false;
    }
}
