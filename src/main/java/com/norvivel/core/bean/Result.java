/*
 * Reports how an operation went, using a status string that starts as "success", an optional
 * reason and a string-to-string attribute map. OK() is true only while status equals "success", so
 * setting any other status marks the result as failed.
 */
package com.norvivel.core.bean;

import com.norvivel.core.utils.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Result implements Serializable {
    private String status = "success";
    /**
     * Starts empty; getAttr looks keys up here, and setAttrs swaps in a new map.
     */
    private Map<String, String> attrs = new HashMap<String, String>();
    private String reason;

    public Result() {
    }

    public Result(String reason) {
        this.reason = reason;
    }

    public boolean OK() {
        return StringUtils.equals("success", status);
    }

    public String getAttr(String key) {
        return attrs.get(key);
    }

    public Map<String, String> getAttrs() {
        return attrs;
    }

    public String getReason() {
        return reason;
    }

    public String getStatus() {
        return status;
    }

    public void setAttrs(Map<String, String> attrs) {
        this.attrs = attrs;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
