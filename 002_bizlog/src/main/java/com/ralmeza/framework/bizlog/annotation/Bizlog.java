/*
 * Runtime method annotation that describes one business log entry: a message key or a literal
 * message, expression args, a condition, and whether to log after the call.
 */
package com.ralmeza.framework.bizlog.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 说明：业务日志注解类
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Bizlog {
    boolean afterInvocation() default false;

    String key() default "";

    String message() default "";

    String[] args() default {};

    String condition() default "";


}
