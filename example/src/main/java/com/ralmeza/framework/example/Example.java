/*
 * Builds the Spring context from example-context.xml, fetches it through SpringContextHolder,
 * places three orders and prints the count of the orders meter.
 */
package com.ralmeza.framework.example;

import org.springframework.context.ApplicationContext;

import com.codahale.metrics.MetricRegistry;
import com.ralmeza.framework.spring.ApplicationContextFactory;
import com.ralmeza.framework.spring.SpringContextHolder;

/**
 * Places a few orders through a service whose calls are business-logged and metered.
 */
public class Example {

	public static void main(String[] args) {
		ApplicationContextFactory.createClassPathXmlApplicationContext(new String[] { "example-context.xml" });
		ApplicationContext context = SpringContextHolder.getApplicationContext();

		OrderService orderService = context.getBean(OrderService.class);
		orderService.placeOrder("alice", 3);
		orderService.placeOrder("bob", 0);
		orderService.placeOrder("carol", 1);

		// Only alice's and carol's calls have a positive item count, so only those two mark the
		// meter in OrderServiceImpl.
		System.out.println("orders meter count: " + context.getBean(MetricRegistry.class).meter("orders").getCount());
	}
}
