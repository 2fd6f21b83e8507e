/*
 * Parses the metrics annotation-driven XML element into two bean definitions. The first is a
 * MetricRegistryFactoryBean built from the element's optional reportLogger, reportInterval and
 * outputToConsole attributes and registered under a generated name. The second is a
 * MetricAnnotationsBeanPostProcessor wired to that registry and registered under a fixed name. The
 * fixed name also acts as a guard, so only the first element parsed into a registry registers
 * anything. It returns null and gives the caller no bean of its own.
 */
package com.ralmeza.framework.metrics.config;

import com.ralmeza.framework.metrics.MetricRegistryFactoryBean;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.core.PriorityOrdered;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

public class AnnotationMetricBeanDefinitionParser implements BeanDefinitionParser, PriorityOrdered {

	private static final String ANNOTATION_METRIC_REGISTRY_BEAN_NAME = MetricAnnotationsBeanPostProcessor.class
			.getName();

	private static final String ATTR_REPORT_LOGGER = "reportLogger";

	private static final String ATTR_REPORT_INTERVAL = "reportInterval";

	private static final String ATTR_OUTPUT_TO_CONSOLE = "outputToConsole";

	@Override
	public BeanDefinition parse(Element element, ParserContext parserContext) {
		// A second element in the same registry is ignored, so its attributes have no effect.
		if (parserContext.getRegistry().containsBeanDefinition(ANNOTATION_METRIC_REGISTRY_BEAN_NAME)) {
			return null;
		}
		BeanDefinitionBuilder factoryBean = BeanDefinitionBuilder.rootBeanDefinition(MetricRegistryFactoryBean.class);

		String reportLogger = element.getAttribute(ATTR_REPORT_LOGGER);
		String reportInterval = element.getAttribute(ATTR_REPORT_INTERVAL);
		String outputToConsole = element.getAttribute(ATTR_OUTPUT_TO_CONSOLE);

		// Blank attributes are skipped so the factory's field defaults apply. Values are kept as
		// strings for Spring to convert, for example "30" to the int interval.
		if (StringUtils.hasText(reportLogger)) {
			factoryBean.addPropertyValue(ATTR_REPORT_LOGGER, reportLogger);
		}
		if (StringUtils.hasText(reportInterval)) {
			factoryBean.addPropertyValue(ATTR_REPORT_INTERVAL, reportInterval);
		}
		if (StringUtils.hasText(outputToConsole)) {
			factoryBean.addPropertyValue(ATTR_OUTPUT_TO_CONSOLE, outputToConsole);
		}
		factoryBean.setScope("singleton");
		// Eager creation starts the reporters when the context refreshes rather than on first
		// lookup.
		factoryBean.setLazyInit(false);

		BeanDefinition metricRegistry = factoryBean.getBeanDefinition();
		String metricRegistryName = parserContext.getReaderContext().registerWithGeneratedName(metricRegistry);

		BeanDefinitionBuilder postProcessor = BeanDefinitionBuilder
				.rootBeanDefinition(MetricAnnotationsBeanPostProcessor.class);
		postProcessor.addPropertyReference("metricRegistry", metricRegistryName);
		parserContext.getRegistry().registerBeanDefinition(ANNOTATION_METRIC_REGISTRY_BEAN_NAME,
				postProcessor.getBeanDefinition());
		return null;
	}

	@Override
	public int getOrder() {

		return 0;
	}

}
