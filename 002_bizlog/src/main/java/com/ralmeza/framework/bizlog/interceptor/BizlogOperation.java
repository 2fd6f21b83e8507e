/*
 * Mutable definition of one log entry: a message pattern or message key, argument expressions, an
 * optional condition expression, and whether the entry is written after the call or before it.
 */
package com.ralmeza.framework.bizlog.interceptor;

/**
 * 说明：一条业务日志的定义，由 {@code @Bizlog} 解析而来
 */
public class BizlogOperation {

    private String message;

    private String key;

    /**
     * The expressions fill the placeholders in order; for example, #owner and #p1 fill {0} and
     * {1}.
     */
    private String[] args;

    private String condition;

    private boolean afterInvocation;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] args) {
        this.args = args;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public boolean isAfterInvocation() {
        return afterInvocation;
    }

    public void setAfterInvocation(boolean afterInvocation) {
        this.afterInvocation = afterInvocation;
    }
}
