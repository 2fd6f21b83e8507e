/*
 * Namespace handler that maps the annotation-driven element to
 * AnnotationDrivenBizlogBeanDefinitionParser, and supplies the message source bean name that the
 * parser wires into the interceptor.
 */
package com.ralmeza.framework.bizlog.config;

import org.springframework.beans.factory.xml.NamespaceHandlerSupport;
import org.w3c.dom.Element;

/**
 * 说明：用于注册业务日志管理器注册器
 */
public class BizlogNamespaceHandler extends NamespaceHandlerSupport {

    static final String MESSAGE_SOURCE_ATTRIBUTE = "messageSource";

    static final String DEFAULT_MESSAGE_SOURCE_BEAN_NAME = "messageSource";

    /**
     * An attribute that is present but empty is returned as is; only a missing attribute falls
     * back to the default name.
     */
    static String extractMessageSource(Element element) {
        return (element.hasAttribute(MESSAGE_SOURCE_ATTRIBUTE) ?
                element.getAttribute(MESSAGE_SOURCE_ATTRIBUTE) : DEFAULT_MESSAGE_SOURCE_BEAN_NAME);
    }

    @Override
    public void init() {
        registerBeanDefinitionParser("annotation-driven", new AnnotationDrivenBizlogBeanDefinitionParser());
    }

}
