/*
 * Creates a single ClassPathXmlApplicationContext for the process and keeps it in static fields,
 * so every later call gets the same instance.
 */
package com.ralmeza.framework.spring;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ApplicationContextFactory {
	private final static Logger log = LoggerFactory.getLogger(ApplicationContextFactory.class);
	
	private static Object lock = new Object();
	private static Boolean isInitialized = false;
	private static AbstractApplicationContext applicationContext = null;

	/**
	 * 创建ApplicationContext实例，支持多个上下文文件
	 * 只支持调用一次，第一次调用创建ApplicationContext对象，但之后的调用直接返回第一次创建的对象
	 * 配合 {@link SpringContextHolder} 使用
	 *
	 * @param configLocations
	 */
	public static ApplicationContext createClassPathXmlApplicationContext(String[] configLocations) {

		// The first call builds the context under the lock, registers a JVM shutdown hook that
		// closes it, and sets the flag. A call that finds the flag already set logs an error
		// pointing to SpringContextHolder, yet still returns the existing context. A call that
		// loses the race inside the lock returns it without logging. The configLocations of later
		// calls are ignored.
		if (!Boolean.TRUE.equals(isInitialized)) {
			synchronized (lock) {
				if (!isInitialized) {
					if (log.isDebugEnabled()) {
						log.debug("Initialized ApplicationContext with : {}", strJoin(configLocations, ","));
					}

					applicationContext = new ClassPathXmlApplicationContext(configLocations);
					applicationContext.registerShutdownHook();

					isInitialized = true;
				} else {
					return applicationContext;
				}
			}
		} else {
			if (log.isErrorEnabled()) {
				log.error("ApplicationContext has been initialized, " +
						"please use class {} to obtain ApplicationContext.", SpringContextHolder.class.getName());
			}
		}

		return applicationContext;
	}

	/**
	 * Joins the array with the separator between elements: {"a.xml","b.xml"} with "," gives
	 * "a.xml,b.xml", and an empty array gives an empty string.
	 */
	private static String strJoin(String[] aArr, String sSep) {
		StringBuilder sbStr = new StringBuilder();
		for (int i = 0, il = aArr.length; i < il; i++) {
			if (i > 0) {
				sbStr.append(sSep);
			}
			sbStr.append(aArr[i]);
		}
		return sbStr.toString();
	}
}
