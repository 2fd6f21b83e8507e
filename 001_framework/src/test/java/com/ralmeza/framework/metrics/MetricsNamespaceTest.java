/*
 * Checks the metrics namespace with annotation-driven declared. Fields marked MeterRef or
 * CounterRef must be filled with the registry's metric of that name. A blank name, or a field type
 * that does not match its annotation, must stop the context from starting.
 */
package com.ralmeza.framework.metrics;

import static com.ralmeza.framework.TestContexts.xml;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.context.support.GenericXmlApplicationContext;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;

public class MetricsNamespaceTest {

	private static final String DRIVEN = "<metrics:annotation-driven reportInterval='60' reportLogger='metrics'/>";

	public static class Service {
		@MeterRef("service.calls")
		Meter calls;
		@CounterRef("service.jobs")
		Counter jobs;
	}

	public static class BlankName {
		@MeterRef(" ")
		Meter calls;
	}

	public static class WrongType {
		@CounterRef("wrong.type")
		Meter calls;
	}

	@Test
	public void refFieldsHoldTheRegistrysMetricsOfThatName() {
		// Marking once and adding 3 through the fields shows up in the registry under the same
		// names, so the fields hold the registry's own metric objects.
		try (GenericXmlApplicationContext context = xml(DRIVEN + "<bean class='" + Service.class.getName() + "'/>")) {
			Service service = context.getBean(Service.class);
			service.calls.mark();
			service.jobs.inc(3);
			MetricRegistry registry = context.getBean(MetricRegistry.class);
			assertEquals(1, registry.meter("service.calls").getCount());
			assertEquals(3, registry.counter("service.jobs").getCount());
		}
	}

	@Test
	public void blankNameOrWrongFieldTypeFailsStartUp() {
		// Each bad bean must throw BeanCreationException from the context constructor; close and
		// fail run only if startup succeeds.
		for (Class<?> bean : new Class<?>[] { BlankName.class, WrongType.class }) {
			try {
				xml(DRIVEN + "<bean class='" + bean.getName() + "'/>").close();
				fail(bean.getSimpleName() + " started");
			} catch (BeanCreationException expected) {
			}
		}
	}
}
