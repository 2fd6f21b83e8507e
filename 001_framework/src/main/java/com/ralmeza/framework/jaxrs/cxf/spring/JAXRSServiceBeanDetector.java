/*
 * Spring post-processor that fills one named CXF JAX-RS server factory bean with service beans
 * just before that factory initializes. It acts only when packageToScan is non-blank and the
 * bean's name equals springJAXRSServerFactoryBeanName. It fetches every bean definition from the
 * application context and keeps the beans whose class package is one of the configured packages.
 * When scanChildrenPackage is true, the default, beans in child packages are kept too.
 */
package com.ralmeza.framework.jaxrs.cxf.spring;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.jaxrs.spring.JAXRSServerFactoryBeanDefinitionParser.SpringJAXRSServerFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanIsAbstractException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;

public class JAXRSServiceBeanDetector implements BeanPostProcessor {

	private static final Logger log = LoggerFactory.getLogger(JAXRSServiceBeanDetector.class);

	@Autowired
	private ApplicationContext applicationContext;

	private String springJAXRSServerFactoryBeanName;

	private String packageToScan;

	/**
	 * Defaults to true, so child packages match unless this is set to false.
	 */
	private boolean scanChildrenPackage = true;

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		// With no packages configured, the detector passes every bean through untouched.
		if (StringUtils.isBlank(packageToScan)) {
			return bean;
		}
		// Only the one factory bean whose name matches gets service beans; every other bean is
		// returned as it came.
		if (!(bean instanceof SpringJAXRSServerFactoryBean)
				|| !StringUtils.equals(springJAXRSServerFactoryBeanName, beanName)) {
			return bean;
		}
		// The list is split on commas and each package is trimmed.
		String[] packages = StringUtils.stripAll(packageToScan.split(","));
		// Example: "com.a, com.b" gives the set {com.a, com.b} and the prefixes "com.a." and
		// "com.b.", so a class in com.a.rest matches only when children are scanned.
		Set<String> packageSet = new HashSet<String>(Arrays.asList(packages));
		// A package's children start with its name and a dot, so "com.a" does not match "com.ab".
		String[] childPrefixes = Arrays.stream(packages).map(p -> p + ".").toArray(String[]::new);

		SpringJAXRSServerFactoryBean factoryBean = (SpringJAXRSServerFactoryBean) bean;
		String[] names = applicationContext.getBeanDefinitionNames();
		List<Object> jaxrsBeans = new ArrayList<Object>();
		for (String name : names) {
			// Fetching every defined bean creates any bean not yet created. An abstract definition
			// has no bean and is passed over.
			Object object;
			try {
				object = applicationContext.getBean(name);
			} catch (BeanIsAbstractException e) {
				continue;
			}
			if (this.scanChildrenPackage) {
				Package pkg = object.getClass().getPackage();
				if (pkg != null && (packageSet.contains(pkg.getName())
						|| StringUtils.startsWithAny(pkg.getName(), childPrefixes))) {
					jaxrsBeans.add(object);
				}
			} else if (packageSet.contains(object.getClass().getPackage().getName())) {
				jaxrsBeans.add(object);
			}
		}
		// When nothing matches, the factory's service beans are left as they were.
		if (CollectionUtils.isNotEmpty(jaxrsBeans)) {
			factoryBean.setServiceBeans(jaxrsBeans);
			if (log.isDebugEnabled()) {
				StringBuilder sb = new StringBuilder();
				sb.append("\n\t add jax-rs spring bean to '").append(springJAXRSServerFactoryBeanName).append("'");
				for (Object beanObj : jaxrsBeans) {
					sb.append("\t\t").append(beanObj.getClass().getName());
				}
				log.debug(sb.toString());
			}
		}
		return bean;
	}

	/**
	 * Nothing is done after initialization, because the factory must already hold its service
	 * beans when it initializes.
	 */
	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {

		return bean;
	}

	public void setSpringJAXRSServerFactoryBeanName(String springJAXRSServerFactoryBeanName) {
		this.springJAXRSServerFactoryBeanName = springJAXRSServerFactoryBeanName;
	}

	public void setPackageToScan(String packageToScan) {
		this.packageToScan = packageToScan;
	}

	public void setScanChildrenPackage(boolean scanChildrenPackage) {
		this.scanChildrenPackage = scanChildrenPackage;
	}
}
