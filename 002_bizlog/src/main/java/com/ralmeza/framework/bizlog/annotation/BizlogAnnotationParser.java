/*
 * Contract for turning the bizlog annotations on a method or class into BizlogOperation objects.
 */
package com.ralmeza.framework.bizlog.annotation;

import com.ralmeza.framework.bizlog.interceptor.BizlogOperation;

import java.lang.reflect.AnnotatedElement;
import java.util.Collection;

/**
 * 说明：解析业务日志上协助类
 */
public interface BizlogAnnotationParser {

    Collection<BizlogOperation> parseBizlogAnnotations(AnnotatedElement ae);

}
