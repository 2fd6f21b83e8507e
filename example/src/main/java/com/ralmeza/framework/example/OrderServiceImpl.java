/*
 * Returns the item count and marks the orders meter only when it is positive.
 */
package com.ralmeza.framework.example;

import com.codahale.metrics.Meter;
import com.ralmeza.framework.metrics.MeterRef;

public class OrderServiceImpl implements OrderService {

	@MeterRef("orders")
	private Meter orders;

	@Override
	public int placeOrder(String customer, int items) {
		if (items > 0) {
			orders.mark();
		}
		return items;
	}
}
