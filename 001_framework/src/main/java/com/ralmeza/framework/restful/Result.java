/*
 * Carries the outcome of a call as a success flag, an optional Reason and an arbitrary subject
 * object, and is Serializable so it can be sent or stored. Instances are normally assembled
 * through the nested Builder: newBuilder gives an empty builder, the set and clear methods fill it
 * in any order, and build copies the collected values into a fresh Result. The plain setters on
 * Result still let callers change a built object afterwards.
 */
package com.ralmeza.framework.restful;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    private Boolean success;

    private Reason reason;

    private Object subject;

    /**
     * 生成Result.Builder
     */
    public static Result.Builder newBuilder() {
        // The Builder constructor is private, so this is the only way code outside this class
        // obtains one.
        return new Result.Builder();
    }

    public Boolean getSuccess() {
        return success;
    }

    public Reason getReason() {
        return reason;
    }

    public Object getSubject() {
        return subject;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setReason(Reason reason) {
        this.reason = reason;
    }

    public void setSubject(Object subject) {
        this.subject = subject;
    }

    /**
     * Each build call makes a new Result, so one builder can yield several results, but the Reason
     * and subject objects are handed over by reference, not copied, so later changes to them show
     * in every result built from them.
     */
    public static class Builder {

        private Boolean              success;

        private Reason               reason;

        private String               reasonCode;

        private String               reasonDescription;

        private Object               subject;

        private Builder() {

        }

        public Result.Builder setSuccess(Boolean success) {
            this.success = success;
            return this;
        }

        public Result.Builder clearSuccess() {
            this.success = null;
            return this;
        }

        public Result.Builder setReason(Reason reason) {
            this.reason = reason;
            return this;
        }

        public Result.Builder setReasonCode(String code) {
            this.reasonCode = code;
            return this;
        }

        public Result.Builder setReasonDescription(String description) {
            this.reasonDescription = description;
            return this;
        }

        /**
         * Drops the Reason object together with the code and description it would be made from.
         */
        public Result.Builder clearReason() {
            this.reason = null;
            this.reasonCode = null;
            this.reasonDescription = null;
            return this;
        }

        public Result.Builder setSubject(Object subject) {
            this.subject = subject;
            return this;
        }

        public Result.Builder clearSubject() {
            this.subject = null;
            return this;
        }

        public Result build() {
            Result result = new Result();
            result.success = this.success;

            // An explicit Reason wins over the code and description fields. Otherwise a Reason is
            // made only when at least one of them is non-blank: a code of "E1" with no description
            // gives a Reason with code "E1" and a null description. When both are blank, the
            // result's reason stays null.
            if (this.reason != null) {
                result.reason = this.reason;
            } else if (StringUtils.isNotBlank(reasonCode) || StringUtils.isNotBlank(reasonDescription)) {
                Reason reason = new Reason();
                reason.setCode(reasonCode);
                reason.setDescription(reasonDescription);
                result.reason = reason;
            }

            result.subject = this.subject;
            return result;
        }

        public Boolean getSuccess() {
            return success;
        }

        public Reason getReason() {
            return reason;
        }

        public String getReasonCode() {
            return reasonCode;
        }

        public String getReasonDescription() {
            return reasonDescription;
        }

        public Object getSubject() {
            return subject;
        }
    }
}
