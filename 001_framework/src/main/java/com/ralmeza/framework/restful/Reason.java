/*
 * Mutable, serializable holder for a result's code and description; each stays null until its
 * setter is called.
 */
package com.ralmeza.framework.restful;

import java.io.Serializable;

/**
 * Code and description of a {@link Result}.
 */
public class Reason implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String description;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
