/*
 * Answers GET on path client; the detector test expects a 404 for this path.
 */
package com.ralmeza.framework.jaxrs.cxf.spring.apiclient;

import javax.ws.rs.GET;
import javax.ws.rs.Path;

@Path("client")
public class ClientResource {

	@GET
	public String client() {
		return "client";
	}
}
