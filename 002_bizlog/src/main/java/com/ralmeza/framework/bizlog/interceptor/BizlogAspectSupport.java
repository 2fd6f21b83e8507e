/*
 * Core of the business logging advice. For an intercepted call, it fetches the method's
 * BizlogOperations from the operation source and splits them by afterInvocation. It logs the
 * before group, runs the call through an Invoker, then logs the after group with the return value
 * available. Each operation is wrapped in a BizLogOperationContext, which builds an evaluation
 * context and evaluates the condition and the message args through the ExpressionEvaluator.
 * Messages come from the MessageSource by key or from the literal text, and are written at trace
 * level; until afterPropertiesSet runs, calls pass straight through.
 */
package com.ralmeza.framework.bizlog.interceptor;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.springframework.aop.framework.AopProxyUtils;
import org.springframework.aop.interceptor.AbstractTraceInterceptor;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.MessageSource;
import org.springframework.expression.EvaluationContext;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * 说明：业务日志处理类,AOP拦截时添加业务日志处理逻辑
 */
@SuppressWarnings("deprecation")
public abstract class BizlogAspectSupport extends AbstractTraceInterceptor implements InitializingBean {

    private static final long serialVersionUID = 1L;

    private BizlogOperationSource bizlogOperationSource;

    /**
     * Default evaluator, replaced by setEvaluator; every context that this instance creates uses
     * it.
     */
    private ExpressionEvaluator evaluator = new ExpressionEvaluator();

    //打印的消息
    private MessageSource messageSource;

    /**
     * 初始化标志
     */
    private boolean initialized = false;

    /**
     * Always true, so interception is not skipped because of the logger's level; whether the trace
     * line appears still depends on the logger.
     */
    @Override
    protected boolean isLogEnabled(Log logger) {
        return true;
    }

    /**
     * Any exception from invoker.invoke propagates out of this method, so the before messages may
     * already be logged while the after group is never logged.
     */
    protected Object execute(Invoker invoker, Object target, Method method, Object[] args, Log logger) {
        // 没有初始化的话就执行拦截的方法即返回
        if (!this.initialized) {
            return invoker.invoke();
        }

        // 找出目标类
        Class<?> targetClass = AopProxyUtils.ultimateTargetClass(target);
        // Falls back to the runtime class when the ultimate target class is not resolved; a null
        // target leaves targetClass null.
        if (targetClass == null && target != null) {
            targetClass = target.getClass();
        }
        Collection<BizlogOperation> bizlogOperations = getBizlogOperationSource().getBizlogOperations(method, targetClass);
        if (!CollectionUtils.isEmpty(bizlogOperations)) {
            Collection<BizlogOperation> befores = new ArrayList<>();
            Collection<BizlogOperation> afters = new ArrayList<>();

            // Splitting keeps the original order. For example, flags false, true, false give two
            // before operations and one after operation.
            for (BizlogOperation operation : bizlogOperations) {
                if (operation.isAfterInvocation()) {
                    afters.add(operation);
                } else {
                    befores.add(operation);
                }
            }

            // Before contexts get a null return value because the call has not run yet.
            inspectBeforeInvoke(createOperationContext(befores, method, args, null, target, targetClass), logger);

            Object retVal = invoker.invoke();

            inspectAfterInvoke(createOperationContext(afters, method, args, retVal, target, targetClass), logger);

            return retVal;
        }
        // With no operations, the call runs with no contexts built and nothing logged.
        return invoker.invoke();
    }

    /**
     * 在业务方法执行前记录日志
     *
     * @param opContexts
     * @param logger
     */
    private void inspectBeforeInvoke(Collection<BizLogOperationContext> opContexts, Log logger) {
        inspectLogging(opContexts, logger);
    }

    /**
     * 在业务方法执行后记录日志
     *
     * @param opContexts
     * @param logger
     */
    private void inspectAfterInvoke(Collection<BizLogOperationContext> opContexts, Log logger) {
        inspectLogging(opContexts, logger);
    }


    /**
     * Contexts are handled in order: a failing condition skips the context, a key wins over the
     * literal message only when a message source is set, and an empty result is not logged.
     */
    private void inspectLogging(Collection<BizLogOperationContext> opContexts, Log logger) {
        if (opContexts == null || opContexts.size() == 0) {
            return;
        }
        for (BizLogOperationContext context : opContexts) {
            if (!context.isConditionPassing()) {
                continue;
            }
            String message = null;
            // Args are evaluated only for contexts whose condition passed.
            Object[] argsToUse = context.getLogMessageArgs();
            String key = context.getKey();
            if (StringUtils.hasLength(key) && null != this.messageSource) {
                // The locale is fixed to CHINA rather than taken from the caller.
                // The message source has already formatted the text with the args.
                message = this.messageSource.getMessage(key, argsToUse, Locale.CHINA);
            } else {
                message = context.getMessage();
                if (StringUtils.hasLength(message)) {
                    // The literal text goes through MessageFormat with the args. For example,
                    // "用户{0}" with args ["Tom"] gives "用户Tom". With null args, "{0}" stays as
                    // written, and a single quote is taken as quoting, so a literal quote must be
                    // doubled.
                    message = MessageFormat.format(message, argsToUse);
                }
            }
            if (StringUtils.hasLength(message)) {
                logger.trace(message);
            }
        }
    }

    /**
     * Builds one context per operation, in input order, and each context builds its own evaluation
     * context.
     */
    private Collection<BizLogOperationContext> createOperationContext(Collection<BizlogOperation> bizlogOperations,
                                                                      Method method, Object[] args,
                                                                      Object retVal, Object target, Class<?> targetClass) {
        Collection<BizLogOperationContext> result = new ArrayList<BizLogOperationContext>();

        for (BizlogOperation operation : bizlogOperations) {
            BizLogOperationContext opContext = getOperationContext(operation, method, args, retVal, target, targetClass);

            result.add(opContext);
        }
        return result;
    }

    /**
     * Override point for subclasses that need a different context for an operation.
     */
    protected BizLogOperationContext getOperationContext(
            BizlogOperation operation, Method method, Object[] args, Object retVal, Object target, Class<?> targetClass) {

        return new BizLogOperationContext(operation, method, args, retVal, target, targetClass);
    }

    /**
     * Returns the same field as getBizlogOperationSource.
     */
    public BizlogOperationSource geBizlogOperationSource() {
        return this.bizlogOperationSource;
    }

    /**
     * Called by the container once properties are set; before this, execute only invokes the
     * method.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
        this.initialized = true;
    }

    public void setBizlogOperationSource(BizlogOperationSource bizlogOperationSource) {
        this.bizlogOperationSource = bizlogOperationSource;
    }

    /**
     * Set the EL evaluator.
     *
     * @param evaluator evaluator
     */
    public void setEvaluator(ExpressionEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    /**
     * Setting false turns execute into a plain pass-through without any log evaluation.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public BizlogOperationSource getBizlogOperationSource() {
        return bizlogOperationSource;
    }

    public ExpressionEvaluator getEvaluator() {
        return evaluator;
    }

    public MessageSource getMessageSource() {
        return messageSource;
    }

    public boolean isInitialized() {
        return initialized;
    }



    /**
     * Holds one operation together with the call's method, args, return value and target; the
     * evaluation context is built once here and shared by the condition check and the args
     * evaluation.
     */
    protected class BizLogOperationContext {

        private final BizlogOperation operation;

        private final Method method;

        private final String methodName;

        private final Object[] args;

        private final Object result;

        private final Object target;

        private final Class<?> targetClass;

        private final EvaluationContext evalContext;

        public BizLogOperationContext(BizlogOperation operation, Method method, Object[] args, Object retVal, Object target, Class<?> targetClass) {
            this.operation = operation;
            this.method = method;
            this.methodName = method.getName();
            this.args = args;
            this.result = retVal;
            this.target = target;
            this.targetClass = targetClass;

            // Uses the enclosing interceptor's evaluator, so this inner class depends on an outer
            // BizlogAspectSupport instance.
            this.evalContext = evaluator.createEvaluationContext(method, args, retVal, target, targetClass);
        }

        /**
         * 执行条件判断
         *
         * @return boolean
         */
        protected boolean isConditionPassing() {
            // A null or empty condition means the operation always logs; otherwise the evaluator
            // decides.
            if (StringUtils.hasLength(operation.getCondition())) {
                return evaluator.condition(operation.getCondition(), method, evalContext);
            }
            return true;
        }

        /**
         * 获得key
         *
         * @return String
         */
        protected String getKey() {
            return operation.getKey();
        }

        protected String getMessage() {
            return operation.getMessage();
        }

        /**
         * Compute the message arguments for this context use the message arguments
         * of the underlying bizlog operation, args, method or target resolved.
         *
         * @return Object[]
         */
        protected Object[] getLogMessageArgs() {
            String[] msgArgs = operation.getArgs();
            // Returns null, not an empty array, when no args are declared; otherwise the arg
            // expressions are evaluated against this context's evaluation context.
            if (msgArgs == null || msgArgs.length == 0) {
                return null;
            }
            return evaluator.args(msgArgs, method, evalContext);
        }

        public BizlogOperation getOperation() {
            return this.operation;
        }

        public Method getMethod() {
            return this.method;
        }

        public String getMethodName() {
            return this.methodName;
        }

        public Object[] getArgs() {
            return this.args;
        }

        public Object getResult() {
            return this.result;
        }

        public Object getTarget() {
            return this.target;
        }

        public Class<?> getTargetClass() {
            return this.targetClass;
        }

        public EvaluationContext getEvalContext() {
            return this.evalContext;
        }

    }

    /**
     * Callback that runs the intercepted call, so execute does not depend on how the AOP
     * invocation is represented.
     */
    public interface Invoker {
        Object invoke();

    }
}
