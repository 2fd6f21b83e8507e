/*
 * Answers GET on path web with the text web, for the detector test.
 */
package com.ralmeza.framework.jaxrs.cxf.spring.web;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

@Path("web")
public class WebResource {

	@GET
	public String web() {
		return "web";
	}
}
