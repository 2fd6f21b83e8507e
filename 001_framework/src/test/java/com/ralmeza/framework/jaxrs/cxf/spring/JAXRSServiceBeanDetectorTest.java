/*
 * Starts the jaxrs.xml context on a free port and calls it over HTTP. Resources in the api and web
 * packages must answer 200 with their text, while the one in apiclient must answer 404.
 */
package com.ralmeza.framework.jaxrs.cxf.spring;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class JAXRSServiceBeanDetectorTest {

	@Test
	public void beansOfTheScannedPackagesAnswerHttpRequests() throws Exception {
		// Binding port 0 picks a free port, and the socket is closed before the context starts so
		// that the server can take the port. The jaxrs.port system property passes the port on,
		// and get reads the same property.
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("jaxrs.port", String.valueOf(socket.getLocalPort()));
		}
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("jaxrs.xml")) {
			assertEquals("200 hello", get("hello"));
			assertEquals("200 web", get("web"));
			assertEquals("404", get("client"));
		}
	}

	private static String get(String path) throws Exception {
		URL url = new URL("http://127.0.0.1:" + System.getProperty("jaxrs.port") + "/" + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		int status = connection.getResponseCode();
		// Only the status is returned for other codes, because HttpURLConnection.getInputStream
		// throws on error responses.
		if (status != 200) {
			return String.valueOf(status);
		}
		try (InputStream in = connection.getInputStream()) {
			return status + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
