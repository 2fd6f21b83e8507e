/*
 * Runtime field annotation giving the name of the registry Counter that is injected into the
 * field.
 */
package com.ralmeza.framework.metrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface CounterRef {

	String value();

}
