/*
 * Checks two client pieces. RestClient must join protocol, host, port and a path into a URL.
 * HttpClientFactory beans must produce HttpClient objects that apply a username, password, socket
 * timeout and shared connection manager. The HTTP side runs against a JDK HttpServer on an
 * ephemeral port. It answers 200 ok to the expected Basic credentials and 401 who otherwise, and
 * its /slow path waits a second before answering.
 */
package com.ralmeza.framework.restful.client;

import static com.ralmeza.framework.TestContexts.xml;
import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

import com.sun.net.httpserver.HttpServer;

public class RestClientTest {

	@Test
	public void buildUrlFromProperties() {
		// A plain XML context does not process injection annotations by itself, so the annotation
		// post-processor is declared explicitly next to the RestTemplate and properties beans.
		String beans = "<bean class='org.springframework.beans.factory.annotation.AutowiredAnnotationBeanPostProcessor'/>"
				+ "<bean class='org.springframework.web.client.RestTemplate'/>"
				+ "<bean class='" + RestClient.class.getName() + "'/>"
				+ "<bean class='" + RestClientProperties.class.getName() + "'><property name='protocol' value='https'/>"
				+ "<property name='host' value='api.local'/><property name='port' value='8443'/></bean>";
		try (GenericXmlApplicationContext context = xml(beans)) {
			assertEquals("https://api.local:8443/users/1", context.getBean(RestClient.class).buildUrl("/users/1"));
		}
	}

	@Test
	public void httpClientFactoryBuildsClientWithTimeoutsCredentialsAndConnectionManager() throws Exception {
		// The header value is Basic followed by the base64 of user:secret, the form HTTP Basic
		// authentication sends.
		String expected = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/slow")) {
				sleep();
			}
			boolean authorized = expected.equals(exchange.getRequestHeaders().getFirst("Authorization"));
			// The 401 carries a Basic challenge so that a client holding credentials can answer it
			// with a retried request.
			if (!authorized) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
			}
			byte[] body = (authorized ? "ok" : "who").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(authorized ? 200 : 401, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The two %s placeholders take the bean id and then the property elements; the anonymous
		// bean gets no properties.
		String factory = "<bean id='%s' class='" + HttpClientFactory.class.getName() + "'>%s</bean>";
		String beans = "<bean id='pool' class='" + PoolingHttpClientConnectionManager.class.getName() + "'/>"
				+ String.format(factory, "withCredentials", "<property name='username' value='user'/>"
						+ "<property name='password' value='secret'/><property name='socketTimeout' value='300'/>"
						+ "<property name='connectionManager' ref='pool'/>")
				+ String.format(factory, "anonymous", "");
		try (GenericXmlApplicationContext context = xml(beans)) {
			HttpClient client = context.getBean("withCredentials", HttpClient.class);
			assertEquals("200 ok", get(client, base + "/"));
			// After one completed request the pooled connection is back in the pool as available,
			// which shows the client used the shared manager and released its connection.
			assertEquals(1, context.getBean(PoolingHttpClientConnectionManager.class).getTotalStats().getAvailable());
			// The anonymous client holds no credentials, so the server's 401 status and body come
			// back to the caller.
			assertEquals("401 who", get(context.getBean("anonymous", HttpClient.class), base + "/"));
			// The slow path sleeps 1000 ms against a 300 ms socket timeout, so execute must throw
			// SocketTimeoutException; reaching the AssertionError fails the test.
			try {
				get(client, base + "/slow");
				throw new AssertionError("socket timeout not applied");
			} catch (SocketTimeoutException expectedTimeout) {
			}
		} finally {
			// Delay 0 stops the server at once, and the finally block runs even when an assertion
			// fails.
			server.stop(0);
		}
	}

	private static String get(HttpClient client, String url) throws IOException {
		// The response handler reads the body before execute returns, which lets the connection go
		// back to the pool.
		return client.execute(new HttpGet(url), response -> response.getStatusLine().getStatusCode() + " "
				+ EntityUtils.toString(response.getEntity()));
	}

	private static void sleep() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// Restoring the interrupt flag keeps an interrupt visible on the server's handler
			// thread.
			Thread.currentThread().interrupt();
		}
	}
}
