/*
 * Spring factory bean that hands out one MetricRegistry held in a static field, so every instance
 * in the class loader returns the same registry. After its properties are set, it starts an SLF4J
 * reporter on that registry at the configured interval, and also a console reporter when console
 * output is on. On destroy it stops the reporters this instance started.
 */
package com.ralmeza.framework.metrics;

import com.codahale.metrics.ConsoleReporter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Slf4jReporter;

import java.util.concurrent.TimeUnit;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class MetricRegistryFactoryBean implements FactoryBean<MetricRegistry>, InitializingBean, DisposableBean {

	private static final MetricRegistry metrics = new MetricRegistry();

	// logger name
	private String reportLogger = MetricRegistryFactoryBean.class.getName();
	// report interval in seconds
	private int reportInterval = 10;
	// if true, output to console
	private boolean outputToConsole = false;
	// the reporters this instance started
	private Slf4jReporter reporter;
	private ConsoleReporter consoleReporter;

	@Override
	public MetricRegistry getObject() throws Exception {

		return metrics;
	}

	@Override
	public Class<?> getObjectType() {

		return MetricRegistry.class;
	}

	@Override
	public boolean isSingleton() {

		return true;
	}

	@Override
	public void afterPropertiesSet() throws Exception {

		// The logger is looked up by the reportLogger name, which defaults to this class's name.
		reporter = Slf4jReporter.forRegistry(metrics).outputTo(LoggerFactory.getLogger(reportLogger))
				.build();
		// Each call starts another reporter on the shared registry; destroy stops this instance's.
		reporter.start(this.reportInterval, TimeUnit.SECONDS);

		if (this.outputToConsole) {
			consoleReporter = ConsoleReporter.forRegistry(metrics).build();
			consoleReporter.start(this.reportInterval, TimeUnit.SECONDS);
		}
	}

	@Override
	public void destroy() {
		reporter.stop();
		// The console reporter exists only if outputToConsole was true when afterPropertiesSet
		// ran.
		if (consoleReporter != null) {
			consoleReporter.stop();
		}
	}

	public void setReportLogger(String reportLogger) {
		this.reportLogger = reportLogger;
	}

	/**
	 * Seconds between reports; both reporters use it.
	 */
	public void setReportInterval(int reportInterval) {
		this.reportInterval = reportInterval;
	}

	public void setOutputToConsole(boolean outputToConsole) {
		this.outputToConsole = outputToConsole;
	}

}
