package com.ralmeza.framework.bizlog.interceptor;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * 说明：定义业务日志的方法源接口
 */
public interface BizlogOperationSource {
    /**
     * 返回定义的业务集合
     *
     * @param method      类方法
     * @param targetClass 目标类
     * @return 业务日志操作集合
     */
    Collection<BizlogOperation> getBizlogOperations(Method method, Class<?> targetClass);
}
