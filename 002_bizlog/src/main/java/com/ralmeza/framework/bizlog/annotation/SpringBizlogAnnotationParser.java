/*
 * Turns Bizlog and Bizlogs annotations on a method or class into BizlogOperation objects.
 * parseBizlogAnnotations collects each annotation type from the element and from its
 * meta-annotations through getAnnotations. It maps each single Bizlog straight to an operation and
 * expands each Bizlogs group through parseBizlogsAnnotation. Results go into one list that is
 * created only when something is found, so the result is null when the element carries neither
 * annotation. The parser keeps no state, so all instances compare equal.
 */
package com.ralmeza.framework.bizlog.annotation;

import com.ralmeza.framework.bizlog.interceptor.BizlogOperation;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.ArrayList;
import java.util.Collection;

import org.springframework.util.ObjectUtils;

/**
 * 说明：按照Spring注解解析业务日志的规范解析业务日志协助类
 */
public class SpringBizlogAnnotationParser implements BizlogAnnotationParser, Serializable {

    /**
     * 说明：序列化ID的版本
     */
    private static final long serialVersionUID = 1L;

    /**
     * The result holds the Bizlog entries first, then each Bizlogs group in value, before, after
     * order; it is null when neither annotation type is found.
     */
    public Collection<BizlogOperation> parseBizlogAnnotations(AnnotatedElement ae) {
        Collection<BizlogOperation> ops = null;
        Collection<Bizlog> bizlogs = getAnnotations(ae, Bizlog.class);
        if (bizlogs != null) {
            ops = lazyInit(ops);
            for (Bizlog bizLog : bizlogs) {
                ops.add(parseBizlogAnnotation(ae, bizLog, null));
            }
        }
        Collection<Bizlogs> logging = getAnnotations(ae, Bizlogs.class);
        if (logging != null) {
            ops = lazyInit(ops);
            for (Bizlogs l : logging) {
                Collection<BizlogOperation> parsed = parseBizlogsAnnotation(ae, l);
                if (parsed != null) {
                    ops.addAll(parsed);
                }
            }
        }
        return ops;
    }

    /**
     * Returns the annotation placed directly on the element plus any placed one level up on the
     * types of its annotations, so a custom annotation that is itself marked with Bizlog counts
     * for the method.
     */
    private <T extends Annotation> Collection<T> getAnnotations(AnnotatedElement ae, Class<T> annotationType) {
        Collection<T> anns = new ArrayList<T>(2);

        // Search on the element itself.
        T ann = ae.getAnnotation(annotationType);
        if (ann != null) {
            anns.add(ann);
        }

        // Search on meta-annotations on the element.
        for (Annotation metaAnn : ae.getAnnotations()) {
            ann = metaAnn.annotationType().getAnnotation(annotationType);
            if (ann != null) {
                anns.add(ann);
            }
        }

        // Null rather than an empty list lets callers test for presence with a null check.
        return (anns.isEmpty() ? null : anns);
    }

    private <T extends Annotation> Collection<BizlogOperation> lazyInit(Collection<BizlogOperation> ops) {
        return (ops != null ? ops : new ArrayList<BizlogOperation>(1));
    }


    /**
     * A null afterInvoke keeps the annotation's own afterInvocation value, while true or false
     * overrides it; this is how the before and after groups force their timing.
     */
    BizlogOperation parseBizlogAnnotation(
            AnnotatedElement ae, Bizlog bizLog, Boolean afterInvoke) {

        BizlogOperation operation = new BizlogOperation();
        operation.setMessage(bizLog.message());
        operation.setKey(bizLog.key());
        operation.setArgs(bizLog.args());
        operation.setCondition(bizLog.condition());
        if (null == afterInvoke) {
            operation.setAfterInvocation(bizLog.afterInvocation());
        } else {
            operation.setAfterInvocation(afterInvoke);
        }
        return operation;
    }

    /**
     * Entries in before always log before the call and entries in after always log after it,
     * whatever their own flag says; the result is null when all three arrays are empty.
     */
    Collection<BizlogOperation> parseBizlogsAnnotation(AnnotatedElement ae, Bizlogs logging) {
        Collection<BizlogOperation> ops = null;
        Bizlog[] bizlogs = logging.value();
        if (!ObjectUtils.isEmpty(bizlogs)) {
            ops = lazyInit(ops);
            for (Bizlog bizlog : bizlogs) {
                ops.add(parseBizlogAnnotation(ae, bizlog, null));
            }
        }
        bizlogs = logging.before();
        if (!ObjectUtils.isEmpty(bizlogs)) {
            ops = lazyInit(ops);
            for (Bizlog bizlog : bizlogs) {
                ops.add(parseBizlogAnnotation(ae, bizlog, false));
            }
        }
        bizlogs = logging.after();
        if (!ObjectUtils.isEmpty(bizlogs)) {
            ops = lazyInit(ops);
            for (Bizlog bizlog : bizlogs) {
                ops.add(parseBizlogAnnotation(ae, bizlog, true));
            }
        }
        return ops;
    }


    /**
     * Every instance is stateless, so any two parsers are equal and share one class-based hash
     * code, and a set of parsers keeps only one of them.
     */
    @Override
    public boolean equals(Object other) {
        return (this == other || other instanceof SpringBizlogAnnotationParser);
    }

    @Override
    public int hashCode() {
        return SpringBizlogAnnotationParser.class.hashCode();
    }
}
