/*
 * Method annotation that groups several Bizlog entries; the parser forces before and after entries
 * to their timing, while value entries keep their own afterInvocation flag.
 */
package com.ralmeza.framework.bizlog.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 说明：业务日志注解集合类
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Documented
public @interface Bizlogs {
    Bizlog[] value() default {};

    Bizlog[] before() default {};

    Bizlog[] after() default {};
}
