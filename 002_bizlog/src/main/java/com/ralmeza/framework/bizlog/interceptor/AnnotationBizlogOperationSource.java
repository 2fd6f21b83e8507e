package com.ralmeza.framework.bizlog.interceptor;

import com.ralmeza.framework.bizlog.annotation.BizlogAnnotationParser;
import com.ralmeza.framework.bizlog.annotation.SpringBizlogAnnotationParser;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.util.Assert;

/**
 * 默认的实现，用来获取方法上的注解
 */
@SuppressWarnings("serial")
public class AnnotationBizlogOperationSource extends AbstractBizlogOperationSource {

    private final boolean publicMethodsOnly;

    private final Set<BizlogAnnotationParser> annotationParsers;


    /**
     * Create a default AnnotationBizlogOperationSource, supporting public methods
     * that carry the {@code Bizlog} and {@code Bizlogs} annotations.
     */
    public AnnotationBizlogOperationSource() {
        this(true);
    }

    /**
     * Create a default AnnotationBizlogOperationSource, supporting methods
     * that carry the {@code Bizlog} and {@code Bizlogs} annotations.
     *
     * @param publicMethodsOnly whether to support only annotated public methods
     *                          typically for use with proxy-based AOP), or protected/private methods as well
     *                          (typically used with AspectJ class weaving)
     */
    public AnnotationBizlogOperationSource(boolean publicMethodsOnly) {
        this.publicMethodsOnly = publicMethodsOnly;
        // Insertion order fixes parser order, and that in turn fixes the order in which operations
        // are collected.
        this.annotationParsers = new LinkedHashSet<BizlogAnnotationParser>(1);
        this.annotationParsers.add(new SpringBizlogAnnotationParser());
    }

    /**
     * Create a custom AnnotationBizlogOperationSource.
     *
     * @param annotationParser the BizlogAnnotationParser to use
     */
    public AnnotationBizlogOperationSource(BizlogAnnotationParser annotationParser) {
        this.publicMethodsOnly = true;
        Assert.notNull(annotationParser, "BizlogAnnotationParser must not be null");
        // An immutable one-element set, so no parser can be added later.
        this.annotationParsers = Collections.singleton(annotationParser);
    }

    /**
     * Create a custom AnnotationBizlogOperationSource.
     *
     * @param annotationParsers the BizlogAnnotationParsers to use
     */
    public AnnotationBizlogOperationSource(BizlogAnnotationParser... annotationParsers) {
        this.publicMethodsOnly = true;
        Assert.notEmpty(annotationParsers, "At least one BizlogAnnotationParser needs to be specified");
        // LinkedHashSet keeps the given order and drops parsers that are equal. All
        // SpringBizlogAnnotationParser instances are equal, so only one of them survives.
        Set<BizlogAnnotationParser> parsers = new LinkedHashSet<BizlogAnnotationParser>(annotationParsers.length);
        Collections.addAll(parsers, annotationParsers);
        this.annotationParsers = parsers;
    }

    /**
     * Create a custom AnnotationBizlogOperationSource.
     *
     * @param annotationParsers the BizlogAnnotationParsers to use
     */
    public AnnotationBizlogOperationSource(Set<BizlogAnnotationParser> annotationParsers) {
        this.publicMethodsOnly = true;
        Assert.notEmpty(annotationParsers, "At least one BizlogAnnotationParser needs to be specified");
        // The given set is stored as is, not copied, so later changes to it change this source's
        // parsers.
        this.annotationParsers = annotationParsers;
    }


    @Override
    protected Collection<BizlogOperation> findBizlogOperations(Class<?> clazz) {
        return determineCacheOperations(clazz);
    }

    @Override
    protected Collection<BizlogOperation> findBizlogOperations(Method method) {
        return determineCacheOperations(method);
    }

    /**
     * Determine the bizlog operation(s) for the given method or class.
     * <p>This implementation delegates to configured
     * {@link BizlogAnnotationParser BizlogAnnotationParsers}
     * for parsing known annotations into operation objects.
     * Returns {@code null} if no bizlog annotation is present.
     *
     * @param ae the annotated method or class
     * @return the configured bizlog operations,
     * or {@code null} if none found
     */
    protected Collection<BizlogOperation> determineCacheOperations(AnnotatedElement ae) {
        // Concatenates every parser's results in parser order. Returns null, never an empty list,
        // when no parser finds anything.
        Collection<BizlogOperation> ops = null;
        for (BizlogAnnotationParser annotationParser : annotationParsers) {
            Collection<BizlogOperation> annOps = annotationParser.parseBizlogAnnotations(ae);
            if (annOps != null) {
                if (ops == null) {
                    ops = new ArrayList<BizlogOperation>();
                }
                ops.addAll(annOps);
            }
        }
        return ops;
    }

    /**
     * By default, only public methods are considered.
     */
    @Override
    protected boolean allowPublicMethodsOnly() {
        return this.publicMethodsOnly;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AnnotationBizlogOperationSource)) {
            return false;
        }
        AnnotationBizlogOperationSource otherSource = (AnnotationBizlogOperationSource) other;
        // Two sources are equal only when their parser sets are equal and their public-only flags
        // match.
        return (this.annotationParsers.equals(otherSource.annotationParsers)
                && this.publicMethodsOnly == otherSource.publicMethodsOnly);
    }

    @Override
    public int hashCode() {
        // Leaves out publicMethodsOnly, which still keeps hashes consistent because equality
        // requires equal parser sets.
        return this.annotationParsers.hashCode();
    }

}
