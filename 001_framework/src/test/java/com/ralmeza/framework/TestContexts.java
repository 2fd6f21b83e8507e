/*
 * Wraps a bean-definition fragment in a beans root element that declares the beans and metrics
 * namespaces with their schema locations. It then loads the result from UTF-8 bytes as a
 * GenericXmlApplicationContext. That constructor also refreshes the context, so callers get a
 * started context and must close it.
 */
package com.ralmeza.framework;

import java.nio.charset.StandardCharsets;

import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

/**
 * Starts a Spring XML context from the given bean definitions, as a user's context file would.
 */
public final class TestContexts {

	/**
	 * The fragment is concatenated unescaped, so it must be well-formed XML and may use the
	 * metrics: prefix.
	 */
	public static GenericXmlApplicationContext xml(String beans) {
		String xml = "<beans xmlns='http://www.springframework.org/schema/beans'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
				+ " xmlns:metrics='http://www.ralmeza.com/schema/metrics'"
				+ " xsi:schemaLocation='http://www.springframework.org/schema/beans"
				+ " http://www.springframework.org/schema/beans/spring-beans.xsd"
				+ " http://www.ralmeza.com/schema/metrics http://www.ralmeza.com/schema/metrics/metrics.xsd'>"
				+ beans + "</beans>";
		return new GenericXmlApplicationContext(new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
