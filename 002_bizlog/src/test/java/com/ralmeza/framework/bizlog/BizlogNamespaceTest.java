/*
 * Checks bizlog:annotation-driven end to end. Annotated interface and implementation methods must
 * get entries before and after the call, message keys must resolve through the messageSource bean,
 * and conditions must skip entries. A thrown exception must pass through unchanged with no after
 * entry. java.util.logging records under com.ralmeza.framework are captured in a list. SEVERE
 * records, written by the target method itself, are kept as bare messages so they mark where the
 * call happened among the entries.
 */
package com.ralmeza.framework.bizlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;

import com.ralmeza.framework.bizlog.annotation.Bizlog;
import com.ralmeza.framework.bizlog.annotation.Bizlogs;

public class BizlogNamespaceTest {

	public interface Accounts {
		/**
		 * #owner reads the argument by parameter name and #p1 by index, so both routes must
		 * resolve; #result in the after entry is the return value.
		 */
		@Bizlogs(before = @Bizlog(message = "open {0} with {1}", args = { "#owner", "#p1" }),
				after = @Bizlog(message = "opened {0}", args = "#result"))
		String open(String owner, int amount);

		/**
		 * The entry text comes from the bizlog-messages bundle under this key, and the condition
		 * drops the entry when the id is keep.
		 */
		@Bizlog(key = "account.closed", args = "#id", condition = "#id != 'keep'")
		void close(String id);

		/**
		 * Declares both a before and an after entry so the failure test can show that only the
		 * before entry is written.
		 */
		@Bizlogs(before = @Bizlog(message = "try {0}", args = "#id"), after = @Bizlog(message = "done {0}", args = "#id"))
		void fail(String id);

		/**
		 * No annotation here; the entry comes from the implementation's annotation, found through
		 * the most specific method.
		 */
		void rename(String name);
	}

	public static class AccountsImpl implements Accounts {
		/**
		 * One shared instance lets the test check that the exact exception object is rethrown.
		 */
		static final IllegalStateException FAILURE = new IllegalStateException("refused");

		@Override
		public String open(String owner, int amount) {
			// SEVERE makes the handler record a bare call marker between the before and after
			// entries.
			Logger.getLogger(BizlogNamespaceTest.class.getName()).severe("call");
			return "acct-" + owner;
		}

		@Override
		public void close(String id) {
		}

		@Override
		public void fail(String id) {
			throw FAILURE;
		}

		@Override
		@Bizlog(message = "{0} {1}", args = { "#root.methodName", "#a0" })
		public void rename(String name) {
		}
	}

	private final List<String> entries = new ArrayList<String>();

	/**
	 * Held in a field because java.util.logging keeps loggers only weakly, so a logger fetched in
	 * a local could be collected along with its level and handler.
	 */
	private final Logger root = Logger.getLogger("com.ralmeza.framework");

	private final Handler handler = new Handler() {
		@Override
		public void publish(LogRecord record) {
			// Bizlog entries become logger name, level and message, for example
			// "...BizlogInterceptor FINEST open bob with 5".
			entries.add(record.getLevel() == Level.SEVERE ? record.getMessage()
					: record.getLoggerName() + " " + record.getLevel() + " " + record.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@Before
	public void captureLog() {
		// ALL lets the FINEST entries through; commons-logging's JDK logger maps trace to FINEST.
		root.setLevel(Level.ALL);
		root.addHandler(handler);
	}

	@After
	public void releaseLog() {
		// Removing the handler stops later tests from adding to this test's list; the level is
		// left at ALL.
		root.removeHandler(handler);
	}

	@Test
	public void entriesAreWrittenAroundTheCallAtTraceLevel() {
		try (GenericXmlApplicationContext context = context("")) {
			Accounts accounts = context.getBean(Accounts.class);
			assertEquals("acct-bob", accounts.open("bob", 5));
			// With no loggerName attribute, entries go to the interceptor's class name as logger.
			String logger = "com.ralmeza.framework.bizlog.interceptor.BizlogInterceptor FINEST ";
			assertEquals(Arrays.asList(logger + "open bob with 5", "call", logger + "opened acct-bob"), entries);

			entries.clear();
			// close("keep") fails its condition and writes nothing, and "{a2}" shows that braces
			// inside an argument value are copied literally.
			accounts.close("keep");
			accounts.close("a1");
			accounts.close("{a2}");
			accounts.rename("ann");
			assertEquals(Arrays.asList(logger + "closed a1", logger + "closed {a2}", logger + "rename ann"), entries);
		}
	}

	@Test
	public void failedCallRethrowsAndWritesNoAfterEntryOnTheNamedLogger() {
		// loggerName moves entries to the named logger, which still sits under the captured
		// com.ralmeza.framework logger.
		try (GenericXmlApplicationContext context = context("loggerName='com.ralmeza.framework.audit'")) {
			try {
				context.getBean(Accounts.class).fail("x");
				fail("no exception");
			} catch (IllegalStateException e) {
				assertSame(AccountsImpl.FAILURE, e);
			}
			// Only the before entry appears, because fail's after entry is not written when the
			// call throws.
			assertEquals(Arrays.asList("com.ralmeza.framework.audit FINEST try x"), entries);
		}
	}

	/**
	 * Builds a started context with the bizlog namespace, a message source reading
	 * bizlog-messages, and AccountsImpl; the attributes go into annotation-driven verbatim.
	 */
	private static GenericXmlApplicationContext context(String attributes) {
		String xml = "<beans xmlns='http://www.springframework.org/schema/beans'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
				+ " xmlns:bizlog='http://www.ralmeza.com/schema/bizlog'"
				+ " xsi:schemaLocation='http://www.springframework.org/schema/beans"
				+ " http://www.springframework.org/schema/beans/spring-beans.xsd"
				+ " http://www.ralmeza.com/schema/bizlog http://www.ralmeza.com/schema/bizlog/bizlog.xsd'>"
				+ "<bizlog:annotation-driven " + attributes + "/>"
				+ "<bean id='messageSource' class='org.springframework.context.support.ResourceBundleMessageSource'>"
				+ "<property name='basename' value='bizlog-messages'/></bean>"
				+ "<bean class='" + AccountsImpl.class.getName() + "'/></beans>";
		return new GenericXmlApplicationContext(new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)));
	}
}
