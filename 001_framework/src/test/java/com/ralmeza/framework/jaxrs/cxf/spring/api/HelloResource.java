/*
 * Answers GET on path hello with the text hello, for the detector test.
 */
package com.ralmeza.framework.jaxrs.cxf.spring.api;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

@Path("hello")
public class HelloResource {

	@GET
	public String hello() {
		return "hello";
	}
}
