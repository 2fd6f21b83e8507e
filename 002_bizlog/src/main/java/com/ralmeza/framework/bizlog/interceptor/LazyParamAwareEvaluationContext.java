/*
 * Evaluation context whose variables are filled on demand. The first lookup the parent cannot
 * answer loads result, extArgs and the argument variables, and later lookups find them directly.
 * Expressions that never read a variable never trigger parameter-name discovery. The methodCache
 * map comes from the caller and keeps the most specific target method for each method and
 * target-class key.
 */
package com.ralmeza.framework.bizlog.interceptor;

import java.lang.reflect.Method;
import java.util.Map;

import org.springframework.aop.support.AopUtils;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.spel.support.StandardEvaluationContext;

/**
 * 说明：业务日志表达式的上下文
 * <p>
 * On the first variable lookup the method arguments are added by parameter name and as
 * {@code a0}/{@code p0}…, the return value as {@code result} and the extra args as
 * {@code extArgs}.
 */
class LazyParamAwareEvaluationContext extends StandardEvaluationContext {

    private final ParameterNameDiscoverer paramDiscoverer;

    private final Method method;

    private final Object[] args;

    private final Object retVal;

    private final Object[] extArgs;

    private final Class<?> targetClass;

    private final Map<String, Method> methodCache;

    /**
     * The flag is set before loading, so a load that throws is not attempted again on later
     * lookups.
     */
    private boolean paramLoaded = false;

    LazyParamAwareEvaluationContext(Object rootObject, ParameterNameDiscoverer paramDiscoverer, Method method,
                                    Object[] args, Object retVal, Object[] extArgs, Class<?> targetClass,
                                    Map<String, Method> methodCache) {
        super(rootObject);
        this.paramDiscoverer = paramDiscoverer;
        this.method = method;
        this.args = args;
        this.retVal = retVal;
        this.extArgs = extArgs;
        this.targetClass = targetClass;
        this.methodCache = methodCache;
    }

    @Override
    public Object lookupVariable(String name) {
        // Variables set by the caller or loaded earlier win. A variable whose value is null also
        // falls through, but after the first load it simply returns null again.
        Object variable = super.lookupVariable(name);
        if (variable != null) {
            return variable;
        }
        if (!this.paramLoaded) {
            this.paramLoaded = true;
            loadArgsAsVariables();
            variable = super.lookupVariable(name);
        }
        return variable;
    }

    private void loadArgsAsVariables() {
        setVariable("result", this.retVal);
        setVariable("extArgs", this.extArgs);
        // result and extArgs are set even when there are no arguments, so #result still works for
        // a method with no arguments.
        if (this.args == null || this.args.length == 0) {
            return;
        }
        // Parameter names come from the target class's method, which has them when an interface
        // method does not.
        String methodKey = this.method.toString() + "#" + this.targetClass;
        // The key joins method.toString() and the target class, so the same interface method on
        // two implementing classes gets two entries.
        Method targetMethod = this.methodCache.get(methodKey);
        if (targetMethod == null) {
            targetMethod = AopUtils.getMostSpecificMethod(this.method, this.targetClass);
            this.methodCache.put(methodKey, targetMethod);
        }
        // The discoverer may return null or fewer names; the bounds check then leaves only the
        // index names for those arguments.
        String[] parameterNames = this.paramDiscoverer.getParameterNames(targetMethod);
        for (int i = 0; i < this.args.length; i++) {
            // For open("bob", 5), a0 and p0 hold bob and a1 and p1 hold 5, plus owner and amount
            // when names are found.
            setVariable("a" + i, this.args[i]);
            setVariable("p" + i, this.args[i]);
            if (parameterNames != null && i < parameterNames.length) {
                // Names are set last, so a parameter called result, extArgs or a0 overwrites that
                // earlier variable.
                setVariable(parameterNames[i], this.args[i]);
            }
        }
    }
}
