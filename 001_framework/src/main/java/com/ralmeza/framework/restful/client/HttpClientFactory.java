/*
 * Exposes one Apache HttpClient as a Spring singleton bean. Spring first calls the setters to fill
 * in the timeouts, optional credentials, an optional target host and an optional connection
 * manager. afterPropertiesSet then builds the client from them, and getObject hands out that same
 * instance each time. getObject returns whatever httpClient holds, which stays null until
 * afterPropertiesSet runs unless setHttpClient was called.
 */
package com.ralmeza.framework.restful.client;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;

public class HttpClientFactory implements FactoryBean<HttpClient>, InitializingBean {

    // HttpClient设置
    // 默认超时时间
    private int connectTimeout = 1000;

    private int connectionRequestTimeout = 1000;

    private int socketTimeout = 1000;

    // 认证设置
    private String username;

    private String password;

    private HttpHost httpHost;

    private HttpClientConnectionManager connectionManager;

    // HttpClient对象
    private HttpClient httpClient;

    @Override
    public HttpClient getObject() throws Exception {
        return httpClient;
    }

    @Override
    public Class<?> getObjectType() {
        return HttpClient.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(connectTimeout)
                .setConnectionRequestTimeout(connectionRequestTimeout).setSocketTimeout(socketTimeout).build();

        HttpClientBuilder httpClientBuilder = HttpClientBuilder.create().setDefaultRequestConfig(config);

        // Without a supplied manager, the builder keeps its own default connection handling.
        if (connectionManager != null) {
            httpClientBuilder.setConnectionManager(connectionManager);
        }

        // Credentials are registered only for a non-blank username, and the password is passed as
        // given. With httpHost set, they apply to that host alone; otherwise they apply to any
        // host, port and realm.
        if (!StringUtils.isBlank(username)) {
            // 用户认证
            BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            AuthScope authScope;
            if (httpHost != null) {
                authScope = new AuthScope(httpHost);
            } else {
                authScope = new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM);
            }

            credentialsProvider.setCredentials(authScope, new UsernamePasswordCredentials(username, password));

            httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
        }
        httpClient = httpClientBuilder.build();
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setConnectionRequestTimeout(int connectionRequestTimeout) {
        this.connectionRequestTimeout = connectionRequestTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setHttpHost(HttpHost httpHost) {
        this.httpHost = httpHost;
    }

    public void setConnectionManager(HttpClientConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }
}
