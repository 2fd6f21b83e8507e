/*
 * Mutable settings object giving the protocol, host and port a client sends requests to, filled
 * through setters; values never set stay null, or 0 for the port.
 */
package com.ralmeza.framework.restful.client;

/**
 * Where {@link RestClient} sends its requests.
 */
public class RestClientProperties {

    private String protocol;

    private String host;

    private int port;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    /**
     * Stores any int as given, with no range check.
     */
    public void setPort(int port) {
        this.port = port;
    }
}
