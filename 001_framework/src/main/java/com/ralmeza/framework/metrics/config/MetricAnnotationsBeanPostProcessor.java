/*
 * Injects metrics into bean fields right after each bean is instantiated. Each field annotated
 * @MeterRef gets the registry's Meter of the given name, and each field annotated @CounterRef gets
 * the named Counter. The registry returns the existing metric for a name, so beans that use the
 * same name share one metric. A misplaced annotation, meaning a wrong field type, a static field
 * or a blank name, fails with an exception.
 */
package com.ralmeza.framework.metrics.config;

import com.ralmeza.framework.metrics.CounterRef;
import com.ralmeza.framework.metrics.MeterRef;
import com.codahale.metrics.Counter;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.InstantiationAwareBeanPostProcessorAdapter;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

public class MetricAnnotationsBeanPostProcessor extends InstantiationAwareBeanPostProcessorAdapter {

	@Autowired
	private MetricRegistry metricRegistry;

	@Override
	public boolean postProcessAfterInstantiation(final Object bean, String name) {
		// doWithFields walks the class and its superclasses, so inherited annotated fields are set
		// too.
		ReflectionUtils.doWithFields(bean.getClass(), new ReflectionUtils.FieldCallback() {
			@Override
			public void doWith(Field field) throws IllegalArgumentException, IllegalAccessException {
				doMeterRefProperty(field, bean);
				doCounterRefProperty(field, bean);
			}
		});
		// Returning true lets Spring go on to apply property values to the bean.
		return true;
	}

	private void doMeterRefProperty(Field field, Object bean) throws IllegalArgumentException, IllegalAccessException {
		MeterRef ref = field.getAnnotation(MeterRef.class);

		if (ref == null) {
			return;
		}
		if (!Meter.class.isAssignableFrom(field.getType())) {
			throw new RuntimeException("@MeterRef only should appear ablove Meter properties.");
		}

		if (Modifier.isStatic(field.getModifiers())) {
			throw new IllegalStateException("@MeterRef annotation is not supported on static fields");
		}

		String name = ref.value();
		if (!StringUtils.hasText(name)) {
			throw new IllegalStateException("@MeterRef annotation must have no empty value.");
		}

		// Private fields must be made accessible before the reflective set.
		ReflectionUtils.makeAccessible(field);
		// meter(name) returns the Meter already registered under that name or registers a new one.
		field.set(bean, metricRegistry.meter(name));
	}

	private void doCounterRefProperty(Field field, Object bean) throws IllegalArgumentException,
			IllegalAccessException {
		CounterRef ref = field.getAnnotation(CounterRef.class);

		if (ref == null) {
			return;
		}
		if (!Counter.class.isAssignableFrom(field.getType())) {
			throw new RuntimeException("@CounterRef only should appear ablove Counter properties.");
		}

		if (Modifier.isStatic(field.getModifiers())) {
			throw new IllegalStateException("@CounterRef annotation is not supported on static fields");
		}

		String name = ref.value();
		if (!StringUtils.hasText(name)) {
			throw new IllegalStateException("@CounterRef annotation must have no empty value.");
		}

		ReflectionUtils.makeAccessible(field);
		field.set(bean, metricRegistry.counter(name));
	}

	/**
	 * The definition parser fills this through a property reference to the generated registry
	 * bean.
	 */
	public void setMetricRegistry(MetricRegistry metricRegistry) {
		this.metricRegistry = metricRegistry;
	}

}
