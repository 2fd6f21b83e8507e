/*
 * Handles the annotation-driven XML element by registering the infrastructure beans that wire
 * business logging into Spring AOP. These are an AnnotationBizlogOperationSource, an interceptor
 * that reads from that source, and a BeanFactoryBizlogOperationSourceAdvisor under a fixed name.
 * Optional element attributes are copied onto the interceptor as properties, and order is copied
 * onto the advisor. The interceptor and the advisor both refer to the same generated source bean
 * name, so the pointcut and the advice see the same operations. An auto-proxy creator is
 * registered first so that the advisor gets applied to beans.
 */
package com.ralmeza.framework.bizlog.config;

import com.ralmeza.framework.bizlog.interceptor.AnnotationBizlogOperationSource;
import com.ralmeza.framework.bizlog.interceptor.BeanFactoryBizlogOperationSourceAdvisor;
import com.ralmeza.framework.bizlog.interceptor.BizlogInterceptor;

import org.springframework.aop.config.AopNamespaceUtils;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.parsing.BeanComponentDefinition;
import org.springframework.beans.factory.parsing.CompositeComponentDefinition;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.beans.factory.xml.BeanDefinitionParser;
import org.springframework.beans.factory.xml.ParserContext;
import org.w3c.dom.Element;

/**
 * 说明：此类会配置创建通知相关的类，并创建代理
 */
public class AnnotationDrivenBizlogBeanDefinitionParser implements BeanDefinitionParser {

    /**
     * Fixed advisor bean name; its presence in the registry marks the setup as done, so a repeated
     * element registers nothing a second time.
     */
    private static final String BIZLOG_ADVISOR_BEAN_NAME = "com.ralmeza.framework.bizlog.config.internalBizlogAdvisor";

    private static final String ATTR_BIZLOG_OPERATION_SOURCE = "bizlogOperationSource";
    private static final String ATTR_EXPRESSION_EVALUATOR = "expressionEvaluator";
    private static final String ATTR_HIDE_PROXY_CLASS_NAMES = "hideProxyClassNames";
    private static final String ATTR_LOGGER_NAME = "loggerName";
    private static final String ATTR_USE_DYNAMIC_LOGGER = "useDynamicLogger";


    @Override
    public BeanDefinition parse(Element element, ParserContext parserContext) {
        // Returns null because the beans are registered straight into the registry rather than
        // returned as one definition.
        AopAutoProxyConfigurer.configureAutoProxyCreator(element, parserContext);
        return null;
    }

    /**
     * 解析消息源
     *
     * @param element
     * @param def
     */
    private static void parseMessageSourceProperty(Element element, BeanDefinition def) {
        // The reference names the bean given in the messageSource attribute, or a bean called
        // messageSource when the attribute is absent; it is resolved when the interceptor bean is
        // created.
        def.getPropertyValues().add("messageSource",
                new RuntimeBeanReference(BizlogNamespaceHandler.extractMessageSource(element)));
    }


    /**
     * 此内部类会注册处理拦截的一些类
     */
    private static class AopAutoProxyConfigurer {

        public static void configureAutoProxyCreator(Element element, ParserContext parserContext) {
            // Registers the standard auto-proxy creator if none exists yet, so advisors such as
            // the one defined below are applied to matching beans.
            AopNamespaceUtils.registerAutoProxyCreatorIfNecessary(parserContext, element);

            // 如果没有相应的拦截类
            if (!parserContext.getRegistry().containsBeanDefinition(BIZLOG_ADVISOR_BEAN_NAME)) {
                // All three definitions take the element as their source, so they can be traced
                // back to the XML.
                Object eleSource = parserContext.extractSource(element);

                // 创建数据源BizlogOperationSource
                RootBeanDefinition sourceDef = new RootBeanDefinition(AnnotationBizlogOperationSource.class);
                sourceDef.setSource(eleSource);
                sourceDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
                // The source has no fixed name, so the interceptor and advisor refer to it by this
                // generated name.
                String sourceName = parserContext.getReaderContext().registerWithGeneratedName(sourceDef);

                // 创建拦截实例BizlogInterceptor
                RootBeanDefinition interceptorDef = new RootBeanDefinition(BizlogInterceptor.class);
                interceptorDef.setSource(eleSource);
                interceptorDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
                parseMessageSourceProperty(element, interceptorDef);
                interceptorDef.getPropertyValues().add(ATTR_BIZLOG_OPERATION_SOURCE, new RuntimeBeanReference(sourceName));
                // Each optional attribute is copied only when present; an absent attribute leaves
                // that interceptor property unset.
                if (element.hasAttribute(ATTR_EXPRESSION_EVALUATOR)) {
                    interceptorDef.getPropertyValues().add(
                            "evaluator", new RuntimeBeanReference(element.getAttribute(ATTR_EXPRESSION_EVALUATOR)));
                }
                if (element.hasAttribute(ATTR_HIDE_PROXY_CLASS_NAMES)) {
                    interceptorDef.getPropertyValues().add(ATTR_HIDE_PROXY_CLASS_NAMES, element.getAttribute(ATTR_HIDE_PROXY_CLASS_NAMES));
                }
                if (element.hasAttribute(ATTR_LOGGER_NAME)) {
                    interceptorDef.getPropertyValues().add(ATTR_LOGGER_NAME, element.getAttribute(ATTR_LOGGER_NAME));
                }
                // useDynamicLogger is passed only when Boolean.valueOf reads its text as true
                // (case-insensitive), so "false" or any other text leaves it unset.
                if (element.hasAttribute(ATTR_USE_DYNAMIC_LOGGER) &&
                        Boolean.valueOf(element.getAttribute(ATTR_USE_DYNAMIC_LOGGER))) {
                    interceptorDef.getPropertyValues().add(ATTR_USE_DYNAMIC_LOGGER, element.getAttribute(ATTR_USE_DYNAMIC_LOGGER));
                }
                String interceptorName = parserContext.getReaderContext().registerWithGeneratedName(interceptorDef);

                // 创建增强实例 BeanFactoryBizlogOperationSourceAdvisor
                RootBeanDefinition advisorDef = new RootBeanDefinition(BeanFactoryBizlogOperationSourceAdvisor.class);
                advisorDef.setSource(eleSource);
                advisorDef.setRole(BeanDefinition.ROLE_INFRASTRUCTURE);
                advisorDef.getPropertyValues().add(ATTR_BIZLOG_OPERATION_SOURCE, new RuntimeBeanReference(sourceName));
                // The advisor gets the interceptor's bean name rather than the bean, and the base
                // advisor class looks the advice up by that name in the bean factory.
                advisorDef.getPropertyValues().add("adviceBeanName", interceptorName);
                if (element.hasAttribute("order")) {
                    advisorDef.getPropertyValues().add("order", element.getAttribute("order"));
                }
                // After this registration, the containsBeanDefinition check above is true on any
                // later parse.
                parserContext.getRegistry().registerBeanDefinition(BIZLOG_ADVISOR_BEAN_NAME, advisorDef);

                // Grouping the three beans under one composite component reports them as the
                // result of this one element.
                CompositeComponentDefinition compositeDef = new CompositeComponentDefinition(element.getTagName(), eleSource);
                compositeDef.addNestedComponent(new BeanComponentDefinition(sourceDef, sourceName));
                compositeDef.addNestedComponent(new BeanComponentDefinition(interceptorDef, interceptorName));
                compositeDef.addNestedComponent(new BeanComponentDefinition(advisorDef, BIZLOG_ADVISOR_BEAN_NAME));
                parserContext.registerComponent(compositeDef);
            }
        }
    }
}
