/*
 * Pairs a RestTemplate with the protocol, host and port from RestClientProperties. Callers turn a
 * relative path into a full URL here and send requests through the shared template.
 */
package com.ralmeza.framework.restful.client;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

public class RestClient {

    private static final Logger log = LoggerFactory.getLogger(RestClient.class);

    private final RestTemplate restTemplate;

    private final RestClientProperties clientProperties;

    @Autowired
    public RestClient(RestTemplate template, RestClientProperties clientProperties) {
        this.restTemplate = template;
        this.clientProperties = clientProperties;
    }

    public String buildUrl(String uri) {
        StringBuilder sb = new StringBuilder();
        sb.append(clientProperties.getProtocol()).append("://").append(clientProperties.getHost()).append(":").append(clientProperties.getPort())
                .append(uri);
        if (log.isDebugEnabled()) {
            log.debug("URL is '{}'.", sb.toString());
        }
        return sb.toString();
    }

    public RestTemplate getRestTemplate() {
        return restTemplate;
    }

}
