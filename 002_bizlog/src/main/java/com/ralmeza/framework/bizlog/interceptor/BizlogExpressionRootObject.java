/*
 * Read-only bundle of the invoked method, its arguments, return value, target object and target
 * class. Expressions reach it through getters, as in #root.methodName or #root.args.
 */
package com.ralmeza.framework.bizlog.interceptor;

import java.lang.reflect.Method;

/**
 * 说明：业务日志表达式的根对象（#root）
 */
public class BizlogExpressionRootObject {

    private final Method method;

    private final Object[] args;

    private final Object result;

    private final Object target;

    private final Class<?> targetClass;

    public BizlogExpressionRootObject(Method method, Object[] args, Object result, Object target, Class<?> targetClass) {
        this.method = method;
        this.args = args;
        this.result = result;
        this.target = target;
        this.targetClass = targetClass;
    }

    public Method getMethod() {
        return method;
    }

    /**
     * The name is read from the method on each call; the rename entry in the bizlog test gets its
     * text through #root.methodName.
     */
    public String getMethodName() {
        return method.getName();
    }

    public Object[] getArgs() {
        return args;
    }

    public Object getResult() {
        return result;
    }

    public Object getTarget() {
        return target;
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }
}
