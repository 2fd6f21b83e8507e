/*
 * Exercises four Spring helpers. A context factory must create a classpath context only once and
 * make it reachable through SpringContextHolder. A properties printer must write configured and
 * system properties to standard output. A message source must resolve keys through a wildcard
 * basename. A post-processor must set or append packages on the entityManagerFactory bean. The
 * nested EntityManagerFactory is a minimal bean whose field lets the test read back what the
 * post-processor produced.
 */
package com.ralmeza.framework.spring;

import static com.ralmeza.framework.TestContexts.xml;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import org.junit.Test;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericXmlApplicationContext;

import com.ralmeza.framework.spring.config.PropertiesPrinter;
import com.ralmeza.framework.spring.context.support.MultipleReloadableResourceBundleMessageSource;
import com.ralmeza.framework.spring.data.jpa.JpaExtensionPostProcessor;

public class SpringSupportTest {

	public static class EntityManagerFactory {
		String[] packagesToScan;

		/**
		 * Spring binds a single value, a list element or a p: attribute to this String array
		 * setter, and the test below uses each form.
		 */
		public void setPackagesToScan(String... packagesToScan) {
			this.packagesToScan = packagesToScan;
		}
	}

	@Test
	public void applicationContextFactoryCreatesTheContextOnce() {
		ApplicationContext context = ApplicationContextFactory.createClassPathXmlApplicationContext(new String[] { "holder.xml" });
		// A second call naming a different file still returns the first context, and
		// SpringContextHolder returns that same instance.
		assertSame(context, ApplicationContextFactory.createClassPathXmlApplicationContext(new String[] { "other.xml" }));
		assertSame(context, SpringContextHolder.getApplicationContext());
	}

	@Test
	public void propertiesPrinterPrintsConfiguredAndSystemProperties() {
		// System.out is swapped for a buffer while the context starts and closes, and it is
		// restored in finally so that a failure does not leave output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			xml("<bean class='" + PropertiesPrinter.class.getName() + "'><property name='properties'>"
					+ "<props><prop key='app.mode'>demo</prop></props></property></bean>").close();
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		// (?s) lets .* span lines; the pattern requires the configured section with app.mode demo
		// before the system section, which must list java.version.
		assertTrue(text, text.matches("(?s)Configed Properties: .*app.mode demo .*System Properties: .*java.version .*"));
	}

	@Test
	public void messageSourceMergesEveryMatchingBundle() {
		// The classpath*: prefix and the * directory wildcard let one basename cover several
		// bundle files, and both keys must resolve through it.
		try (GenericXmlApplicationContext context = xml("<bean id='messageSource' class='"
				+ MultipleReloadableResourceBundleMessageSource.class.getName()
				+ "'><property name='basename' value='classpath*:bundles/*/messages'/></bean>")) {
			assertEquals("hello", context.getMessage("greeting", null, Locale.ENGLISH));
			assertEquals("bye", context.getMessage("farewell", null, Locale.ENGLISH));
		}
	}

	@Test
	public void jpaExtensionSetsOrAppendsPackagesToScan() {
		// The extension contributes package c.d, and every context here declares the target bean
		// with id entityManagerFactory.
		String extension = "<bean class='" + JpaExtensionPostProcessor.class.getName()
				+ "'><property name='packagesToScan' value='c.d'/></bean>";
		String factory = "<bean id='entityManagerFactory' class='" + EntityManagerFactory.class.getName() + "'>%s</bean>";
		// With no packagesToScan on the factory bean, the extension's value becomes the whole
		// array: c.d alone.
		try (GenericXmlApplicationContext context = xml(extension + String.format(factory, ""))) {
			assertArrayEquals(new String[] { "c.d" }, context.getBean(EntityManagerFactory.class).packagesToScan);
		}
		// A single value and a one-element list must both end up as a.b followed by c.d, so
		// existing packages come first and the extension's package is appended.
		for (String packagesToScan : new String[] { "<property name='packagesToScan' value='a.b'/>",
				"<property name='packagesToScan'><list><value>a.b</value></list></property>" }) {
			try (GenericXmlApplicationContext context = xml(extension + String.format(factory, packagesToScan))) {
				assertArrayEquals(new String[] { "a.b", "c.d" }, context.getBean(EntityManagerFactory.class).packagesToScan);
			}
		}
		// The p: namespace attribute is a third way of setting the property, and it gets the same
		// append.
		try (GenericXmlApplicationContext context = xml(extension + "<bean id='entityManagerFactory' class='"
				+ EntityManagerFactory.class.getName() + "' xmlns:p='http://www.springframework.org/schema/p'"
				+ " p:packagesToScan='a.b'/>")) {
			assertArrayEquals(new String[] { "a.b", "c.d" }, context.getBean(EntityManagerFactory.class).packagesToScan);
		}
		// Without any entityManagerFactory bean, starting the context fails with
		// NoSuchBeanDefinitionException instead of skipping the extension.
		try {
			xml(extension).close();
			fail("started without an entityManagerFactory");
		} catch (NoSuchBeanDefinitionException expected) {
		}
	}
}
