package com.ralmeza.framework.bizlog.interceptor;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.core.LocalVariableTableParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.Expression;
import org.springframework.expression.spel.standard.SpelExpressionParser;

public class ExpressionEvaluator {

	protected final SpelExpressionParser parser = new SpelExpressionParser();

	protected final ParameterNameDiscoverer paramNameDiscoverer = new LocalVariableTableParameterNameDiscoverer();

	/**
	 * Conditions and args are cached apart, so the same text used in both roles is parsed once for
	 * each role.
	 */
	protected final Map<String, Expression> conditionCache = new ConcurrentHashMap<String, Expression>(64);
	protected final Map<String, Expression> argCache = new ConcurrentHashMap<String, Expression>(64);
	/**
	 * Shared with every evaluation context built here, so method lookups made while evaluating are
	 * reused across calls.
	 */
	protected final Map<String, Method> targetMethodCache = new ConcurrentHashMap<String, Method>(64);

	/**
	 * Create the root object for expression evaluation.
	 * 
	 * @param method
	 *            the method
	 * @param args
	 *            the method arguments
	 * @param retVal
	 *            the return value (can be {@code null})
	 * @param target
	 *            the target object
	 * @param targetClass
	 *            the target class
	 * @return the root object
	 */
	protected BizlogExpressionRootObject createExpressionRootObject(Method method, Object[] args, Object retVal,
			Object target, Class<?> targetClass) {
		return new BizlogExpressionRootObject(method, args, retVal, target, targetClass);
	}

	/**
	 * Create an {@link org.springframework.expression.EvaluationContext}.
	 * 
	 * @param method
	 *            the method
	 * @param args
	 *            the method arguments
	 * @param retVal
	 *            the return value (can be {@code null})
	 * @param target
	 *            the target object
	 * @param targetClass
	 *            the target class
	 * @return the evaluation context
	 */
	public EvaluationContext createEvaluationContext(Method method, Object[] args, Object retVal, Object target,
			Class<?> targetClass) {

		BizlogExpressionRootObject rootObject = createExpressionRootObject(method, args, retVal, target, targetClass);
		// Computed before the context is built and passed in with the arguments; by default there
		// are none.
		Object[] extArgs = obtainExtContextArgs(method, args, retVal, target, targetClass);

		return new LazyParamAwareEvaluationContext(rootObject, this.paramNameDiscoverer, method, args, retVal, extArgs,
				targetClass, this.targetMethodCache);
	}

	/**
	 * Hook for subclasses to add extra context values; the default adds none.
	 */
	protected Object[] obtainExtContextArgs(Method method, Object[] args, Object retVal, Object target,
			Class<?> targetClass) {
		return new Object[] {};
	}

	/**
	 * Evaluate the condition defined by the specified expression.
	 * 
	 * @param conditionExpression
	 *            the
	 *            condition expression
	 * @param method
	 *            the method
	 * @param evalContext
	 *            the evaluation context
	 * @return true the condition is satisfied
	 */
	public boolean condition(String conditionExpression, Method method, EvaluationContext evalContext) {
		// The result is converted to a boolean, so the expression must evaluate to something
		// convertible.
		return this.getExpression(this.conditionCache, conditionExpression, method).getValue(evalContext, boolean.class);
	}

	/**
	 * Evaluate the arg values defined by the specified expressions.
	 * 
	 * @param argExpressions
	 *            the arg expressions
	 * @param method
	 *            the method
	 * @param evalContext
	 *            the evaluation context
	 * @return the evaluated arg values
	 */
	public Object[] args(String[] argExpressions, Method method, EvaluationContext evalContext) {
		// Results keep the order of the expressions; an empty array gives an empty result.
		Object[] result = new Object[argExpressions.length];
		for (int i = 0; i < argExpressions.length; i++) {
			Expression argExpression = this.getExpression(this.argCache, argExpressions[i], method);
			result[i] = argExpression.getValue(evalContext);
		}
		return result;
	}

	/**
	 * Parses on first use and reuses the parsed form afterwards; concurrent misses may both parse,
	 * and either result ends up cached.
	 */
	private Expression getExpression(Map<String, Expression> cache, String expression, Method method) {
		// The key includes the method, so identical expression text on two methods gets two cache
		// entries.
		String key = toString(method, expression);
		Expression result = cache.get(key);
		if (result == null) {
			result = this.parser.parseExpression(expression);
			cache.put(key, result);
		}
		return result;
	}

	private String toString(Method method, String expression) {
		StringBuilder sb = new StringBuilder();
		sb.append(method.getDeclaringClass().getName());
		sb.append("#")
				.append(method.toString())
				.append("#")
				.append(expression);
		return sb.toString();
	}
}
