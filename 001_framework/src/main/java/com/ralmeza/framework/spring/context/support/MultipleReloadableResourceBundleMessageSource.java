/*
 * Lets each message basename be a resource pattern, so one basename can load and merge message
 * files from many locations. Spring calls refreshProperties for each basename. The method resolves
 * the pattern, loads each match through the superclass, and returns one PropertiesHolder holding
 * the keys of all the matches.
 */
package com.ralmeza.framework.spring.context.support;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ReloadableResourceBundleMessageSource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

/**
 * 多文件 Reloadable MessageSource.
 */
public class MultipleReloadableResourceBundleMessageSource extends ReloadableResourceBundleMessageSource {

    private static final Logger log = LoggerFactory.getLogger(MultipleReloadableResourceBundleMessageSource.class);

    private static final String PROPERTIES_SUFFIX = ".properties";

    private static final String XML_SUFFIX = ".xml";

    private ResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();

    @Override
    protected PropertiesHolder refreshProperties(String filename, PropertiesHolder propHolder) {
        // Starts below any real modification time, so the newest lastModified among the matched
        // files becomes the holder's timestamp.
        long fileTimestamp = -1;

        Properties properties = new Properties();

        try {
            // XML files are looked up only when no .properties file matches, so the two kinds are
            // never mixed for one basename.
            Resource[] resources = resolver.getResources(filename + PROPERTIES_SUFFIX);

            if (resources == null || resources.length == 0) {
                resources = resolver.getResources(filename + XML_SUFFIX);
            }

            if (resources != null && resources.length > 0) {
                for (Resource resource : resources) {
                    // The trailing suffix is removed because the superclass appends it again.
                    String uri = resource.getURI().toString();
                    // For file:/conf/messages.properties this gives file:/conf/messages, and an
                    // .xml match loses its .xml ending the same way.
                    String sourcePath = StringUtils.removeEnd(uri, uri.endsWith(PROPERTIES_SUFFIX) ? PROPERTIES_SUFFIX : XML_SUFFIX);

                    PropertiesHolder holder = super.refreshProperties(sourcePath, propHolder);
                    // Keys are merged in the order the resolver returns resources, so a key in a
                    // later file overwrites the same key from an earlier one.
                    properties.putAll(holder.getProperties());

                    if (fileTimestamp < resource.lastModified()) {
                        fileTimestamp = resource.lastModified();
                    }

                    if (log.isDebugEnabled()) {
                        log.debug("Loading properties [{}]", sourcePath);
                    }
                }

                propHolder = new PropertiesHolder(properties, fileTimestamp);
            } else {
                if (this.logger.isDebugEnabled()) {
                    this.logger.debug("No properties files found for [" + filename + "] - neither plain properties nor XML");
                }
                // An empty holder is also returned when resolving fails below, so a pattern that
                // is missing or cannot be matched yields no messages rather than an exception.
                propHolder = new PropertiesHolder();
            }
        } catch (IOException ex) {
            if (this.logger.isWarnEnabled()) {
                this.logger.warn("Could not match pattern [" + filename + "]", ex);
            }
            propHolder = new PropertiesHolder();
        }

        return propHolder;
    }

}
