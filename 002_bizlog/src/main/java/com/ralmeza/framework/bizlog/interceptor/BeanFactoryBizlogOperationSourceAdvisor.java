/*
 * Spring AOP advisor whose pointcut is backed by the injected BizlogOperationSource; the base
 * class finds the advice by bean name.
 */
package com.ralmeza.framework.bizlog.interceptor;

import org.springframework.aop.ClassFilter;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractBeanFactoryPointcutAdvisor;

/**
 * 说明：切面，切面指定到一些有注解的类及方法
 */
@SuppressWarnings("serial")
public class BeanFactoryBizlogOperationSourceAdvisor extends AbstractBeanFactoryPointcutAdvisor {
    private static final long serialVersionUID = 1L;
    private BizlogOperationSource bizlogOperationSource;
    /**
     * The anonymous pointcut reads the advisor's field on every call instead of copying it, so a
     * source set later through setBizlogOperationSource is still seen.
     */
    private final BizlogOperationSourcePointcut pointcut = new BizlogOperationSourcePointcut() {
        private static final long serialVersionUID = 1L;

        @Override
        protected BizlogOperationSource getBizlogOperationSource() {
            return bizlogOperationSource;
        }
    };

    /**
     * Set the class filter to use for this pointcut.
     */
    public void setClassFilter(ClassFilter classFilter) {
        this.pointcut.setClassFilter(classFilter);
    }

    public Pointcut getPointcut() {
        return this.pointcut;
    }

    public void setBizlogOperationSource(BizlogOperationSource bizlogOperationSource) {
        this.bizlogOperationSource = bizlogOperationSource;
    }

}
