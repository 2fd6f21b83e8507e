/*
 * Prints the injected properties and then all JVM system properties to standard output, once
 * Spring has set this bean's properties.
 */
package com.ralmeza.framework.spring.config;

import java.util.Properties;

import org.springframework.beans.factory.InitializingBean;

public class PropertiesPrinter implements InitializingBean {

    private Properties properties;

    @Override
    public void afterPropertiesSet() throws Exception {
        System.out.println("Configed Properties: ");
        printProperties(properties);

        System.out.println("System Properties: ");
        printProperties(System.getProperties());
    }

    private void printProperties(Properties properties) {
        // Each row right-aligns the key in 32 columns and left-aligns the value in at least 16.
        // The properties field must have been set before initialization, because it is iterated
        // directly.
        System.out.format("%32s %-16s\n", "-----key------", "--------value---------");
        for (Object key : properties.keySet()) {
            System.out.format("%32s %-16s\n", key, properties.getProperty(key.toString()));
        }
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
