/*
 * Edits the entity manager factory's bean definition before any bean is created, adding the
 * packages set on this processor to its packagesToScan property. This lets entity classes from
 * further packages be scanned. It works with whichever form the property already has in the
 * definition, keeping the existing packages and appending these.
 */
package com.ralmeza.framework.spring.data.jpa;

import java.util.Arrays;
import java.util.Collection;

import org.springframework.beans.BeansException;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValue;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.TypedStringValue;
import org.springframework.util.StringUtils;

/**
 * Spring Data JPA 扩展点
 * <p>
 * 通过该扩展点，向 EntityManagerFactory 追加 packagesToScan 配置项
 */
public class JpaExtensionPostProcessor implements BeanFactoryPostProcessor {

    /**
     * Must name a bean definition in the same factory; the setter can point it at a differently
     * named factory bean.
     */
    private String entityManagerFactoryBeanName = "entityManagerFactory";

    private String packagesToScan;

    @Override
    @SuppressWarnings("unchecked")
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        // A missing bean of that name stops processing with NoSuchBeanDefinitionException. This
        // check runs even when packagesToScan is blank; a blank value otherwise leaves the
        // definition unchanged.
        if (beanFactory.containsBean(entityManagerFactoryBeanName)) {
            BeanDefinition entityFactoryBeanDefinition = beanFactory.getBeanDefinition(entityManagerFactoryBeanName);

            MutablePropertyValues propertyValues = entityFactoryBeanDefinition.getPropertyValues();
            if (StringUtils.hasText(packagesToScan)) {
                // In each case below, ours is appended to what is there. In the list case the
                // string is split on commas, with tokens trimmed and empty ones dropped, so
                // "com.b, com.c" adds two entries. Any other value is turned into text and
                // replaced by that text, a comma and ours.
                PropertyValue propertyValue = propertyValues.getPropertyValue("packagesToScan");

                if (propertyValue == null) {
                    // With no existing entry, our packages become the whole value.
                    propertyValue = new PropertyValue("packagesToScan", new TypedStringValue(packagesToScan));
                    propertyValues.addPropertyValue(propertyValue);
                } else if (propertyValue.getValue() instanceof TypedStringValue) {
                    // A string value in XML gives a TypedStringValue.
                    TypedStringValue value = (TypedStringValue) propertyValue.getValue();
                    // An existing "com.a" with ours set to "com.b" becomes "com.a,com.b".
                    value.setValue(value.getValue() + "," + packagesToScan);
                } else if (propertyValue.getValue() instanceof Collection) {
                    // A list of packages gets ours as further entries.
                    ((Collection<Object>) propertyValue.getValue())
                            .addAll(Arrays.asList(StringUtils.tokenizeToStringArray(packagesToScan, ",")));
                } else {
                    // A plain String value, as the p: namespace gives.
                    propertyValues.add("packagesToScan", propertyValue.getValue() + "," + packagesToScan);
                }
            }
        } else {
            throw new NoSuchBeanDefinitionException(
                    new StringBuilder().append("No bean named [")
                            .append(entityManagerFactoryBeanName).append("] exists within the bean factory. ")
                            .append("Cannot post process EntityManagerFactory to add jpa resource definitions.")
                            .toString());
        }
    }

    public String getEntityManagerFactoryBeanName() {
        return entityManagerFactoryBeanName;
    }

    public String getPackagesToScan() {
        return packagesToScan;
    }

    public void setEntityManagerFactoryBeanName(String entityManagerFactoryBeanName) {
        this.entityManagerFactoryBeanName = entityManagerFactoryBeanName;
    }

    public void setPackagesToScan(String packagesToScan) {
        this.packagesToScan = packagesToScan;
    }
}
