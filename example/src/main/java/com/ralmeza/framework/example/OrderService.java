/*
 * Declares placeOrder with a business log before each call and one after it when the result is
 * positive.
 */
package com.ralmeza.framework.example;

import com.ralmeza.framework.bizlog.annotation.Bizlog;
import com.ralmeza.framework.bizlog.annotation.Bizlogs;

public interface OrderService {

	/**
	 * {0} and {1} take args in order.
	 */
	@Bizlogs(before = @Bizlog(message = "placing an order of {1} item(s) for {0}", args = { "#customer", "#items" }),
			after = @Bizlog(key = "order.placed", args = { "#customer", "#result" }, condition = "#result > 0"))
	int placeOrder(String customer, int items);
}
