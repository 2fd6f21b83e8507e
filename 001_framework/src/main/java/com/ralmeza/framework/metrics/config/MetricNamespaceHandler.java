/*
 * Spring XML namespace handler that maps the annotation-driven element to the parser that
 * registers the metric registry and the field-injection post-processor.
 */
package com.ralmeza.framework.metrics.config;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;

public class MetricNamespaceHandler extends NamespaceHandlerSupport {

	@Override
	public void init() {
		registerBeanDefinitionParser("annotation-driven", new AnnotationMetricBeanDefinitionParser());
	}

}
